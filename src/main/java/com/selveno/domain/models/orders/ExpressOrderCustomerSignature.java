/*
 * Carries a signature record from the order JSON as three strings, name, encode_image and type,
 * and parcels them so that it can travel inside ExpressOrder's Parcel through writeValue.
 */
package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpressOrderCustomerSignature implements Parcelable {

    public static final Creator<ExpressOrderCustomerSignature> CREATOR = new Creator<ExpressOrderCustomerSignature>() {
        @Override
        public ExpressOrderCustomerSignature createFromParcel(Parcel in) {
            // readValue gives back null for a field written as null, so a missing value stays null
            // after the round trip.
            ExpressOrderCustomerSignature mainArea = new ExpressOrderCustomerSignature();
            mainArea.name = (String)in.readValue(String.class.getClassLoader());
            mainArea.encodeImage = (String)in.readValue(String.class.getClassLoader());
            mainArea.type = (String)in.readValue(String.class.getClassLoader());
            return mainArea;
        }

        @Override
        public ExpressOrderCustomerSignature[] newArray(int size) {
            return new ExpressOrderCustomerSignature[size];
        }
    };

    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("encode_image")
    public String encodeImage;

    @Expose
    @SerializedName("type")
    public String type;

    /**
     * The order name, encodeImage, type must match createFromParcel; because all three are
     * strings, a swap would not throw but would quietly put values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeValue(encodeImage);
        dest.writeValue(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
