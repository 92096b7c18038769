/*
 * Holds the single PartsData found under the response's "data" key, filled by Gson and passed
 * between Android components as a Parcelable whose only content is that nested value.
 */
package com.selveno.domain.models.partsList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Parts implements Parcelable
{

    @SerializedName("data")
    @Expose
    public PartsData data = new PartsData();

    public static final Creator<Parts> CREATOR = new Creator<Parts>() {
        @Override
        public Parts createFromParcel(Parcel in) {
            Parts instance = new Parts();
            // readValue needs PartsData's class loader to find its CREATOR from the class name
            // that writeValue stored; a null data field comes back as null.
            instance.data = ((PartsData) in.readValue((PartsData.class.getClassLoader())));
            return instance;
        }

        public Parts[] newArray(int size) {
            return (new Parts[size]);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

}
