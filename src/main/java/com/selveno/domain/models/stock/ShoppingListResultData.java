/*
 * Carries the "ror" object of a shopping list result and makes it Parcelable. The parcel holds
 * that single RorObject, which writes and reads its own supplier list in turn.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShoppingListResultData implements Parcelable {

    @SuppressWarnings("UnusedDeclaration")
    @SerializedName("ror")
    @Expose
    public RorObject ror;

    public ShoppingListResultData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Nests the RorObject through its own writeToParcel. Reading it back needs RorObject's
        // class loader, passed in createFromParcel, to find its CREATOR.
        out.writeParcelable(ror,flags);
    }

    public static final Parcelable.Creator<ShoppingListResultData> CREATOR = new Parcelable.Creator<ShoppingListResultData>() {
        public ShoppingListResultData createFromParcel(Parcel in) {
            ShoppingListResultData d = new ShoppingListResultData();
            d.ror = in.readParcelable(RorObject.class.getClassLoader());
            return d;
        }

        public ShoppingListResultData[] newArray(int size) {
            return new ShoppingListResultData[size];
        }
    };
}
