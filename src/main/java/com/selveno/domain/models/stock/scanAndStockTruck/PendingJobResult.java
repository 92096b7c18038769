/*
 * Envelope for a response whose "data" object is a single PendingJob, passed through a Parcel as
 * one nested value.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingJobResult implements Parcelable {

    @Expose
    @SerializedName("data")
    public PendingJob data;

    public static final Creator<PendingJobResult> CREATOR = new Creator<PendingJobResult>() {
        @Override
        public PendingJobResult createFromParcel(Parcel parcel) {
            PendingJobResult instance = new PendingJobResult();
            // readValue restores the PendingJob that writeValue stored, or null, and finds its
            // CREATOR through the PendingJob class loader.
            instance.data = (PendingJob) parcel.readValue(PendingJob.class.getClassLoader());
            return instance;
        }

        @Override
        public PendingJobResult[] newArray(int size) {
            return new PendingJobResult[size];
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
