/*
 * Wraps a UserInfoData under the JSON key "data" and parcels it as one value, so the nested class
 * defines the actual field layout.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable
{

    @SerializedName("data")
    @Expose
    public UserInfoData data;
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public UserInfo createFromParcel(Parcel in)
        {
            UserInfo instance = new UserInfo();
            // readValue returns null when null was written, so data may be null here.
            instance.data = ((UserInfoData) in.readValue((UserInfoData.class.getClassLoader())));
            return instance;
        }

        public UserInfo[] newArray(int size)
        {
            return (new UserInfo[size]);
        }

    }
            ;

    @Override
    public int describeContents()
    {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(data);
    }

}
