/*
 * Holds one outdoor unit product record as Gson maps it from snake_case JSON keys, and carries it
 * across Android parcels. writeToParcel writes twelve fields with writeValue in a fixed sequence,
 * and CREATOR reads them back in the same sequence into a new instance. Both sides depend on that
 * shared order, so a field added, removed or moved on one side must change on the other too.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OutdoorUnitModelsPim extends AhriProductBase {

    @Expose
    @SerializedName("product_name")
    public String productName;
    @Expose
    @SerializedName("item_height")
    public Double itemHeight;
    @Expose
    @SerializedName("item_length")
    public Double itemLength;
    @Expose
    @SerializedName("brand")
    public String brand;
    @Expose
    @SerializedName("pim")
    public String pim;
    @Expose
    @SerializedName("ahri_usage")
    public String ahriUsage;
    @Expose
    @SerializedName("item_width")
    public Double itemWidth;
    /**
     * Mapped from the JSON key "inventory"; Gson goes by the annotation, not by this field name.
     */
    @Expose
    @SerializedName("inventory")
    public Integer inventory4;
    /**
     * Not written to the parcel.
     */
    @Expose
    @SerializedName("image_url")
    public String imageUrl;
    @Expose
    @SerializedName("item_num")
    public String itemNum;
    @Expose
    @SerializedName("item_weight")
    public Double itemWeight;
    @Expose
    @SerializedName("mpn")
    public String mpn;
    @Expose
    @SerializedName("equipment_type")
    public String equipmentType;

    /**
     * Reads values in the exact order writeToParcel wrote them; each readValue yields the stored
     * boxed value or null, and the cast expects the type written at that position.
     */
    public static final Parcelable.Creator<OutdoorUnitModelsPim> CREATOR = new Parcelable.Creator<OutdoorUnitModelsPim>() {
        @Override
        public OutdoorUnitModelsPim createFromParcel(Parcel in) {
            OutdoorUnitModelsPim instance = new OutdoorUnitModelsPim();
            instance.productName = (String) in.readValue(String.class.getClassLoader());
            instance.itemHeight = (Double) in.readValue(Double.class.getClassLoader());
            instance.itemLength = (Double) in.readValue(Double.class.getClassLoader());
            instance.brand = (String) in.readValue(String.class.getClassLoader());
            instance.pim = (String) in.readValue(String.class.getClassLoader());
            instance.ahriUsage = (String) in.readValue(String.class.getClassLoader());
            instance.itemWidth = (Double) in.readValue(Number.class.getClassLoader());
            instance.inventory4 = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.itemNum = (String) in.readValue(String.class.getClassLoader());
            instance.itemWeight = (Double) in.readValue(Double.class.getClassLoader());
            instance.mpn = (String) in.readValue(String.class.getClassLoader());
            instance.equipmentType = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public OutdoorUnitModelsPim[] newArray(int size) {
            return new OutdoorUnitModelsPim[size];
        }
    };


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue prefixes each value with a type tag, which lets null numbers and strings come
        // back as null.
        dest.writeValue(productName);
        dest.writeValue(itemHeight);
        dest.writeValue(itemLength);
        dest.writeValue(brand);
        dest.writeValue(pim);
        dest.writeValue(ahriUsage);
        dest.writeValue(itemWidth);
        dest.writeValue(inventory4);
        dest.writeValue(itemNum);
        dest.writeValue(itemWeight);
        dest.writeValue(mpn);
        dest.writeValue(equipmentType);
    }
}
