/*
 * Holds one stock list as parsed from JSON: its id, name, type, flags, approval and warehouse
 * fields, and the suppliers attached to it. writeToParcel and CREATOR move the JSON-mapped fields
 * through a Parcel in one fixed order. The helper predicates classify the list by its type and
 * replenishment source strings.
 */
package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StockListItem implements Parcelable {
    public static final Creator<StockListItem> CREATOR = new Creator<StockListItem>() {


        public StockListItem createFromParcel(Parcel in) {
            StockListItem instance = new StockListItem();
            // Reads must follow the exact order of writeToParcel: listId, listName, listType,
            // disabled, poRequired, replenishmentSource, approvalEmails, warehouseRequests,
            // warehousePicked, then the supplier list. Reordering either side shifts every later
            // field.
            instance.listId = ((Integer) in.readValue(Integer.class.getClassLoader()));
            instance.listName = ((String) in.readValue(String.class.getClassLoader()));
            instance.listType = ((String) in.readValue(String.class.getClassLoader()));
            // disabled is a primitive that writeValue boxes when writing, and it is unboxed here
            // from the Boolean cast.
            instance.disabled = ((Boolean) in.readValue(Boolean.class.getClassLoader()));
            instance.poRequired = (String) in.readValue(String.class.getClassLoader());
            instance.replenishmentSource = (String) in.readValue(String.class.getClassLoader());
            instance.approvalEmails = (String) in.readValue(String.class.getClassLoader());
            instance.warehouseRequests = ((Integer) in.readValue(String.class.getClassLoader()));
            instance.warehousePicked = ((Integer) in.readValue(String.class.getClassLoader()));
            // readList appends into the list created by the field initializer, so
            // supplierCollections must be non-null before this call.
            in.readList(instance.supplierCollections, SupplierForConduit.class.getClassLoader());
            return instance;
        }

        public StockListItem[] newArray(int size) {
            return (new StockListItem[size]);
        }

    };
    @SerializedName("list_id")
    @Expose
    public Integer listId;
    @SerializedName("list_name")
    @Expose
    public String listName;

    @SerializedName("list_type")
    @Expose
    public String listType;

    @SerializedName("disabled")
    @Expose
    public boolean disabled;

    @SerializedName("approval_emails")
    public String approvalEmails;

    @SerializedName("po_required")
    public String poRequired;

    @SerializedName("replenishment_source")
    public String replenishmentSource;

    @SerializedName("warehouse_requests")
    public Integer warehouseRequests;

    @SerializedName("warehouse_picked")
    public Integer warehousePicked;

    @SerializedName("supplier_collections")
    @Expose
    public ArrayList<SupplierForConduit> supplierCollections = new ArrayList<>();

    /**
     * Selection flag with no JSON mapping. It is not written to the parcel, so an instance rebuilt
     * by CREATOR starts with false.
     */
    public boolean selected = false;

    /**
     * Case-insensitive match, so "Replenishment" and "REPLENISHMENT" both return true.
     * isReplenishment applies the same test to this item's own listType.
     */
    public static boolean isReplenishmentType(String listType) {
        return listType.equalsIgnoreCase("replenishment");
    }

    public boolean isReplenishment() {
        return listType.equalsIgnoreCase("replenishment");
    }

    /**
     * A null source returns false, while "w" or "W" returns true.
     */
    public boolean isWarehouseSource() {
        return replenishmentSource != null && replenishmentSource.equalsIgnoreCase("W");
    }

    public String toString() {
        return listId.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(listId);
        dest.writeValue(listName);
        dest.writeValue(listType);
        dest.writeValue(disabled);
        dest.writeValue(poRequired);
        dest.writeValue(replenishmentSource);
        dest.writeValue(approvalEmails);
        dest.writeValue(warehouseRequests);
        dest.writeValue(warehousePicked);
        dest.writeList(supplierCollections);
    }

    public int describeContents() {
        return 0;
    }

}
