/*
 * Wraps the data array of a layout response as a list of GenericLayoutData, which Gson parses and
 * which passes through a Parcel as a single list.
 */
package com.selveno.domain.models.genericLayout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuccessGenericLayout implements Parcelable {
    @Expose
    @SerializedName("data")
    private List<GenericLayoutData> data = new ArrayList<>();

    public List<GenericLayoutData> getData() {
        return data;
    }

    public static final Creator<SuccessGenericLayout> CREATOR = new Creator<SuccessGenericLayout>() {
        @Override
        public SuccessGenericLayout createFromParcel(Parcel in) {
            SuccessGenericLayout genericLayouts = new SuccessGenericLayout();
            // readList appends each module to the empty list the field initializer created; each
            // is rebuilt through GenericLayoutData.CREATOR in list order.
            in.readList(genericLayouts.data, GenericLayoutData.class.getClassLoader());
            return genericLayouts;
        }

        @Override
        public SuccessGenericLayout[] newArray(int size) {
            return new SuccessGenericLayout[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }

    public void setData(List<GenericLayoutData> data) {
        // Stores the given list itself, not a copy, so later changes by the caller show up here
        // and in the next writeToParcel.
        this.data = data;
    }
}
