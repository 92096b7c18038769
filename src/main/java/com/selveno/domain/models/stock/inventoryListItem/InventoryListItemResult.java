/*
 * Wraps the "data" object of an inventory list answer so Gson can fill it and Android components
 * can pass it in a Parcel. writeToParcel and CREATOR pair up around the single data value, written
 * and read back through Parcel's tagged value format.
 */
package com.selveno.domain.models.stock.inventoryListItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

public class InventoryListItemResult implements Parcelable
{
    @Expose
    @SerializedName("data")
    public InventoryListItemResultData data;

    public static final Creator<InventoryListItemResult> CREATOR = new Creator<InventoryListItemResult>() {
        @Override
        public InventoryListItemResult createFromParcel(Parcel in) {
            InventoryListItemResult instance = new InventoryListItemResult();
            instance.data = (InventoryListItemResultData) in.readValue(StockListResultData.class.getClassLoader());
            return instance;
        }

        @Override
        public InventoryListItemResult[] newArray(int size) {
            return new InventoryListItemResult[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeValue records a type tag before the value, so a null data survives the round trip
        // and comes back as null.
        out.writeValue(data);
    }
}
