/*
 * Holds a single branch region URL string read from JSON. writeToParcel writes it to a Parcel as
 * one value, and CREATOR reads it back.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoData implements Parcelable
{
    @SerializedName("branch_region_url")
    @Expose
    public String branchRegionUrl;
    public static final Parcelable.Creator<UserInfoData> CREATOR = new Parcelable.Creator<UserInfoData>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public UserInfoData createFromParcel(Parcel in)
        {
            UserInfoData instance = new UserInfoData();
            // Null survives the round trip, since readValue returns null when null was written.
            instance.branchRegionUrl = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public UserInfoData[] newArray(int size)
        {
            return (new UserInfoData[size]);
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
        dest.writeValue(branchRegionUrl);
    }
}
