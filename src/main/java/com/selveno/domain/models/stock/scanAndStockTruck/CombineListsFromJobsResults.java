/*
 * Outer envelope for a response whose "data" object is a CombineListsFromJobsData; parcelling is
 * handed to that nested object.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CombineListsFromJobsResults implements Parcelable {

    @Expose
    @SerializedName("data")
    public CombineListsFromJobsData data;

    public static final Creator<CombineListsFromJobsResults> CREATOR = new Creator<CombineListsFromJobsResults>() {
        @Override
        public CombineListsFromJobsResults createFromParcel(Parcel parcel) {
            CombineListsFromJobsResults instance = new CombineListsFromJobsResults();
            // readValue reads the type tag and nested object that writeValue stored, using the
            // data class's loader to find its CREATOR; a null written by writeToParcel comes back
            // as null.
            instance.data = (CombineListsFromJobsData) parcel.readValue(CombineListsFromJobsData.class.getClassLoader());
            return instance;
        }

        @Override
        public CombineListsFromJobsResults[] newArray(int size) {
            return new CombineListsFromJobsResults[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
