/*
 * One suffix rule, made of the suffix text and an optional length. Both come from JSON and are
 * parcelled in that order.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Suffix implements Parcelable {

    @SerializedName("suffix")
    @Expose
    public String suffixText;
    /**
     * Boxed Integer, so a missing suffix_len stays null instead of becoming 0. writeValue and
     * readValue keep that null across the parcel.
     */
    @SerializedName("suffix_len")
    @Expose
    public Integer suffixLength;

    public final static Parcelable.Creator<Suffix> CREATOR = new Creator<Suffix>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Suffix createFromParcel(Parcel in) {
            Suffix instance = new Suffix();
            instance.suffixText = ((String) in.readValue((String.class.getClassLoader())));
            instance.suffixLength = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public Suffix[] newArray(int size) {
            return (new Suffix[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(suffixText);
        dest.writeValue(suffixLength);
    }

    public int describeContents() {
        return 0;
    }
}
