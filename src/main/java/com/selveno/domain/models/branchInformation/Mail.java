/*
 * Branch mailing address with the same six JSON keys as Address, but with no getters or
 * formatting. Its private fields are filled by Gson or by createFromParcel, and writeToParcel
 * writes them in the same order they are read.
 */
package com.selveno.domain.models.branchInformation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Mail implements Parcelable {

    @SerializedName("address_1")
    @Expose
    private String address1;
    @SerializedName("address_2")
    @Expose
    private String address2;
    @SerializedName("address_3")
    @Expose
    private String address3;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("region")
    @Expose
    private String region;
    @SerializedName("postcode")
    @Expose
    private String postcode;
    public final static Parcelable.Creator<Mail> CREATOR = new Creator<Mail>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Mail createFromParcel(Parcel in) {
            Mail instance = new Mail();
            // Six string reads in declaration order, the three address lines first and then city,
            // region and postcode. Each value written as null is read back as null.
            instance.address1 = ((String) in.readValue((String.class.getClassLoader())));
            instance.address2 = ((String) in.readValue((String.class.getClassLoader())));
            instance.address3 = ((String) in.readValue((String.class.getClassLoader())));
            instance.city = ((String) in.readValue((String.class.getClassLoader())));
            instance.region = ((String) in.readValue((String.class.getClassLoader())));
            instance.postcode = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Mail[] newArray(int size) {
            return (new Mail[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(address1);
        dest.writeValue(address2);
        dest.writeValue(address3);
        dest.writeValue(city);
        dest.writeValue(region);
        dest.writeValue(postcode);
    }

    public int describeContents() {
        return 0;
    }
}
