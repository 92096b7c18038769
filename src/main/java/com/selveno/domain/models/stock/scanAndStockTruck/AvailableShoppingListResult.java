/*
 * Wraps the shopping lists that a JSON response carries under "data" so they can pass between
 * Android components as a Parcel. Gson fills items directly, and createFromParcel rebuilds it from
 * what writeToParcel wrote.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AvailableShoppingListResult implements Parcelable {

    /**
     * Starts empty, so a response without "data" still yields a usable empty list.
     */
    @SerializedName("data")
    public ArrayList<ShoppingListItem> items = new ArrayList<ShoppingListItem>();

    /** The lists, as ShoppingListSorter reads them. */
    public ArrayList<ShoppingListItem> getLists() {
        return items;
    }

    public AvailableShoppingListResult() {
    }

    public static final Creator<AvailableShoppingListResult> CREATOR = new Creator<AvailableShoppingListResult>() {
        @Override
        public AvailableShoppingListResult createFromParcel(Parcel in) {
            AvailableShoppingListResult instance = new AvailableShoppingListResult();
            // readList appends to the list it is given; the instance is new, so items ends up with
            // exactly the parcelled entries in their written order.
            in.readList(instance.items, com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem.class.getClassLoader());
            return instance;
        }

        @Override
        public AvailableShoppingListResult[] newArray(int size) {
            return new AvailableShoppingListResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
