/*
 * Holds the scan items read from the JSON key "items" and passes them through a Parcel by writing
 * and reading the whole list in one step.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;

public class CombineListsFromJobsData implements Parcelable {

    @SerializedName("items")
    public ArrayList<ScanListItem> items = new ArrayList<>();

    public static final Creator<CombineListsFromJobsData> CREATOR = new Creator<CombineListsFromJobsData>() {
        @Override
        public CombineListsFromJobsData createFromParcel(Parcel in) {
            CombineListsFromJobsData instance = new CombineListsFromJobsData();
            // Fills the freshly created empty list, so the result has exactly the items
            // writeToParcel wrote, each ScanListItem rebuilt through its own class loader.
            in.readList(instance.items, ScanListItem.class.getClassLoader());
            return instance;
        }

        @Override
        public CombineListsFromJobsData[] newArray(int size) {
            return new CombineListsFromJobsData[size];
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
