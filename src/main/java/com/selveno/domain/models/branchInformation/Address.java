package com.selveno.domain.models.branchInformation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Branch street address; fields are private and set by Gson through reflection despite having few
 * setters.
 */
public class Address implements Parcelable {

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
    public final static Parcelable.Creator<Address> CREATOR = new Creator<Address>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Address createFromParcel(Parcel in) {
            Address instance = new Address();
            instance.address1 = ((String) in.readValue((String.class.getClassLoader())));
            instance.address2 = ((String) in.readValue((String.class.getClassLoader())));
            // address3 has no getter, but it must still be read here to keep the stream aligned
            // for the fields after it.
            instance.address3 = ((String) in.readValue((String.class.getClassLoader())));
            instance.city = ((String) in.readValue((String.class.getClassLoader())));
            instance.region = ((String) in.readValue((String.class.getClassLoader())));
            instance.postcode = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Address[] newArray(int size) {
            return (new Address[size]);
        }

    };

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    /**
     * @return The postcode
     */
    public String getPostcode() {
        return postcode;
    }


    public String getRegion() {
        return region;
    }

    /**
     * The only setter, so address1 is the one field that can be changed after parsing.
     */
    public void setAddress1(String inputAddress1) {
        address1 = inputAddress1;
    }

    /**
     * Six strings in fixed order; createFromParcel reads them back the same way.
     */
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
