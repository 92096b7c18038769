/*
 * Holds the app market and app language settings parsed from JSON, and parcels them as two values,
 * market first, then language. appMarket is marked @Nullable, so readers must handle null there.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoSettingsData implements Parcelable
{

    @SerializedName("app_market")
    @Expose
    @Nullable
    public String appMarket;
    @SerializedName("app_language")
    @Expose
    public String appLanguage;

    public static final Parcelable.Creator<UserInfoSettingsData> CREATOR = new Parcelable.Creator<UserInfoSettingsData>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public UserInfoSettingsData createFromParcel(Parcel in)
        {
            UserInfoSettingsData instance = new UserInfoSettingsData();
            // Reads in write order, market then language, and either string may come back null.
            instance.appMarket = ((String) in.readValue((String.class.getClassLoader())));
            instance.appLanguage = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public UserInfoSettingsData[] newArray(int size)
        {
            return (new UserInfoSettingsData[size]);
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
        dest.writeValue(appMarket);
        dest.writeValue(appLanguage);
    }
}
