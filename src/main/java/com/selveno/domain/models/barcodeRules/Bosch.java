/*
 * Holds one set of barcode rules: accepted prefixes and suffixes, a length range, a manufacturer
 * id and a list of characters to ignore. Gson fills it from the keys in each SerializedName.
 * writeToParcel writes the two lists, the range, the id and the ignore list in that order. CREATOR
 * reads them back in the same order into a new instance made with the no-argument constructor.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Bosch implements Parcelable
{

    /**
     * Starts as an empty list, so CREATOR can read into it directly without creating one first.
     */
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
     * Unlike the other lists this starts as null, so the creator gives it a fresh list before
     * reading into it.
     */
    @Expose
    @SerializedName("ignore_chars")
    public List<String> ignoreChars = null;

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
        dest.writeList(ignoreChars);
    }

    public static final Creator<Bosch> CREATOR = new Creator<Bosch>() {
        @SuppressWarnings({
                "unchecked"
        })
        public Bosch createFromParcel(Parcel in) {
            Bosch instance = new Bosch();
            // readList appends to the lists created by the field initializers. Each list comes
            // back holding exactly the parcelled entries, rebuilt through the Prefix and Suffix
            // class loaders.
            in.readList(instance.prefixes, (Prefix.class.getClassLoader()));
            in.readList(instance.suffixes, (Suffix.class.getClassLoader()));
            // readValue returns null when a null range was written, so lengthRange may be null
            // after the trip.
            instance.lengthRange = (LengthRange) in.readValue((LengthRange.class.getClassLoader()));
            instance.manufacturerId = ((String) in.readValue((String.class.getClassLoader())));
            instance.ignoreChars = new ArrayList<>();
            in.readList(instance.ignoreChars, (String.class.getClassLoader()));
            return instance;
        }

        public Bosch[] newArray(int size) {
            return (new Bosch[size]);
        }
    };
}
