/*
 * Holds one supplier's code, special instructions and item list from a "suppliers_ror" entry. It
 * is Parcelable so that RorObject can write its list of suppliers into a parcel.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class SupplierRor implements Parcelable {
    @SerializedName("supplier_code")
    public String supplierCode;
    @SerializedName("special_instructions")
    public String specialInstructions;
    @SuppressWarnings("UnusedDeclaration")
    @Expose
    @SerializedName("items")
    public ArrayList<RorListItem> items = new ArrayList<>();

    public SupplierRor() {

    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes code, then items, then instructions, an order unlike the field order.
        // createFromParcel reads in this same order, so any change here must be copied there, or
        // the values are read into the wrong fields.
        out.writeString(supplierCode);
        out.writeList(items);
        out.writeString(specialInstructions);
    }

    public static final Parcelable.Creator<SupplierRor> CREATOR = new Parcelable.Creator<SupplierRor>() {
        public SupplierRor createFromParcel(Parcel in) {
            SupplierRor d = new SupplierRor();
            d.supplierCode = in.readString();
            // Appends into the list that the initializer created, rebuilding each item with
            // RorListItem's class loader.
            in.readList(d.items, RorListItem.class.getClassLoader());
            d.specialInstructions = in.readString();
            return d;
        }

        public SupplierRor[] newArray(int size) {
            return new SupplierRor[size];
        }
    };


}
