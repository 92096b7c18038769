/*
 * Records one product that precedes a given product in a supersession chain, holding its product
 * numbers, description and ids as strings mapped from JSON. Instances travel inside
 * SupersedesData.precededBy. They are parcelled with five writeValue calls, each matched
 * one-to-one by CREATOR.
 */
package com.selveno.domain.models.supersedes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrecededBy implements Parcelable {

    public static final Parcelable.Creator<PrecededBy> CREATOR = new Parcelable.Creator<PrecededBy>() {


        @SuppressWarnings({
                "unchecked"
        })
        public PrecededBy createFromParcel(Parcel in) {
            PrecededBy instance = new PrecededBy();
            // Values come back in the order writeToParcel wrote them: originalProductNum,
            // replacementProductNum, productDescription, itemId, productId.
            instance.originalProductNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.replacementProductNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.productDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.itemId = ((String) in.readValue((String.class.getClassLoader())));
            instance.productId = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public PrecededBy[] newArray(int size) {
            return (new PrecededBy[size]);
        }

    };

    /**
     * The empty-string defaults cover fields absent from JSON. A field that holds null when
     * parcelled is restored as null, not as the default.
     */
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

    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with createFromParcel, so a new field has to be added at the same position
     * in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue((originalProductNum));
        dest.writeValue((replacementProductNum));
        dest.writeValue((productDescription));
        dest.writeValue((itemId));
        dest.writeValue((productId));
    }

}
