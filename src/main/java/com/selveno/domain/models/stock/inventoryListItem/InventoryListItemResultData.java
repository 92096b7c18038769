/*
 * Holds the "items" array of an inventory list answer as ScanListItem rows and carries it through
 * a Parcel. writeList writes the list, and readList reads it back into the list the new instance
 * already owns.
 */
package com.selveno.domain.models.stock.inventoryListItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InventoryListItemResultData implements Parcelable
{

    @Expose
    @SerializedName("items")
    public List<ScanListItem> items = new ArrayList<>();

    public static final Creator<InventoryListItemResultData> CREATOR = new Creator<InventoryListItemResultData>() {
        @Override
        public InventoryListItemResultData createFromParcel(Parcel in) {
            InventoryListItemResultData instance = new InventoryListItemResultData();
            // readList appends into the list it is given, so it relies on the field initializer
            // having made one.
            in.readList(instance.items, ScanListItem.class.getClassLoader());
            return instance;
        }

        @Override
        public InventoryListItemResultData[] newArray(int size) {
            return new InventoryListItemResultData[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(items);
    }

}
