/*
 * Carries the error block of a layout module (a type, a description and a numeric code), which
 * Gson parses and which is parcelled in the order type, description, code.
 */
package com.selveno.domain.models.genericLayout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModuleError implements Parcelable {
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("code")
    private Integer code = 0;

    public boolean hasError() {
        // Only a positive code counts as an error: 0 (the default) and any negative value give
        // false, while 404 gives true. code must not be null here, since compareTo is called on
        // it, and readValue returns null when null was written.
        return code.compareTo(0) > 0;
    }

    public static final Parcelable.Creator<ModuleError> CREATOR = new Parcelable.Creator<ModuleError>() {
        @Override
        public ModuleError createFromParcel(Parcel in) {
            ModuleError moduleError = new ModuleError();
            moduleError.type = (String) in.readValue(String.class.getClassLoader());
            moduleError.description = (String) in.readValue(String.class.getClassLoader());
            moduleError.code = (Integer) in.readValue(String.class.getClassLoader());
            return moduleError;
        }

        @Override
        public ModuleError[] newArray(int size) {
            return new ModuleError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(type);
        dest.writeValue(description);
        dest.writeValue(code);
    }
}
