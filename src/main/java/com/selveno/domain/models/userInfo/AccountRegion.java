/*
 * Holds one account region, made of a code, a URL and a name, as Gson parses it and as it is
 * passed as a Parcelable. writeToParcel writes code, URL and name in that order, and CREATOR hands
 * the Parcel to the protected constructor, which reads them in the same order. equals and hashCode
 * use all three fields.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AccountRegion implements Parcelable
{
    @SerializedName("region_code")
    @Expose
    public String regionCode;
    @SerializedName("region_url")
    @Expose
    public String regionUrl;
    @SerializedName("region_name")
    @Expose
    public String regionName;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof AccountRegion))
        {
            return false;
        }
        AccountRegion that = (AccountRegion) o;
        // True only when code, URL and name all match, and Objects.equals counts two nulls as
        // equal.
        return !Objects.equals(regionCode, that.regionCode) || !Objects.equals(regionUrl, that.regionUrl) || !Objects.equals(regionName, that.regionName) ? false : true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(regionCode, regionUrl, regionName);
    }

    public static final Parcelable.Creator<AccountRegion> CREATOR = new Parcelable.Creator<AccountRegion>()
    {

        @SuppressWarnings({
                "unchecked"
        })
        public AccountRegion createFromParcel(Parcel in)
        {
            AccountRegion instance = new AccountRegion(in);
            return instance;
        }

        public AccountRegion[] newArray(int size)
        {
            return (new AccountRegion[size]);
        }

    }
            ;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(regionCode);
        dest.writeValue(regionUrl);
        dest.writeValue(regionName);
    }

    @Override
    public int describeContents()
    {
        return  0;
    }

    /**
     * Must read in the order writeToParcel writes: code, URL, name. Reordering either side would
     * put values in the wrong fields.
     */
    protected AccountRegion(Parcel parcel)
    {
        this.regionCode = (String) parcel.readValue(String.class.getClassLoader());
        this.regionUrl = (String) parcel.readValue(String.class.getClassLoader());
        this.regionName = (String) parcel.readValue(String.class.getClassLoader());
    }

    /**
     * Lets instances be built without a Parcel, since the Parcel constructor is protected.
     */
    public AccountRegion()
    {
    }



}
