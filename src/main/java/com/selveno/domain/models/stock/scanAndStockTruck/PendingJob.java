/*
 * Models one job as Gson reads it from JSON: its ids, name, crew size, remaining hours, date,
 * location text, notes and scan items. writeToParcel writes each field in a fixed order, and the
 * CREATOR reads them back in that same order, so the two sequences must change together. The
 * one-argument constructor sets only jobId and leaves every other field null and items empty.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.List;

public class PendingJob implements Parcelable {

    @Expose
    @SerializedName("job_id")
    public Integer jobId;
    @Expose
    @SerializedName("list_id")
    public Integer listId;
    @Expose
    @SerializedName("job_name")
    public String jobName;
    @Expose
    @SerializedName("techs")
    public Integer technicianCount;
    @Expose
    @SerializedName("hours")
    public Integer hoursRemaining;
    @Expose
    @SerializedName("job_date")
    public String responseDate;
    @Expose
    @SerializedName("job_latitude")
    public String latitude;
    @Expose
    @SerializedName("job_longitude")
    public String longitude;
    @Expose
    @SerializedName("job_address")
    public String address;
    @Expose
    @SerializedName("notes")
    public String notes;
    @Expose
    @SerializedName("items")
    public List<ScanListItem> items = new ArrayList<>();

    /**
     * Returns only the id's text, so jobId must be set; a null id makes this call throw.
     */
    @Override
    public String toString() {return jobId.toString();}

    /**
     * Treats the given position as the job id, for example new PendingJob(3) has jobId 3 and
     * toString "3".
     */
    public PendingJob(int position) {
        jobId = position;
    }

    public PendingJob(){}

    public static final Creator<PendingJob> CREATOR = new Creator<PendingJob>() {
        @Override
        public PendingJob createFromParcel(Parcel in) {
            PendingJob instance = new PendingJob();
            // Each readValue returns the boxed value or null, matching what writeValue stored, so
            // nullable fields keep their nulls across the round trip.
            instance.jobId = (Integer) in.readValue(String.class.getClassLoader());
            instance.listId = (Integer) in.readValue(String.class.getClassLoader());
            instance.jobName = (String) in.readValue(String.class.getClassLoader());
            instance.technicianCount = (Integer) in.readValue(String.class.getClassLoader());
            instance.hoursRemaining = (Integer) in.readValue(String.class.getClassLoader());
            instance.responseDate = (String) in.readValue(String.class.getClassLoader());
            instance.latitude = (String) in.readValue(String.class.getClassLoader());
            instance.longitude = (String) in.readValue(String.class.getClassLoader());
            instance.address = (String) in.readValue(String.class.getClassLoader());
            instance.notes = (String) in.readValue(String.class.getClassLoader());
            // The list comes last because writeToParcel writes it last.
            in.readList(instance.items, ScanListItem.class.getClassLoader());
            return instance;
        }

        @Override
        public PendingJob[] newArray(int size) {
            return new PendingJob[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(jobId);
        dest.writeValue(listId);
        dest.writeValue(jobName);
        dest.writeValue(technicianCount);
        dest.writeValue(hoursRemaining);
        dest.writeValue(responseDate);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(address);
        dest.writeValue(notes);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
