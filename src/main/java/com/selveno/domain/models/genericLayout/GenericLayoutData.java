/*
 * Describes one layout module parsed by Gson: a module name, its banners, a GenericModuleData
 * payload and a ModuleError, all of which are also passed through a Parcel. The parcel order is
 * moduleName, data, banners, moduleError, which differs from the field order, and CREATOR must
 * read in exactly that sequence.
 */
package com.selveno.domain.models.genericLayout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.bannerModels.BannerData;

import java.util.ArrayList;
import java.util.List;

public class GenericLayoutData implements Parcelable {
    @Expose
    @SerializedName("module_name")
    private String moduleName = "TextCard";
    @Expose
    @SerializedName("banners")
    public List<BannerData> banners = new ArrayList<>();
    @Expose
    @SerializedName("data")
    private GenericModuleData data = new GenericModuleData();
    @Expose
    @SerializedName("module_error")
    private ModuleError moduleError = new ModuleError();

    public GenericModuleData getData() {
        return data;
    }

    public ModuleError getModuleError() {
        return moduleError;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public static final Parcelable.Creator<GenericLayoutData> CREATOR = new Parcelable.Creator<GenericLayoutData>() {
        @Override
        public GenericLayoutData createFromParcel(Parcel in) {
            GenericLayoutData layoutData = new GenericLayoutData();
            layoutData.moduleName = (String) in.readValue(String.class.getClassLoader());
            // A payload written as null comes back null here, replacing the default object, so
            // getData can then return null.
            layoutData.data = (GenericModuleData) in.readValue(GenericModuleData.class.getClassLoader());
            // readList appends, so this relies on banners having been freshly created empty.
            in.readList(layoutData.banners, BannerData.class.getClassLoader());
            layoutData.moduleError = (ModuleError) in.readValue(ModuleError.class.getClassLoader());
            return layoutData;
        }

        @Override
        public GenericLayoutData[] newArray(int size) {
            return new GenericLayoutData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(moduleName);
        dest.writeValue(data);
        dest.writeList(banners);
        dest.writeValue(moduleError);
    }
}
