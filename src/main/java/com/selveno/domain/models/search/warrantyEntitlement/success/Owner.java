/*
 * Holds the owner section of a warranty entitlement response, with getters that turn missing
 * values into empty strings or false. For parcelling, nameMasked is packed into one byte so its
 * null case survives, and the other fields follow in a fixed order that CREATOR reads back in the
 * same sequence.
 */
package com.selveno.domain.models.search.warrantyEntitlement.success;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Owner implements Parcelable {

    /**
     * Boxed so that a missing "is_name_masked" key stays null; getNameMasked reports that case as
     * false.
     */
    @Expose
    @SerializedName("is_name_masked")
    @Nullable
    public Boolean nameMasked;

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("last_name")
    public String lastName;

    @Expose
    @SerializedName("postcode")
    public String postcode;

    @Expose
    @SerializedName("address")
    @Nullable
    public Address address;

    @Expose
    @SerializedName("phone_num")
    public String phoneNum = null;

    /**
     * Returns "" when the field is null, so callers can concatenate or compare without a null
     * check; the same pattern holds for the last name, phone and postcode getters.
     */
    public String getFirstName() {
        return firstName != null ? firstName : "";
    }

    public String getLastName() {
        return lastName != null ? lastName : "";
    }

    public Boolean getNameMasked() {
        return nameMasked != null ? nameMasked : false;
    }

    public String getPhoneNum() {
        return phoneNum != null ? phoneNum : "";
    }

    public String getPostcode() {
        return postcode != null ? postcode : "";
    }

    @SuppressWarnings("ConstantConditions")
    public static final Parcelable.Creator<Owner> CREATOR = new Parcelable.Creator<Owner>() {
        @Override
        public Owner createFromParcel(Parcel in) {
            Owner owner = new Owner();
            // Decodes the byte that writeToParcel produced: 0 gives null, 1 gives true, and any
            // other value, which is 2 as written, gives false.
            byte tmpNameMasked = in.readByte();
            owner.nameMasked = tmpNameMasked == 0 ? null : (tmpNameMasked == 1);
            owner.firstName = in.readString();
            owner.lastName = in.readString();
            owner.postcode = in.readString();
            owner.address = in.readParcelable(Address.class.getClassLoader());
            owner.phoneNum = in.readString();
            return owner;
        }

        @Override
        public Owner[] newArray(int size) {
            return new Owner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Encodes the three states of nameMasked as one byte: null becomes 0, true becomes 1, and
        // false becomes 2.
        parcel.writeByte((byte) (nameMasked == null ? 0 : nameMasked ? 1 : 2));
        parcel.writeString(firstName);
        parcel.writeString(lastName);
        parcel.writeString(postcode);
        parcel.writeParcelable(address, i);
        parcel.writeString(phoneNum);
    }
}
