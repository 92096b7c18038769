/*
 * Wraps a pricing response as the DataPricing records Gson reads from "data". That list is the
 * only content it passes through a parcel.
 */
package com.selveno.domain.models.productDetail.pricingSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuccessResultsPricing implements Parcelable {

    @SerializedName("data")
    @Expose
    public List<DataPricing> prices = new ArrayList<>();

    public SuccessResultsPricing() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(prices);
    }

    public static final Parcelable.Creator<SuccessResultsPricing> CREATOR = new Parcelable.Creator<SuccessResultsPricing>() {
        @Override
        public SuccessResultsPricing createFromParcel(Parcel in) {
            SuccessResultsPricing list = new SuccessResultsPricing();
            // Appends into the list the initializer created. Each element is restored through
            // DataPricing's CREATOR, in written order, so the order of prices survives the round
            // trip.
            in.readList(list.prices, DataPricing.class.getClassLoader());
            return list;
        }

        @Override
        public SuccessResultsPricing[] newArray(int size) {
            return new SuccessResultsPricing[size];
        }
    };
}
