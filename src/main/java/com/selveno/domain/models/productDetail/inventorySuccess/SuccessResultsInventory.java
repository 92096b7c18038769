/*
 * Wraps an inventory response: the included counts plus the DataInventory records that Gson reads
 * from "data". CREATOR rebuilds it by reading included first and then the list, matching the order
 * writeToParcel uses. Both nested types are restored through their own CREATORs.
 */
package com.selveno.domain.models.productDetail.inventorySuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuccessResultsInventory implements Parcelable {
    /**
     * Has no initializer, so it stays null when the response omits it; writeValue then stores that
     * null and readValue returns it.
     */
    @Expose
    public InventoryIncluded included;

    @SerializedName("data")
    @Expose
    public List<DataInventory> inventories = new ArrayList<>();

    public SuccessResultsInventory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(included);
        dest.writeList(inventories);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SuccessResultsInventory> CREATOR = new Parcelable.Creator<SuccessResultsInventory>() {
        @Override
        public SuccessResultsInventory createFromParcel(Parcel in) {
            SuccessResultsInventory list = new SuccessResultsInventory();
            list.included = (InventoryIncluded) in.readValue(InventoryIncluded.class.getClassLoader());
            // Appends into the list created by the field initializer, keeping the written order.
            in.readList(list.inventories, DataInventory.class.getClassLoader());
            return list;
        }

        @Override
        public SuccessResultsInventory[] newArray(int size) {
            return new SuccessResultsInventory[size];
        }
    };
}
