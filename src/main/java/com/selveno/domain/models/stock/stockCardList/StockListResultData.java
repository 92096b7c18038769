/*
 * Carries the JSON "lists" array as StockListItem objects and parcels it as one list. The
 * constructor allocates lists because CREATOR calls readList on a fresh instance, and readList
 * fills an existing list rather than creating one.
 */
package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StockListResultData implements Parcelable {


    public static final Creator<StockListResultData> CREATOR = new Creator<StockListResultData>() {


        public StockListResultData createFromParcel(Parcel in) {
            StockListResultData instance = new StockListResultData();
            in.readList(instance.lists, StockListItem.class.getClassLoader());
            return instance;
        }

        public StockListResultData[] newArray(int size) {
            return (new StockListResultData[size]);
        }
    };
    @SerializedName("lists")
    @Expose
    public ArrayList<StockListItem> lists;

    public StockListResultData() {
        lists = new ArrayList<>();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Items are written with writeList to match readList in CREATOR, and each item goes
        // through StockListItem.writeToParcel.
        dest.writeList(lists);
    }

    public int describeContents() {
        return 0;
    }

}
