/*
 * Holds one line of a completed stock order and gives display-ready values: getters replace null
 * with "" or 0, and getDisplayName and getDisplayNumber fall back to the customer's own
 * description and code. For parcelling, each nullable Integer is written as a presence byte
 * followed by the int only when present. The Parcel constructor reads the same sequence back, so
 * the order of strings and flag-plus-int groups must match exactly on both sides.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RorCompletedItem implements Parcelable {

    @Expose
    @SerializedName("supplier_item_number")
    private String supplierItemNumber;

    @Expose
    @SerializedName("bin_location")
    private String binLocation;

    @Expose
    @SerializedName("product_no")
    private String productNo;

    @Expose
    @SerializedName("product_name")
    private String productName;

    @Expose
    @SerializedName("purchasing_unit_qty")
    private Integer purchasingUnitQty;

    @Expose
    @SerializedName("customer_item_code")
    private String customerItemCode;

    @Expose
    @SerializedName("customer_item_description")
    private String customerItemDescription;

    @Expose
    @SerializedName("item_order_quantity")
    private Integer itemOrderQuantity;

    @Expose
    @SerializedName("item_line_number")
    private Integer itemLineNumber;

    @Expose
    @SerializedName("unit_of_measure")
    private String unitOfMeasure;

    @Expose
    @SerializedName("source_list_item_id")
    private String sourceListItemId;

    protected RorCompletedItem(Parcel in) {
        supplierItemNumber = in.readString();
        binLocation = in.readString();
        productNo = in.readString();
        productName = in.readString();
        // A presence byte of 0 means null and no int follows; any other byte means the next int is
        // the value. Reading the int without checking the byte would consume the next field's
        // data.
        if (in.readByte() == 0) {
            purchasingUnitQty = null;
        } else {
            purchasingUnitQty = in.readInt();
        }
        customerItemCode = in.readString();
        customerItemDescription = in.readString();
        if (in.readByte() == 0) {
            itemOrderQuantity = null;
        } else {
            itemOrderQuantity = in.readInt();
        }
        if (in.readByte() == 0) {
            itemLineNumber = null;
        } else {
            itemLineNumber = in.readInt();
        }
        unitOfMeasure = in.readString();
        sourceListItemId = in.readString();
    }

    public static final Creator<RorCompletedItem> CREATOR = new Creator<RorCompletedItem>() {
        @Override
        public RorCompletedItem createFromParcel(Parcel in) {
            return new RorCompletedItem(in);
        }

        @Override
        public RorCompletedItem[] newArray(int size) {
            return new RorCompletedItem[size];
        }
    };

    public String getBinLocation() {
        return binLocation != null ? binLocation : "";
    }

    public String getCustomerItemCode() {
        return customerItemCode != null ? customerItemCode : "";
    }

    public String getCustomerItemDescription() {
        return customerItemDescription != null ? customerItemDescription : "";
    }

    /**
     * Returns 0 for a missing quantity so arithmetic and display need no null check.
     */
    public Integer getItemOrderQuantity() {
        return itemOrderQuantity != null ? itemOrderQuantity : 0;
    }

    public String getProductName() {
        return productName != null ? productName : "";
    }

    /**
     * Get the item name to display on screen
     */
    public @Nullable String getDisplayName() {
        // Falls back to the customer description when the product name is null or empty; for
        // example, productName "" and customerItemDescription "Filter 20x25" gives "Filter 20x25".
        // Both getters return "" rather than null, so with both missing the result is "".
        return !getProductName().isEmpty() ? getProductName() : getCustomerItemDescription();
    }

    public String getProductNo() {
        return productNo != null ? productNo : "";
    }

    /**
     * Get the cin code (item no.) to display on screen
     */
    public @Nullable String getDisplayNumber() {
        // Falls back to the customer item code when productNo is null or empty; with both missing
        // the result is "".
        return !getProductNo().isEmpty() ? getProductNo() : getCustomerItemCode();
    }

    public Integer getPurchasingUnitQty() {
        return purchasingUnitQty != null ? purchasingUnitQty : 0;
    }

    /**
     * True only for a unit quantity other than 0 and 1; for example 12 gives true, while 1 and a
     * null quantity, which reads as 0, both give false.
     */
    public boolean isCustomQuantity() {
        return getPurchasingUnitQty() != 0 && getPurchasingUnitQty() != 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each nullable Integer is written as a byte 0 for null, or a byte 1 followed by the int,
     * matching the checks in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(supplierItemNumber);
        parcel.writeString(binLocation);
        parcel.writeString(productNo);
        parcel.writeString(productName);
        if (purchasingUnitQty == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(purchasingUnitQty);
        }
        parcel.writeString(customerItemCode);
        parcel.writeString(customerItemDescription);
        if (itemOrderQuantity == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(itemOrderQuantity);
        }
        if (itemLineNumber == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(itemLineNumber);
        }
        parcel.writeString(unitOfMeasure);
        parcel.writeString(sourceListItemId);
    }
}
