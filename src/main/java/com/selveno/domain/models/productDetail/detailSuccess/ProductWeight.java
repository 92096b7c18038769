/*
 * Holds a product's weight as a numeric value and a unit string, read by Gson from "value" and
 * "unit" and written to a parcel in that order.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductWeight implements Parcelable {

    @SerializedName("value")
    @Expose
    private Double value = -1.0;
    @SerializedName("unit")
    @Expose
    private String unit = "";

    public static final Creator<ProductWeight> CREATOR = new Creator<ProductWeight>() {
        @Override
        public ProductWeight createFromParcel(Parcel in) {
            ProductWeight instance = new ProductWeight();
            // Reading follows writeToParcel's order: value first, then unit.
            instance.value = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.unit = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public ProductWeight[] newArray(int size) {
            return (new ProductWeight[size]);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
        dest.writeValue(unit);
    }

}
