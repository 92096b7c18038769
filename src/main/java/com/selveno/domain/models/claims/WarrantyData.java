/*
 * WarrantyData carries the warranty entitlement details for a unit, namely model, serial, owner
 * name, install address and install date, so they can be passed between Android components as a
 * Parcelable. writeToParcel and CREATOR go through the six fields in one fixed order. The address
 * is nested as its own Parcelable.
 */
package com.selveno.domain.models.claims;

import android.os.Parcel;
import android.os.Parcelable;

import com.selveno.domain.models.search.warrantyEntitlement.success.Address;

public class WarrantyData implements Parcelable
{
    public String modelNumber;
    public String serialNumber;
    public String firstName;
    public String lastName;
    public Address installAddress;
    public String installDate;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(modelNumber);
        dest.writeString(serialNumber);
        dest.writeString(firstName);
        dest.writeString(lastName);
        // The address is written through its own Parcelable code, with the same flags passed on to
        // it.
        dest.writeParcelable(installAddress, flags);
        dest.writeString(installDate);
    }

    public static final Creator<WarrantyData> CREATOR = new Creator<WarrantyData>()
    {
        @Override
        public WarrantyData createFromParcel(Parcel parcel)
        {
            WarrantyData data = new WarrantyData();
            data.modelNumber = parcel.readString();
            data.serialNumber = parcel.readString();
            data.firstName = parcel.readString();
            data.lastName = parcel.readString();
            // The reads have to follow the write order; the Address class loader is what lets
            // readParcelable rebuild the nested address.
            data.installAddress = parcel.readParcelable(Address.class.getClassLoader());
            data.installDate = parcel.readString();
            return data;
        }

        @Override
        public WarrantyData[] newArray(int i)
        {
            return new WarrantyData[i];
        }
    };
}
