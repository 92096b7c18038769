/*
 * Groups a product with the products it replaces and the products that replace it, parsed from the
 * JSON keys preceded_by, product and superseded_by. The three parts are parcelled in a fixed
 * order: the predecessor list, then the product, then the successor list.
 */
package com.selveno.domain.models.supersedes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SupersedesData implements Parcelable {

    public static final Parcelable.Creator<SupersedesData> CREATOR = new Parcelable.Creator<SupersedesData>() {


        @SuppressWarnings({
                "unchecked"
        })
        public SupersedesData createFromParcel(Parcel in) {
            SupersedesData instance = new SupersedesData();
            // readList fills the lists already created by the field initializers, so those
            // initializers must stay. The read order matches writeToParcel.
            in.readList(instance.precededBy, (PrecededBy.class.getClassLoader()));
            instance.product = ((SupersedesProduct) in.readValue((SupersedesProduct.class.getClassLoader())));
            in.readList(instance.supersededBy, (SupersededBy.class.getClassLoader()));
            return instance;
        }

        public SupersedesData[] newArray(int size) {
            return (new SupersedesData[size]);
        }

    };
    @SerializedName("preceded_by")
    @Expose
    public List<PrecededBy> precededBy = new ArrayList<PrecededBy>();
    @SerializedName("product")
    @Expose
    public SupersedesProduct product = new SupersedesProduct();
    @SerializedName("superseded_by")
    @Expose
    public List<SupersededBy> supersededBy = new ArrayList<SupersededBy>();

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(precededBy);
        // product is written with writeValue and read back with readValue, so a null product
        // round-trips as null.
        dest.writeValue((product));
        dest.writeList(supersededBy);
    }

}
