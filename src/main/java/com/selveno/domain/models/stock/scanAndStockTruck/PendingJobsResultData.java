/*
 * Holds the pending job entries from the JSON key "pending_jobs" and carries them through a Parcel
 * as one list.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PendingJobsResultData implements Parcelable {

    /**
     * Initialised empty so a missing key leaves an empty list rather than null.
     */
    @SerializedName("pending_jobs")
    public ArrayList<PendingJobItem> pendingJobs = new ArrayList<>();

    public static final Creator<PendingJobsResultData> CREATOR = new Creator<PendingJobsResultData>() {
        @Override
        public PendingJobsResultData createFromParcel(Parcel in) {
            PendingJobsResultData instance = new PendingJobsResultData();
            // Appends into the new, empty list, so the result holds exactly the PendingJobItem
            // entries that were written, in their order.
            in.readList(instance.pendingJobs, PendingJobItem.class.getClassLoader());
            return instance;
        }

        @Override
        public PendingJobsResultData[] newArray(int size) {
            return new PendingJobsResultData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(pendingJobs);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
