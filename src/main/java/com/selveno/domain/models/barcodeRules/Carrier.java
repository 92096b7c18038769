/*
 * Holds one set of barcode rules: accepted prefixes and suffixes, a length range, a manufacturer
 * id and characters to ignore. Gson fills it from the keys in each SerializedName. writeToParcel
 * writes the two lists, the range, the id and the ignore list in that order. CREATOR reads them
 * back in the same order into a new instance. All three lists start non-null, so CREATOR reads
 * straight into them.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Carrier implements Parcelable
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
     * Initialised to an empty list, unlike the null start in the matching rule classes. This lets
     * CREATOR call readList on it without first creating a list.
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
        dest.writeList(ignoreChars);
    }

    public static final Creator<Carrier> CREATOR = new Creator<Carrier>() {

        @SuppressWarnings({
                "unchecked"
        })
        public Carrier createFromParcel(Parcel in) {
            Carrier instance = new Carrier();
            // readList appends to the freshly initialised lists, so each holds only the entries
            // that were parcelled.
            in.readList(instance.prefixes, (Prefix.class.getClassLoader()));
            in.readList(instance.suffixes, (Suffix.class.getClassLoader()));
            instance.lengthRange = (LengthRange) in.readValue((LengthRange.class.getClassLoader()));
            instance.manufacturerId = ((String) in.readValue((String.class.getClassLoader())));
            // Reading strings needs no special class loader, so passing Object's loader reads them
            // the same way the String loader does elsewhere.
            in.readList(instance.ignoreChars, (Object.class.getClassLoader()));
            return instance;
        }

        public Carrier[] newArray(int size) {
            return (new Carrier[size]);
        }

    };

}
