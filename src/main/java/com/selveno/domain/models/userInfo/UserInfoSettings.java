/*
 * Wraps a UserInfoSettingsData under the JSON key "data" and parcels it as one value, so the
 * nested class's own writeToParcel and CREATOR handle the settings fields.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoSettings implements Parcelable
{

    @SerializedName("data")
    @Expose
    public UserInfoSettingsData data;
    public static final Parcelable.Creator<UserInfoSettings> CREATOR = new Parcelable.Creator<UserInfoSettings>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public UserInfoSettings createFromParcel(Parcel in)
        {
            UserInfoSettings instance = new UserInfoSettings();
            // Yields null when null was written for data.
            instance.data = ((UserInfoSettingsData) in.readValue((UserInfoSettingsData.class.getClassLoader())));
            return instance;
        }

        public UserInfoSettings[] newArray(int size)
        {
            return (new UserInfoSettings[size]);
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
