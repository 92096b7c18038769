/*
 * Holds an order's ship-to address and contact, mapped from the shipto object and parceled as nine
 * strings. writeToParcel and createFromParcel use the same field order: the three address lines,
 * city, region, postcode, phone, name and company name. Every value is a String, so reordering one
 * side would not throw but would shift text into the wrong fields.
 */
package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpressOrderShipTo implements Parcelable {

    public static final Creator<ExpressOrderShipTo> CREATOR = new Creator<ExpressOrderShipTo>() {
        @Override
        public ExpressOrderShipTo createFromParcel(Parcel in) {
            // Starts from a fresh instance, and all nine fields are then read from the Parcel in
            // the written order.
            ExpressOrderShipTo mainArea = new ExpressOrderShipTo();
            mainArea.address1 = (String) in.readValue(String.class.getClassLoader());
            mainArea.address2 = (String) in.readValue(String.class.getClassLoader());
            mainArea.address3 = (String) in.readValue(String.class.getClassLoader());
            mainArea.city = (String) in.readValue(String.class.getClassLoader());
            mainArea.region = (String) in.readValue(String.class.getClassLoader());
            mainArea.postcode = (String) in.readValue(String.class.getClassLoader());
            mainArea.phone = (String) in.readValue(String.class.getClassLoader());
            mainArea.name = (String) in.readValue(String.class.getClassLoader());
            mainArea.companyName = (String) in.readValue(String.class.getClassLoader());
            return mainArea;
        }

        @Override
        public ExpressOrderShipTo[] newArray(int size) {
            return new ExpressOrderShipTo[size];
        }
    };
    /**
     * One of three separate address lines; each is null when the JSON leaves it out.
     */
    @Expose
    @SerializedName("address_1")
    public String address1;
    @Expose
    @SerializedName("address_2")
    public String address2;
    @Expose
    @SerializedName("address_3")
    public String address3;
    @Expose
    @SerializedName("city")
    public String city;
    @Expose
    @SerializedName("region")
    public String region;
    @Expose
    @SerializedName("postcode")
    public String postcode;
    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("company_name")
    public String companyName;

    /**
     * writeValue stores null with its own tag, so an absent line reads back as null rather than
     * "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(address1);
        dest.writeValue(address2);
        dest.writeValue(address3);
        dest.writeValue(city);
        dest.writeValue(region);
        dest.writeValue(postcode);
        dest.writeValue(phone);
        dest.writeValue(name);
        dest.writeValue(companyName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
