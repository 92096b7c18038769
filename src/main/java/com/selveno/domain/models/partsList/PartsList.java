/*
 * Models one part row inside a PartsData list, with ordering flags and a product id, as a Gson
 * target and Parcelable. The two private flags onlineOnly and referenceOnly are read through
 * getters that turn null into false, and the boolean helpers build on those getters. Parcel
 * reading and writing follow the same fixed nine-field order.
 */
package com.selveno.domain.models.partsList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PartsList implements Parcelable
{


    @SerializedName("part_num")
    @Expose
    public String partNum = "";
    @SerializedName("part_description")
    @Expose
    public String partDescription = "";
    @SerializedName("item_id")
    @Expose
    public String itemId = "";
    @SerializedName("has_supersedes")
    @Expose
    public Boolean hasSupersedes = false;
    @SerializedName("is_critical_part")
    @Expose
    public Boolean isCriticalPart = false;
    @SerializedName("part_category")
    @Expose
    public String partCategory = "";
    @SerializedName("product_id")
    @Expose
    public String productId = "";
    @SerializedName("online_only")
    @Expose
    private Boolean onlineOnly = false;
    @SerializedName("reference_only")
    @Expose
    private Boolean referenceOnly = false;

    public Boolean getOnlineOnly() {
        // Null appears when the response sends the key as JSON null or a null was parceled; both
        // cases report false.
        return onlineOnly != null ? onlineOnly : false;
    }

    public Boolean getReferenceOnly() {
        return referenceOnly != null ? referenceOnly : false;
    }

    public static final Creator<PartsList> CREATOR = new Creator<PartsList>() {
        @Override
        public PartsList createFromParcel(Parcel in) {
            PartsList instance = new PartsList();
            instance.partNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.partDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.itemId = ((String) in.readValue((String.class.getClassLoader())));
            instance.hasSupersedes = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isCriticalPart = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.partCategory = ((String) in.readValue((String.class.getClassLoader())));
            instance.productId = ((String) in.readValue((String.class.getClassLoader())));
            // The creator sits inside the class, so it sets the private flags directly; a null
            // written for either comes back null and the getters cover it.
            instance.onlineOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.referenceOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            return instance;
        }

        public PartsList[] newArray(int size) {
            return (new PartsList[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(partNum);
        dest.writeValue(partDescription);
        dest.writeValue(itemId);
        dest.writeValue(hasSupersedes);
        dest.writeValue(isCriticalPart);
        dest.writeValue(partCategory);
        dest.writeValue(productId);
        dest.writeValue(onlineOnly);
        // referenceOnly is last here and last in createFromParcel; keep the two sequences aligned.
        dest.writeValue(referenceOnly);
    }


    /**
     * A part shown for reference only (it cannot be ordered).
     */
    public boolean isReferenceOnly()
    {
        // True only when the flag is Boolean.TRUE; null and false both give false through
        // getReferenceOnly.
        return Boolean.TRUE.equals(getReferenceOnly());
    }

    /**
     * A part sold online only (no branch stock).
     */
    public boolean isOnlineOnly()
    {
        // Same rule as isReferenceOnly: only an explicit true from the response or the parcel
        // gives true.
        return Boolean.TRUE.equals(getOnlineOnly());
    }
}
