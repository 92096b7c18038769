/*
 * Wraps a StockListResultData payload under the JSON key "data" and parcels it as a single value.
 * writeToParcel uses writeValue, and CREATOR uses readValue with the StockListResultData class
 * loader so the nested Parcelable tagged by writeValue can be resolved. A null data round-trips as
 * null.
 */
package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockListResult implements Parcelable {
    public static final Creator<StockListResult> CREATOR = new Creator<StockListResult>() {


        public StockListResult createFromParcel(Parcel in) {
            StockListResult instance = new StockListResult();
            instance.data = ((StockListResultData) in.readValue(StockListResultData.class.getClassLoader()));
            return instance;
        }

        public StockListResult[] newArray(int size) {
            return (new StockListResult[size]);
        }

    };

    @SerializedName("data")
    @Expose
    public StockListResultData data;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

    public int describeContents() {
        return 0;
    }
}
