/*
 * Records one product that replaces a given product in a supersession chain, along with
 * online-only and reference-only flags. It has the same five string fields as PrecededBy plus two
 * Boolean flags. The flags are parcelled after the strings, in the same order that CREATOR reads
 * them. Callers read the flags through getters that turn a null into false.
 */
package com.selveno.domain.models.supersedes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SupersededBy implements Parcelable {
    public static final Parcelable.Creator<SupersededBy> CREATOR = new Parcelable.Creator<SupersededBy>() {


        @SuppressWarnings({
                "unchecked"
        })
        public SupersededBy createFromParcel(Parcel in) {
            SupersededBy instance = new SupersededBy();
            instance.originalProductNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.replacementProductNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.productDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.itemId = ((String) in.readValue((String.class.getClassLoader())));
            instance.productId = ((String) in.readValue((String.class.getClassLoader())));
            // The two flags are read as boxed Boolean, so a null written by writeToParcel stays
            // null here and is handled later by the getters.
            instance.onlineOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.referenceOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            return instance;
        }

        public SupersededBy[] newArray(int size) {
            return (new SupersededBy[size]);
        }

    };

    @SerializedName("original_product_num")
    @Expose
    public String originalProductNum = "";

    @SerializedName("replacement_product_num")
    @Expose
    public String replacementProductNum = "";

    @SerializedName("product_description")
    @Expose
    public String productDescription = "";

    @SerializedName("item_id")
    @Expose
    public String itemId = "";

    @SerializedName("product_id")
    @Expose
    public String productId = "";

    @SerializedName("online_only")
    @Expose
    private Boolean onlineOnly = false;

    @SerializedName("reference_only")
    @Expose
    private Boolean referenceOnly = false;

    public SupersededBy() {
    }

    /**
     * @return The onlineOnly
     */
    public Boolean getOnlineOnly() {
        // Falls back to false when the flag is null, for example after a null value has gone
        // through a parcel round trip, so callers always get a non-null result. getReferenceOnly
        // does the same.
        return onlineOnly != null ? onlineOnly : false;
    }


    /**
     * @return The referenceOnly
     */
    public Boolean getReferenceOnly() {
        return referenceOnly != null ? referenceOnly : false;
    }


    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue((originalProductNum));
        dest.writeValue((replacementProductNum));
        dest.writeValue((productDescription));
        dest.writeValue((itemId));
        dest.writeValue((productId));
        // The flags go last, after productId, and createFromParcel reads them at this same
        // position.
        dest.writeValue((onlineOnly));
        dest.writeValue((referenceOnly));
    }

}
