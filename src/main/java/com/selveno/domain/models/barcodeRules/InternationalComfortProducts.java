/*
 * Holds one set of barcode rules: accepted prefixes and suffixes, a length range, a manufacturer
 * id and characters to ignore. Gson fills it from the keys in each SerializedName, and it travels
 * as a Parcelable. writeToParcel writes the two lists, the range, the id and the ignore list in
 * that order. CREATOR reads them back in the same order into an instance whose lists all start
 * empty.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InternationalComfortProducts implements Parcelable
{

    @Expose
    @SerializedName("prefixes")
    public List<Prefix> prefixes = new ArrayList<>();

    @Expose
    @SerializedName("suffixes")
    public List<Suffix> suffixes = new ArrayList<>();

    @Expose
    @SerializedName("length_range")
    public LengthRange lengthRange;

    @Expose
    @SerializedName("manufacturer_id")
    public String manufacturerId;

    /**
     * Starts empty rather than null, so CREATOR can append the parcelled strings to it directly.
     */
    @Expose
    @SerializedName("ignore_chars")
    public List<String> ignoreChars = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(prefixes);
        dest.writeList(suffixes);
        dest.writeValue(lengthRange);
        dest.writeValue(manufacturerId);
        // Written last. The matching read is also last in CREATOR, and changing the order on one
        // side only would misread the fields.
        dest.writeList(ignoreChars);
    }

    public static final Creator<InternationalComfortProducts> CREATOR = new Creator<InternationalComfortProducts>() {
        @SuppressWarnings({
                "unchecked"
        })
        public InternationalComfortProducts createFromParcel(Parcel in) {
            InternationalComfortProducts instance = new InternationalComfortProducts();
            // readList appends to the empty lists from the field initializers. Each Prefix and
            // Suffix is rebuilt through its own class loader.
            in.readList(instance.prefixes, (Prefix.class.getClassLoader()));
            in.readList(instance.suffixes, (Suffix.class.getClassLoader()));
            // A null range or manufacturer id is written as null by writeValue and comes back as
            // null here.
            instance.lengthRange = (LengthRange) in.readValue((LengthRange.class.getClassLoader()));
            instance.manufacturerId = ((String) in.readValue((String.class.getClassLoader())));
            in.readList(instance.ignoreChars, (String.class.getClassLoader()));
            return instance;
        }

        public InternationalComfortProducts[] newArray(int size) {
            return (new InternationalComfortProducts[size]);
        }
    };
}
