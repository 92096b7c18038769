/*
 * Wraps the DataProductDetail found under the response's "data" key, as a Gson target and a
 * Parcelable whose parcel holds just that one nested value.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuccessResultsProductDetail implements Parcelable
{

    @SerializedName("data")
    @Expose
    private DataProductDetail data = new DataProductDetail();

    public DataProductDetail getData() {
        // Returns the held instance itself, so changes made through it change this wrapper's data.
        return this.data;
    }

    public static final Creator<SuccessResultsProductDetail> CREATOR = new Creator<SuccessResultsProductDetail>() {
        @Override
        public SuccessResultsProductDetail createFromParcel(Parcel in) {
            SuccessResultsProductDetail instance = new SuccessResultsProductDetail();
            // readValue rebuilds the nested detail through its CREATOR, located via
            // DataProductDetail's class loader; a null written here reads back as null.
            instance.data = ((DataProductDetail) in.readValue((DataProductDetail.class.getClassLoader())));
            return instance;
        }

        public SuccessResultsProductDetail[] newArray(int size) {
            return (new SuccessResultsProductDetail[size]);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

}
