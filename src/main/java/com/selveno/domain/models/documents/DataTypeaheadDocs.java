/*
 * Holds one typeahead suggestion (a family name and a manufacturer, parsed by Gson) plus a local
 * selected flag, and parcels only the two strings.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataTypeaheadDocs implements Parcelable {
    @Expose
    @SerializedName("family_name")
    private String familyName = "";
    @Expose
    @SerializedName("manufacturer")
    private String manufacturer = "";
    public boolean selected = false;

    public String getFamilyName() {
        return familyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public static final Parcelable.Creator<DataTypeaheadDocs> CREATOR = new Parcelable.Creator<DataTypeaheadDocs>() {
        @Override
        public DataTypeaheadDocs createFromParcel(Parcel in) {
            DataTypeaheadDocs typeaheadDocs = new DataTypeaheadDocs();
            // familyName is read before manufacturer to match writeToParcel.
            typeaheadDocs.familyName = (String) in.readValue(String.class.getClassLoader());
            typeaheadDocs.manufacturer = (String) in.readValue(String.class.getClassLoader());
            return typeaheadDocs;
        }

        @Override
        public DataTypeaheadDocs[] newArray(int size) {
            return new DataTypeaheadDocs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(familyName);
        dest.writeValue(manufacturer);
    }
}
