/*
 * Holds one indoor unit product record as Gson maps it from snake_case JSON keys, and carries it
 * across Android parcels. writeToParcel writes thirteen fields in a fixed sequence with
 * writeValue, and CREATOR reads them back in that same sequence into a new instance. The two lists
 * must change together: a field added to one side only misaligns every later read and can make the
 * casts fail.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IndoorUnitModelsPim extends AhriProductBase {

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
    @Expose
    @SerializedName("inventory")
    public Integer inventory3;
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

    @Expose
    @SerializedName("Airflow")
    public String airflow;
    @Expose
    @SerializedName("MfrProductFamily")
    public String mfrProductFamily;

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. Each
     * readValue returns the boxed value or null as it was written, and each cast relies on that
     * position holding the matching type.
     */
    public static final Parcelable.Creator<IndoorUnitModelsPim> CREATOR = new Parcelable.Creator<IndoorUnitModelsPim>() {
        @Override
        public IndoorUnitModelsPim createFromParcel(Parcel in) {
            IndoorUnitModelsPim instance = new IndoorUnitModelsPim();
            instance.productName = (String) in.readValue(String.class.getClassLoader());
            instance.itemHeight = (Double) in.readValue(Double.class.getClassLoader());
            instance.itemLength = (Double) in.readValue(Double.class.getClassLoader());
            instance.brand = (String) in.readValue(String.class.getClassLoader());
            instance.pim = (String) in.readValue(String.class.getClassLoader());
            instance.ahriUsage = (String) in.readValue(String.class.getClassLoader());
            instance.itemWidth = (Double) in.readValue(Double.class.getClassLoader());
            instance.inventory3 = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.itemNum = (String) in.readValue(String.class.getClassLoader());
            instance.itemWeight = (Double) in.readValue(Double.class.getClassLoader());
            instance.mpn = (String) in.readValue(String.class.getClassLoader());
            instance.equipmentType = (String) in.readValue(String.class.getClassLoader());
            instance.mfrProductFamily = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public IndoorUnitModelsPim[] newArray(int size) {
            return new IndoorUnitModelsPim[size];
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
        // writeValue stores a type tag before each value, so a null Double, Integer or String
        // round-trips as null instead of failing on unboxing.
        dest.writeValue(productName);
        dest.writeValue(itemHeight);
        dest.writeValue(itemLength);
        dest.writeValue(brand);
        dest.writeValue(pim);
        dest.writeValue(ahriUsage);
        dest.writeValue(itemWidth);
        dest.writeValue(inventory3);
        dest.writeValue(itemNum);
        dest.writeValue(itemWeight);
        dest.writeValue(mpn);
        dest.writeValue(equipmentType);
        dest.writeValue(mfrProductFamily);
    }
}
