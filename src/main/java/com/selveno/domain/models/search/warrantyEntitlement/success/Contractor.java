/*
 * Holds the contractor section of a warranty entitlement response and parcels it. Six strings plus
 * a nested Address are written in a fixed order and read back in the same order. The address
 * travels as its own Parcelable inside this parcel, between companyName and phoneNum.
 */
package com.selveno.domain.models.search.warrantyEntitlement.success;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contractor implements Parcelable {

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("last_name")
    public String lastName;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("company_name")
    public String companyName;

    /**
     * Nested object parsed by Gson from the "address" key; it may be null when the key is absent.
     */
    @Expose
    @SerializedName("address")
    public Address address;

    @Expose
    @SerializedName("phone_num")
    public String phoneNum;

    public static final Parcelable.Creator<Contractor> CREATOR = new Parcelable.Creator<Contractor>() {
        @Override
        public Contractor createFromParcel(Parcel in) {
            Contractor contractor = new Contractor();
            contractor.name = in.readString();
            contractor.firstName = in.readString();
            contractor.lastName = in.readString();
            contractor.email = in.readString();
            contractor.companyName = in.readString();
            // readParcelable reads the class name that writeParcelable stored and uses the Address
            // loader to find its CREATOR; a null address written there comes back as null.
            contractor.address = in.readParcelable(Address.class.getClassLoader());
            contractor.phoneNum = in.readString();
            return contractor;
        }

        @Override
        public Contractor[] newArray(int size) {
            return new Contractor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags are passed on to the nested Address so it is written under the same conditions as
     * this object.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(email);
        parcel.writeString(companyName);
        parcel.writeParcelable(address, i);
        parcel.writeString(phoneNum);
    }
}
