/*
 * Carries the count and total that accompany an inventory response, both null when the JSON omits
 * them. It has no Parcel constructor; CREATOR builds an empty instance and fills the two fields in
 * the order writeToParcel wrote them.
 */
package com.selveno.domain.models.productDetail.inventorySuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InventoryIncluded implements Parcelable {

    @Expose
    @SerializedName("count")
    public Integer count = null;

    @Expose
    @SerializedName("total")
    public Integer total = null;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(count);
        dest.writeValue(total);
    }

    @SuppressWarnings("unused")
    public static final Creator<InventoryIncluded> CREATOR = new Creator<InventoryIncluded>() {
        @Override
        public InventoryIncluded createFromParcel(Parcel in) {
            // writeValue keeps nulls, so a missing count or total is still null after the round
            // trip.
            InventoryIncluded item = new InventoryIncluded();
            item.count = (Integer) in.readValue(Integer.class.getClassLoader());
            item.total = (Integer) in.readValue(Integer.class.getClassLoader());
            return item;
        }

        @Override
        public InventoryIncluded[] newArray(int size) {
            return new InventoryIncluded[size];
        }
    };
}
