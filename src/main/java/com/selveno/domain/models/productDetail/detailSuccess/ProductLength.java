/*
 * Holds a product's length as a numeric value and a unit string, read by Gson from "value" and
 * "unit" and written to a parcel in that order.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductLength implements Parcelable
{

    @SerializedName("value")
    @Expose
    private Double value = -1.0;
    @SerializedName("unit")
    @Expose
    private String unit = "";

    public static final Creator<ProductLength> CREATOR = new Creator<ProductLength>() {
        @Override
        public ProductLength createFromParcel(Parcel in) {
            ProductLength instance = new ProductLength();
            // The value is read first and the unit second, the same order writeToParcel uses.
            instance.value = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.unit = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public ProductLength[] newArray(int size) {
            return (new ProductLength[size]);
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
