/*
 * Holds tracking data for a shipment, namely carrierName, proNumber, scac and url, mapped from
 * shipment_tracking and parceled. Unlike the other order models it uses writeString and
 * readString, which write no type tag but still carry null, so the four reads must follow the
 * write order exactly.
 */
package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpressOrderShipmentTracking implements Parcelable {

    public static final Creator<ExpressOrderShipmentTracking> CREATOR = new Creator<ExpressOrderShipmentTracking>() {
        @Override
        public ExpressOrderShipmentTracking createFromParcel(Parcel in) {
            ExpressOrderShipmentTracking mainArea = new ExpressOrderShipmentTracking();
            mainArea.carrierName = in.readString();
            mainArea.proNumber = in.readString();
            mainArea.scac = in.readString();
            mainArea.url = in.readString();
            return mainArea;
        }

        @Override
        public ExpressOrderShipmentTracking[] newArray(int size) {
            return new ExpressOrderShipmentTracking[size];
        }
    };

    @Expose
    @SerializedName("carrier_name")
    public String carrierName;
    @Expose
    @SerializedName("pro_number")
    public String proNumber;

    @Expose
    @SerializedName("scac")
    public String scac;

    @Expose
    @SerializedName("url")
    public String url;

    /**
     * Four strings in the order carrierName, proNumber, scac, url, which createFromParcel reads
     * back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(carrierName);
        dest.writeString(proNumber);
        dest.writeString(scac);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
