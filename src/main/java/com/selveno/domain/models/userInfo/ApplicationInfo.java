/*
 * Wraps an ApplicationInfoData under the JSON key "data" and carries it through a Parcel as one
 * value. It is written with writeValue and read back with the data class's class loader, so the
 * nested class's own Parcelable methods do the field work.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationInfo implements Parcelable
{

    @SerializedName("data")
    @Expose
    public ApplicationInfoData data;
    public static final Parcelable.Creator<ApplicationInfo> CREATOR = new Parcelable.Creator<ApplicationInfo>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public ApplicationInfo createFromParcel(Parcel in)
        {
            ApplicationInfo instance = new ApplicationInfo();
            // readValue returns null when null was written, so data can be null after reading.
            instance.data = ((ApplicationInfoData) in.readValue((ApplicationInfoData.class.getClassLoader())));
            return instance;
        }

        public ApplicationInfo[] newArray(int size)
        {
            return (new ApplicationInfo[size]);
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
