/*
 * Wraps a CustomerInfoData under the JSON key "data" and parcels it as one value. The nested
 * object's own writeToParcel and CREATOR do the field work.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerInfo implements Parcelable
{

    @SerializedName("data")
    @Expose
    public CustomerInfoData data;
    public static final Parcelable.Creator<CustomerInfo> CREATOR = new Parcelable.Creator<CustomerInfo>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public CustomerInfo createFromParcel(Parcel in)
        {
            CustomerInfo instance = new CustomerInfo();

            // Yields null if null was written for data.
            instance.data = ((CustomerInfoData) in.readValue((CustomerInfoData.class.getClassLoader())));
            return instance;
        }

        public CustomerInfo[] newArray(int size)
        {
            return (new CustomerInfo[size]);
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
        dest.writeValue(data);
    }

}
