/*
 * Pairs a prefix string with a boxed Integer prefix length under the JSON keys prefix and
 * prefix_len. writeToParcel stores both with writeValue. CREATOR reads prefix and then prefixLen
 * back into a new instance.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Prefix implements Parcelable {

    @Expose
    @SerializedName("prefix")
    public String prefix;

    /**
     * Boxed, so an absent key leaves null rather than 0. Nothing here checks it against the length
     * of prefix.
     */
    @Expose
    @SerializedName("prefix_len")
    public Integer prefixLen;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(prefix);
        dest.writeValue(prefixLen);
    }

    public static final Creator<Prefix> CREATOR = new Creator<Prefix>() {
        @SuppressWarnings({
                "unchecked"
        })
        public Prefix createFromParcel(Parcel in) {
            Prefix instance = new Prefix();
            instance.prefix = ((String) in.readValue((String.class.getClassLoader())));
            instance.prefixLen = ((Integer) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public Prefix[] newArray(int size) {
            return (new Prefix[size]);
        }
    };
}
