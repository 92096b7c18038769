/*
 * Wraps the supplier entries of a response's "suppliers_ror" array and makes them Parcelable, so
 * the list can be passed between Android components. The parcel holds only that list, written by
 * writeToParcel and read back by CREATOR.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class RorObject implements Parcelable {
    @SuppressWarnings("UnusedDeclaration")
    @SerializedName("suppliers_ror")
    @Expose
    public ArrayList<SupplierRor> suppliers = new ArrayList<>();

    public RorObject() {

    }

    /**
     * Returns null both when the list is empty and when it is null, which Gson can cause if the
     * JSON gives the key as null.
     */
    public SupplierRor getFirstSupplier() {
        if (suppliers != null && suppliers.size() > 0) {
            return suppliers.get(0);
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(suppliers);
    }

    public static final Parcelable.Creator<RorObject> CREATOR = new Parcelable.Creator<RorObject>() {
        public RorObject createFromParcel(Parcel in) {
            RorObject obj = new RorObject();
            // readList appends into the list that the field initializer already created, using
            // SupplierRor's class loader to rebuild each element.
            in.readList(obj.suppliers, SupplierRor.class.getClassLoader());
            return obj;
        }

        public RorObject[] newArray(int size) {
            return new RorObject[size];
        }
    };
}
