/*
 * Top-level barcode rules reply with meta, links and data parts, filled by Gson and carried as a
 * Parcelable. writeToParcel stores the three parts with writeValue in the order meta, links, data.
 * CREATOR builds an empty instance and reads them back in that same order, each with its own
 * class's loader.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BarcodeRules implements Parcelable {

    @Expose
    @SerializedName("meta")
    public RulesMeta meta;

    @Expose
    @SerializedName("links")
    public RulesLinks links;

    @Expose
    @SerializedName("data")
    public RulesData data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any part may be null. writeValue records that, and readValue returns null for it.
        dest.writeValue(meta);
        dest.writeValue(links);
        dest.writeValue(data);
    }

    public static final Creator<BarcodeRules> CREATOR = new Creator<BarcodeRules>() {
        @SuppressWarnings({
                "unchecked"
        })
        public BarcodeRules createFromParcel(Parcel in) {
            // CREATOR uses the implicit no-argument constructor and sets the fields directly, so
            // no separate Parcel constructor has to be kept in step.
            BarcodeRules instance = new BarcodeRules();
            instance.meta = (RulesMeta) in.readValue((RulesMeta.class.getClassLoader()));
            instance.links = (RulesLinks) in.readValue((RulesLinks.class.getClassLoader()));
            instance.data = (RulesData) in.readValue((RulesData.class.getClassLoader()));
            return instance;
        }

        public BarcodeRules[] newArray(int size) {
            return (new BarcodeRules[size]);
        }
    };
}
