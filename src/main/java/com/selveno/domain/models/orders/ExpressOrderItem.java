/*
 * Represents one order line, with identifiers, a name, three quantities and a list of serial
 * numbers, filled by Gson from the items array. createFromParcel reads the seven single values
 * with readValue and then the serial list with readStringList, in the same order writeToParcel
 * writes them.
 */
package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExpressOrderItem implements Parcelable {

    public static final Creator<ExpressOrderItem> CREATOR = new Creator<ExpressOrderItem>() {
        @Override
        public ExpressOrderItem createFromParcel(Parcel in) {
            ExpressOrderItem mainArea = new ExpressOrderItem();
            mainArea.itemId = (String) in.readValue(String.class.getClassLoader());
            mainArea.itemSku = (String) in.readValue(String.class.getClassLoader());
            mainArea.itemMpn = (String) in.readValue(String.class.getClassLoader());
            mainArea.itemName = (String) in.readValue(String.class.getClassLoader());
            mainArea.qty = (Integer) in.readValue(String.class.getClassLoader());
            mainArea.qtyShip = (Integer) in.readValue(String.class.getClassLoader());
            mainArea.qtyBo = (Integer) in.readValue(String.class.getClassLoader());
            // readStringList fills the list the field initializer created, so serialNums must be
            // non-null when an item is rebuilt.
            in.readStringList(mainArea.serialNums);
            return mainArea;
        }

        @Override
        public ExpressOrderItem[] newArray(int size) {
            return new ExpressOrderItem[size];
        }
    };
    @Expose
    @SerializedName("item_id")
    public String itemId;
    @Expose
    @SerializedName("item_sku")
    public String itemSku;
    @Expose
    @SerializedName("item_mpn")
    public String itemMpn;
    @Expose
    @SerializedName("item_name")
    public String itemName;
    /**
     * A boxed Integer, so a missing quantity stays null rather than 0 through both JSON and
     * Parcel, and code that unboxes it must expect null.
     */
    @Expose
    @SerializedName("qty")
    public Integer qty;
    @Expose
    @SerializedName("qty_ship")
    public Integer qtyShip;
    @Expose
    @SerializedName("qty_bo")
    public Integer qtyBo;
    /**
     * Starts as an empty list, so an item without serial_num in its JSON has no serials rather
     * than a null list.
     */
    @Expose
    @SerializedName("serial_num")
    public List<String> serialNums = new ArrayList<>();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemId);
        dest.writeValue(itemSku);
        dest.writeValue(itemMpn);
        dest.writeValue(itemName);
        dest.writeValue(qty);
        dest.writeValue(qtyShip);
        dest.writeValue(qtyBo);
        dest.writeStringList(serialNums);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
