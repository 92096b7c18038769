/*
 * Describes the app install and device: ids, language, version, device type and OS, GPS and push
 * flags, username, coordinates and post code. Gson maps each field from its serialized name. The
 * Parcelable methods write and read all twelve fields in one fixed order. Every field is a boxed
 * or reference type, so a value absent from JSON stays null, and null also survives the Parcel
 * round trip.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApplicationInfoData implements Parcelable
{

    @SerializedName("app_id")
    @Expose
    public String appId;
    @SerializedName("user_id")
    @Expose
    public Integer userId;
    @SerializedName("app_language")
    @Expose
    public String appLanguage;
    @SerializedName("app_version")
    @Expose
    public String appVersion;
    @SerializedName("device_type")
    @Expose
    public String deviceType;
    @SerializedName("device_os")
    @Expose
    public String deviceOs;


    /**
     * Boxed Boolean, so null stays distinct from false.
     */
    @SerializedName("gps_enabled")
    @Expose
    public Boolean gpsEnabled;
    @SerializedName("push_enabled")
    @Expose
    public Boolean pushEnabled;
    @SerializedName("username")
    @Expose
    public String username;
    /**
     * Latitude and longitude are boxed Double, so a missing location stays null instead of
     * becoming 0.0.
     */
    @SerializedName("latitude")
    @Expose
    public Double latitude;
    @SerializedName("longitude")
    @Expose
    public Double longitude;
    @SerializedName("post_code")
    @Expose
    public String postCode;
    public static final Parcelable.Creator<ApplicationInfoData> CREATOR = new Parcelable.Creator<ApplicationInfoData>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public ApplicationInfoData createFromParcel(Parcel in)
        {
            // Reads the fields in exactly the order writeToParcel writes them, appId first and
            // postCode last. Each value carries a type tag, so swapping two String reads would not
            // fail; it would silently exchange their contents.
            ApplicationInfoData instance = new ApplicationInfoData();
            instance.appId = ((String) in.readValue((String.class.getClassLoader())));
            instance.userId = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.appLanguage = ((String) in.readValue((String.class.getClassLoader())));
            instance.appVersion = ((String) in.readValue((String.class.getClassLoader())));
            instance.deviceType = ((String) in.readValue((String.class.getClassLoader())));
            instance.deviceOs = ((String) in.readValue((String.class.getClassLoader())));
            instance.gpsEnabled = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.pushEnabled = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.username = ((String) in.readValue((String.class.getClassLoader())));
            instance.latitude = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.longitude = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.postCode = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public ApplicationInfoData[] newArray(int size)
        {
            return (new ApplicationInfoData[size]);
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
        // This order defines the Parcel layout that createFromParcel expects.
        dest.writeValue(appId);
        dest.writeValue(userId);
        dest.writeValue(appLanguage);
        dest.writeValue(appVersion);
        dest.writeValue(deviceType);
        dest.writeValue(deviceOs);
        dest.writeValue(gpsEnabled);
        dest.writeValue(pushEnabled);
        dest.writeValue(username);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(postCode);
    }
}
