/*
 * Branch street address with three street lines, city, region and postcode, filled by Gson or from
 * a Parcel and formatted for display. street() joins the non-blank lines, getDisplayText adds the
 * city, and getFullAddress appends region and postcode to that. getState and getZip return the
 * same fields as getRegion and getPostcode.
 */
package com.selveno.domain.models.branchInformation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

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

    public String getState() {
        return region;
    }

    public String getZip() {
        return postcode;
    }

    /** The street lines joined by spaces, skipping empty ones. */
    private String street() {
        StringBuilder street = new StringBuilder();
        // Example: lines "12 Main St", "  " and null give "12 Main St". Null and blank lines are
        // dropped, and each kept line is trimmed.
        for (String line : new String[]{address1, address2, address3}) {
            if (line != null && !line.trim().isEmpty()) {
                // A space is added only between kept lines, never before the first one.
                street.append(street.length() > 0 ? " " : "").append(line.trim());
            }
        }
        return street.toString();
    }

    /** Street and city, as the branch list shows them, e.g. "12 Main St, Springfield". */
    public String getDisplayText() {
        // When city is null or empty the comma is left out and only the street is returned.
        return city == null || city.isEmpty() ? street() : street() + ", " + city;
    }

    /** The whole postal address, e.g. "12 Main St, Springfield, IL 62701". */
    public String getFullAddress() {
        // Example: region "IL" and postcode null give "IL" after the trim. Both null give "", and
        // then only the display text is returned, with no trailing comma.
        String regionLine = ((region == null ? "" : region) + " " + (postcode == null ? "" : postcode)).trim();
        return regionLine.isEmpty() ? getDisplayText() : getDisplayText() + ", " + regionLine;
    }

    /**
     * The only setter; the other fields change only through JSON or the parcel.
     */
    public void setAddress1(String inputAddress1) {
        address1 = inputAddress1;
    }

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
