/*
 * Envelope for a response whose "data" object is a PendingJobsResultData, which holds the pending
 * job list; parcelling writes and reads that single object.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingJobsListResult implements Parcelable {

    @Expose
    @SerializedName("data")
    public PendingJobsResultData data;

    public static final Creator<PendingJobsListResult> CREATOR = new Creator<PendingJobsListResult>() {
        @Override
        public PendingJobsListResult createFromParcel(Parcel parcel) {
            PendingJobsListResult instance = new PendingJobsListResult();
            // Mirrors writeToParcel: the nested object, or null, comes back through its own
            // CREATOR, found via its class loader.
            instance.data = (PendingJobsResultData) parcel.readValue(PendingJobsResultData.class.getClassLoader());
            return instance;
        }

        @Override
        public PendingJobsListResult[] newArray(int size) {
            return new PendingJobsListResult[size];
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
