/*
 * Holds a postal address from a warranty entitlement response and parcels it as six strings.
 * writeToParcel and CREATOR both use the order address1, address2, city, region, postcode,
 * country. writeString and readString carry null, so a key missing from the JSON stays null after
 * a round trip.
 */
package com.selveno.domain.models.search.warrantyEntitlement.success;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Address implements Parcelable {

    @Expose
    @SerializedName("address_1")
    public String address1;

    @Expose
    @SerializedName("address_2")
    public String address2;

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
    @SerializedName("country")
    public String country;

    /**
     * Reads the six strings back in the same order writeToParcel wrote them; swapping any two
     * lines here or there would swap those fields.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            Address address = new Address();
            address.address1 = in.readString();
            address.address2 = in.readString();
            address.city = in.readString();
            address.region = in.readString();
            address.postcode = in.readString();
            address.country = in.readString();
            return address;
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(address1);
        parcel.writeString(address2);
        parcel.writeString(city);
        parcel.writeString(region);
        parcel.writeString(postcode);
        parcel.writeString(country);
    }
}
