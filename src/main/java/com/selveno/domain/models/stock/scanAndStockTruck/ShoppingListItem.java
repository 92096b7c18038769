/*
 * Models one shopping list as read from JSON and turns its status code into a display label and
 * into several yes/no groupings. describeStatus and the status predicates read status without
 * regard to case, and both cover the same nine codes: p, a, x, o, r, t, w, m and 3. The getters
 * for PO number, order status and supplier return an empty string in place of null, so the
 * formatted labels never get null from them. Parcelling writes and reads the eight JSON fields in
 * one fixed order.
 */
package com.selveno.domain.models.stock.scanAndStockTruck;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import xi.StringProvider;

public class ShoppingListItem implements Parcelable {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("request_date")
    public String requestDate;
    @Expose
    @SerializedName("item_count")
    public Integer itemCount;
    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("supplier")
    public String supplier;
    @Expose
    @SerializedName("po_number")
    public String poNumber;
    @Expose
    @SerializedName("order_status")
    public String orderStatus;
    @Expose
    @SerializedName("customer_company_id")
    public String customerCompanyId;

    /**
     * Kept only in memory: it has no JSON mapping and writeToParcel does not write it, so items
     * built by Gson or from a Parcel have null here.
     */
    private Integer position;

    public ShoppingListItem(Integer position) {
        this.position = position;
    }

    public Integer getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return id;
    }

    public static final Creator<ShoppingListItem> CREATOR = new Creator<ShoppingListItem>() {
        @Override
        public ShoppingListItem createFromParcel(Parcel parcel) {
            // Uses the no-argument constructor, so position stays null; the reads follow the write
            // order in writeToParcel exactly.
            ShoppingListItem instance = new ShoppingListItem();
            instance.id = (String) parcel.readValue(String.class.getClassLoader());
            instance.requestDate = (String) parcel.readValue(String.class.getClassLoader());
            instance.itemCount = (Integer) parcel.readValue(Integer.class.getClassLoader());
            instance.status = (String) parcel.readValue(String.class.getClassLoader());
            instance.supplier = (String) parcel.readValue(String.class.getClassLoader());
            instance.poNumber = (String) parcel.readValue(String.class.getClassLoader());
            instance.orderStatus = (String) parcel.readValue(String.class.getClassLoader());
            instance.customerCompanyId = (String) parcel.readValue(String.class.getClassLoader());

            return instance;
        }

        @Override
        public ShoppingListItem[] newArray(int size) {
            return new ShoppingListItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(requestDate);
        dest.writeValue(itemCount);
        dest.writeValue(status);
        dest.writeValue(supplier);
        dest.writeValue(poNumber);
        dest.writeValue(orderStatus);
        dest.writeValue(customerCompanyId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ShoppingListItem() {}

    public String getOrderStatus() {
        return orderStatus == null ? "" : orderStatus;
    }

    public String getPoNumber() {
        return poNumber == null ? "" : poNumber;
    }

    // Maps the one-letter status code to its display label.
    public String describeStatus(StringProvider strings) {
        // status must be non-null. For example, status "A" lowers to "a" and calls
        // formatPrimaryLabel; with poNumber null and orderStatus "sent", that call receives "" and
        // "sent". Codes outside the nine cases fall through to getEmptyText.
        switch (status.toLowerCase(Locale.getDefault())) {
            case "p":
                return strings.getTitleText();
            case "a":
                return strings.formatPrimaryLabel(getPoNumber(), getOrderStatus());
            case "x":
            // Codes x and o share the same secondary label.
            case "o":
                return strings.formatSecondaryLabel(getPoNumber(), getOrderStatus());
            case "r":
                return strings.getSubtitleText();
            case "t":
                return strings.getHintText();
            case "w":
                return strings.getActionText();
            case "m":
                return strings.getErrorText();
            // The digit code 3 is the only case that formats with the supplier in place of the
            // order status.
            case "3":
                return strings.formatTertiaryLabel(getPoNumber(), getSupplier());
            default:
                return strings.getEmptyText();
        }
    }

    public String getSupplier() {
        return supplier == null ? "" : supplier;
    }

    /**
     * Each predicate ignores case and needs a non-null status. The groups overlap: "p" is true
     * here and in isWaitingOrReceived, and "a" is true here and in isOrderedOrTransfer.
     */
    public boolean isPendingOrAvailable() {
        return status.equalsIgnoreCase("m") ||
                status.equalsIgnoreCase("w") ||
                status.equalsIgnoreCase("p") ||
                status.equalsIgnoreCase("a");
    }

    public boolean isMissing() {
        return status.equalsIgnoreCase("m");
    }

    public boolean isWaitingOrReceived() {
        return status.equalsIgnoreCase("w") ||
                status.equalsIgnoreCase("p") ||
                status.equalsIgnoreCase("r");
    }

    public boolean isOrderedOrTransfer() {
        return status.equalsIgnoreCase("o") ||
                status.equalsIgnoreCase("t") ||
                status.equalsIgnoreCase("a") ||
                status.equalsIgnoreCase("x") ||
                status.equalsIgnoreCase("3");
    }

    /**
     * isOrderedOrTransfer also counts t, so a transfer passes both checks.
     */
    public boolean isTransfer() {
        return status.equalsIgnoreCase("t");
    }
}
