/*
 * Holds one line of a stock order list with quantities, product and customer naming, and screen
 * state such as checked and statusText. Helper methods pick what to display: the customer's name
 * and number when present, otherwise the product's own, plus flags for purchase units and changed
 * quantities. updateStatusText stores text built by ItemFilter from the pick quantity, source
 * list, sequence and product number. Parcelling writes eighteen values with writeValue, and
 * CREATOR reads them back in the same order into an instance made by the no-argument constructor.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import filters.ItemFilter;

public class RorListItem implements Parcelable {

    @Expose
    @SerializedName("supplier")
    public String supplier;

    @Expose
    @SerializedName("item_line_number")
    public Integer itemLineNumber;

    @Expose
    @SerializedName("product_num")
    public String productNum;

    @Expose
    @SerializedName("product_name")
    public String productName;

    @SerializedName("customer_product_num")
    public String customerProductNum;

    @SerializedName("customer_product_name")
    public String customerProductName;

    @SerializedName("qty_in_stock")
    public Integer qtyInStock;

    @SerializedName("qty_ordered")
    public Integer qtyOrdered;

    @SerializedName("min_qty")
    public Integer minQty;

    @SerializedName("max_qty")
    public Integer maxQty;

    @SerializedName("price")
    public Integer price;

    /**
     * Kept as a String, so hasPurchaseUnit compares text rather than numbers.
     */
    @SerializedName("purchase_unit_qty")
    public String purchaseUnitQty;

    @SerializedName("bin_location")
    public String binLocation;

    @SerializedName("pick_qty")
    public Integer pickQty;

    @Expose
    @SerializedName("source_list_id")
    public Integer sourceListId;

    // Defaults to 0 when not set.
    @Expose
    @SerializedName("sequence")
    public Integer sequence = 0;

    @Expose
    @SerializedName("source_list_item_id")
    public Integer sourceListItemId;

    /**
     * Selection state that Gson never fills and the parcel does not carry; only setChecked changes
     * it.
     */
    private boolean checked;

    /**
     * Starts as "" and is set only by the String constructor; it is not part of the parcel.
     */
    public String key = "";
    public String statusText;

    /**
     * Get the item name to display on screen
     */
    public @Nullable String getDisplayName() {
        // Uses the customer product name unless it is null or "", otherwise productName, which may
        // itself be null; for example, customerProductName "" and productName "Valve" gives
        // "Valve".
        return customerProductName != null && !customerProductName.equals("") ? customerProductName : productName;
    }

    /**
     * Get the cin code (item no.) to display on screen
     */
    public @Nullable String getDisplayNumber() {
        // Uses the customer product number unless it is null or "", otherwise productNum, which
        // may be null.
        return customerProductNum != null && !customerProductNum.equals("") ? customerProductNum : productNum;
    }


    public boolean hasPurchaseUnit() {
        // Compares the text exactly, so "12" gives true, while "1", "0", "" and null give false; a
        // value such as "01" or " 1" would also count as a purchase unit.
        return purchaseUnitQty != null && !purchaseUnitQty.isEmpty() && !purchaseUnitQty.equals("1") && !purchaseUnitQty.equals("0");
    }

    public boolean hasPickQty() {
        // True only for a positive pick quantity; null, 0 and negatives give false.
        return pickQty != null && pickQty > 0;
    }

    /**
     * Integer.equals is used instead of ==, so two equal values above the small-integer cache
     * still compare as equal. With qtyOrdered 5 and pickQty null the result is true, because
     * equals(null) is false.
     */
    public boolean hasQtyChange() {
        //Only check the qty changed when qtyOrdered not null
        return qtyOrdered != null && !qtyOrdered.equals(pickQty);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSequence(Integer sequence) {
    }

    /**
     * statusText is set only here and when reading from a parcel, so it stays stale until this
     * runs after pickQty, sourceListId, sequence or productNum change.
     */
    public void updateStatusText() {
        statusText = ItemFilter.buildStatusText(pickQty, sourceListId, sequence, productNum);
    }

    public RorListItem() {
    }

    public RorListItem(String key) {
        this.key = key;

    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Prefers pickQty, then qtyOrdered, then 0; for example pickQty null with qtyOrdered 4 gives
     * 4, and both null gives 0, so the result is never null.
     */
    public @NonNull
    Integer getPickOrOrderedQty() {
        Integer i = pickQty;
        if (i == null) {
            i = qtyOrdered != null ? qtyOrdered : 0;
        }
        return i;
    }

    /**
     * Reads the eighteen values in the order writeToParcel wrote them; each cast expects the type
     * stored at that position, and any value written as null comes back as null.
     */
    public static final Parcelable.Creator<RorListItem> CREATOR = new Parcelable.Creator<RorListItem>() {
        @Override
        public RorListItem createFromParcel(Parcel in) {
            RorListItem instance = new RorListItem();
            instance.supplier = (String) in.readValue(String.class.getClassLoader());
            instance.itemLineNumber = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.productNum = (String) in.readValue(String.class.getClassLoader());
            instance.productName = (String) in.readValue(String.class.getClassLoader());
            instance.customerProductNum = (String) in.readValue(String.class.getClassLoader());
            instance.customerProductName = (String) in.readValue(String.class.getClassLoader());
            instance.qtyInStock = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.qtyOrdered = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.minQty = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.maxQty = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.price = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.purchaseUnitQty = (String) in.readValue(String.class.getClassLoader());
            instance.binLocation = (String) in.readValue(String.class.getClassLoader());
            instance.pickQty = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.sourceListId = (Integer) in.readValue(Integer.class.getClassLoader());
            // Overwrites the field initialiser with the parcelled value, so a null sequence
            // written out comes back as null rather than 0.
            instance.sequence = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.sourceListItemId = (Integer) in.readValue(Integer.class.getClassLoader());
            instance.statusText = (String) in.readValue(String.class.getClassLoader());
            return instance;
        }

        @Override
        public RorListItem[] newArray(int size) {
            return new RorListItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue tags each value with its type so null Integers and Strings survive. checked and
     * key are not written, so a rebuilt item starts unchecked with key "".
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(supplier);
        dest.writeValue(itemLineNumber);
        dest.writeValue(productNum);
        dest.writeValue(productName);
        dest.writeValue(customerProductNum);
        dest.writeValue(customerProductName);
        dest.writeValue(qtyInStock);
        dest.writeValue(qtyOrdered);
        dest.writeValue(minQty);
        dest.writeValue(maxQty);
        dest.writeValue(price);
        dest.writeValue(purchaseUnitQty);
        dest.writeValue(binLocation);
        dest.writeValue(pickQty);
        dest.writeValue(sourceListId);
        dest.writeValue(sequence);
        dest.writeValue(sourceListItemId);
        dest.writeValue(statusText);
    }

}
