/*
 * Gives the customer's primary account its own CREATOR, so an object read back from a Parcel keeps
 * the PrimaryAccount type. It writes the same four fields in the same order as Account. The
 * ship-to ids, however, go through writeList and readList, which tag each element with a type,
 * unlike Account's writeStringList, so the two Parcel layouts are not interchangeable.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

public class PrimaryAccount extends Account
{
    public static final Parcelable.Creator<PrimaryAccount> CREATOR = new Parcelable.Creator<PrimaryAccount>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public PrimaryAccount createFromParcel(Parcel in)
        {
            PrimaryAccount instance = new PrimaryAccount();
            instance.accountNum = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.accountCompany = ((String) in.readValue((String.class.getClassLoader())));
            instance.address = ((CustomerAddress) in.readValue((CustomerAddress.class.getClassLoader())));
            //noinspection unchecked
            in.readList(instance.shipToIds,String.class.getClassLoader());
            return instance;
        }

        public PrimaryAccount[] newArray(int size)
        {
            return (new PrimaryAccount[size]);
        }

    }
            ;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(accountNum);
        dest.writeValue(accountCompany);
        dest.writeValue(address);
        dest.writeList(shipToIds);

    }


}
