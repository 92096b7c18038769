/*
 * Holds a minimum and maximum as boxed Integers under the JSON keys min and max. Both are
 * parcelled with writeValue, so a null bound stays null instead of becoming 0. CREATOR reads min
 * and then max, the order in which they were written.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LengthRange implements Parcelable {

    /**
     * Boxed, so an absent key leaves null rather than 0. Nothing in this class checks that min is
     * at most max.
     */
    @Expose
    @SerializedName("min")
    public Integer min;

    @Expose
    @SerializedName("max")
    public Integer max;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(min);
        dest.writeValue(max);
    }

    public static final Creator<LengthRange> CREATOR = new Creator<LengthRange>() {
        @SuppressWarnings({
                "unchecked"
        })
        public LengthRange createFromParcel(Parcel in) {
            LengthRange instance = new LengthRange();
            instance.min = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.max = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public LengthRange[] newArray(int size) {
            return (new LengthRange[size]);
        }
    };
}
