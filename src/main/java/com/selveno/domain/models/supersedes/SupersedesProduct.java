/*
 * Describes the product at the centre of a supersession lookup: its number, description, ids and
 * two Boolean flags. Strings default to empty and flags to false for fields absent from JSON, and
 * the flag getters turn null into false. writeToParcel and CREATOR move six values in one fixed
 * order.
 */
package com.selveno.domain.models.supersedes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SupersedesProduct implements Parcelable {

    public static final Parcelable.Creator<SupersedesProduct> CREATOR = new Parcelable.Creator<SupersedesProduct>() {


        @SuppressWarnings({
                "unchecked"
        })
        public SupersedesProduct createFromParcel(Parcel in) {
            SupersedesProduct instance = new SupersedesProduct();
            instance.productNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.productDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.itemId = ((String) in.readValue((String.class.getClassLoader())));
            instance.productId = ((String) in.readValue((String.class.getClassLoader())));
            // The flags are read as boxed Boolean after the four strings, matching the write
            // order, and a null written there is restored as null.
            instance.onlineOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.referenceOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            return instance;
        }

        public SupersedesProduct[] newArray(int size) {
            return (new SupersedesProduct[size]);
        }

    };

    @SerializedName("product_num")
    @Expose
    public String productNum = "";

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

    public SupersedesProduct() {
    }

    public Boolean getOnlineOnly() {
        // Returns false for a null flag, for example after a null was parcelled. getReferenceOnly
        // applies the same fallback.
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
        // The order is productNum, productDescription, itemId, productId, onlineOnly,
        // referenceOnly. Changing it here without also changing createFromParcel assigns the
        // values to the wrong fields.
        dest.writeValue((productNum));
        dest.writeValue((productDescription));
        dest.writeValue((itemId));
        dest.writeValue((productId));
        dest.writeValue((onlineOnly));
        dest.writeValue((referenceOnly));
    }

}
