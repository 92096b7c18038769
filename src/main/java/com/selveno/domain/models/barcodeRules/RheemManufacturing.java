/*
 * Holds one barcode serial rule set that Gson fills from JSON: prefix and suffix lists, a length
 * range, a manufacturer id and characters to ignore. The set can also be copied across an Android
 * Parcel. writeToParcel and CREATOR.createFromParcel must handle the five fields in the same
 * order, because a Parcel stores values by position, not by name.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RheemManufacturing implements Parcelable {

    @SerializedName("prefixes")
    @Expose
    public List<Prefix> prefixes = new ArrayList<>();
    @SerializedName("suffixes")
    @Expose
    public List<Suffix> suffixes = new ArrayList<>();
    @SerializedName("length_range")
    @Expose
    public LengthRange lengthRange;
    @SerializedName("manufacturer_id")
    @Expose
    public String manufacturerId;
    @SerializedName("ignore_chars")
    @Expose
    public List<String> ignoreChars = new ArrayList<>();
    public final static Parcelable.Creator<RheemManufacturing> CREATOR = new Creator<RheemManufacturing>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RheemManufacturing createFromParcel(Parcel in) {
            RheemManufacturing instance = new RheemManufacturing();
            // readList appends into the list the field initializer created. The class loader lets
            // the parcel resolve the Prefix class it wrote.
            in.readList(instance.prefixes, (Prefix.class.getClassLoader()));
            in.readList(instance.suffixes, (Suffix.class.getClassLoader()));
            instance.lengthRange = ((LengthRange) in.readValue((LengthRange.class.getClassLoader())));
            instance.manufacturerId = ((String) in.readValue((String.class.getClassLoader())));
            // Read fifth, matching writeToParcel, where ignoreChars is written last with
            // writeList.
            in.readList(instance.ignoreChars, (java.lang.Object.class.getClassLoader()));
            return instance;
        }

        public RheemManufacturing[] newArray(int size) {
            return (new RheemManufacturing[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(prefixes);
        dest.writeList(suffixes);
        dest.writeValue(lengthRange);
        dest.writeValue(manufacturerId);
        dest.writeList(ignoreChars);
    }

    public int describeContents() {
        return 0;
    }
}
