/*
 * Wraps one ShoppingListResultData payload under the JSON key "data" so it can be passed between
 * Android components as a Parcelable. writeToParcel stores the payload with writeParcelable, and
 * CREATOR reads it back with readParcelable, so the two calls must stay paired.
 */
package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.RorObject;
import com.selveno.domain.models.stock.ShoppingListResultData;

public class ShoppingListDetailsResult implements Parcelable {

    public static final Creator<ShoppingListDetailsResult> CREATOR = new Creator<ShoppingListDetailsResult>() {


        public ShoppingListDetailsResult createFromParcel(Parcel in) {
            ShoppingListDetailsResult instance = new ShoppingListDetailsResult();
            // readParcelable matches the writeParcelable call in writeToParcel, so a data value
            // that was null when written comes back as null here.
            instance.data = ((ShoppingListResultData) in.readParcelable(RorObject.class.getClassLoader()));
            return instance;
        }

        public ShoppingListDetailsResult[] newArray(int size) {
            return (new ShoppingListDetailsResult[size]);
        }

    };
    @SerializedName("data")
    @Expose
    public ShoppingListResultData data;

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public int describeContents() {
        return 0;
    }

}
