/*
 * Represents one job entry with its id, name and quantity as read from JSON, and copies those
 * three fields through a Parcel in a fixed order.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingJobItem implements Parcelable {

    @Expose
    @SerializedName("job_id")
    public Integer jobId;
    @Expose
    @SerializedName("job_name")
    public String jobName;
    @Expose
    @SerializedName("qty")
    public Integer qty;

    /**
     * Requires a non-null jobId; the text is the id alone, for example "42".
     */
    @Override
    public String toString() {
        return jobId.toString();
    }

    public static final Creator<PendingJobItem> CREATOR = new Creator<PendingJobItem>() {
        @Override
        public PendingJobItem createFromParcel(Parcel parcel) {
            PendingJobItem instance = new PendingJobItem();
            // Reads jobId, jobName and qty in the order writeToParcel writes them; reordering only
            // one side shifts every value into the wrong field.
            instance.jobId = (Integer) parcel.readValue(String.class.getClassLoader());
            instance.jobName = (String) parcel.readValue(String.class.getClassLoader());
            instance.qty = (Integer) parcel.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public PendingJobItem[] newArray(int size) {
            return new PendingJobItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(jobId);
        dest.writeValue(jobName);
        dest.writeValue(qty);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
