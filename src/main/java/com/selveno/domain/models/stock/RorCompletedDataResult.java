/*
 * Wraps one RorCompletedData under the JSON key "data" and parcels it as a single nested
 * Parcelable. writeParcelable stores the class name and contents, and the Parcel constructor reads
 * them back with RorCompletedData's class loader, giving null if data was null.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RorCompletedDataResult implements Parcelable {

    @SerializedName("data")
    public RorCompletedData data;

    protected RorCompletedDataResult(Parcel in) {
        data = (RorCompletedData) in.readParcelable(RorCompletedData.class.getClassLoader());
    }

    public static final Creator<RorCompletedDataResult> CREATOR = new Creator<RorCompletedDataResult>() {
        @Override
        public RorCompletedDataResult createFromParcel(Parcel in) {
            return new RorCompletedDataResult(in);
        }

        @Override
        public RorCompletedDataResult[] newArray(int size) {
            return new RorCompletedDataResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }
}
