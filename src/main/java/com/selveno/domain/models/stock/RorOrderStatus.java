/*
 * Package-private status entry holding a status string and a creation date, also kept as a string.
 * Gson can read it from JSON, and as a Parcelable it can pass between Android components.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class RorOrderStatus implements Parcelable {
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("create_date")
    public String createDate;


    /**
     * The only constructor rebuilds from a Parcel, reading fields in the exact order writeToParcel
     * writes them. Swapping either side would put the date into status.
     */
    protected RorOrderStatus(Parcel in) {
        status = in.readString();
        createDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(createDate);
    }

    public static final Creator<RorOrderStatus> CREATOR = new Creator<RorOrderStatus>() {
        @Override
        public RorOrderStatus createFromParcel(Parcel in) {
            return new RorOrderStatus(in);
        }

        @Override
        public RorOrderStatus[] newArray(int size) {
            return new RorOrderStatus[size];
        }
    };
}
