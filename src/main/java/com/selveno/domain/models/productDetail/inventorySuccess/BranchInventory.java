/*
 * Models one branch's stock record for an item, filled by Gson from snake_case JSON keys and
 * passed between Android components as a Parcelable. Every field starts with a non-null default,
 * so a key missing from the JSON leaves an empty string or zero rather than null. The parcel
 * carries the first six fields only, written and read back in one fixed order.
 */
package com.selveno.domain.models.productDetail.inventorySuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BranchInventory implements Parcelable {

    @Expose
    @SerializedName("item_id")
    public String itemId = "";

    @Expose
    @SerializedName("branch_id")
    public String branchId = "";

    @Expose
    @SerializedName("qty_on_hand")
    public Integer qtyOnHand = 0;

    @Expose
    @SerializedName("qty_available")
    public Integer qtyAvailable = 0;

    @Expose
    @SerializedName("branch_name")
    public String branchName = "";

    @Expose
    @SerializedName("branch_distance")
    public Integer branchDistance = 0;
    /**
     * The branch's address line and its availability text; not written to the parcel.
     */
    @SerializedName("branch_details")
    @Expose
    public String branchDetails = "";
    @SerializedName("availability")
    @Expose
    public String availability = "";

    public BranchInventory() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. If one side is reordered
     * without the other, values land in the wrong fields or the casts fail, for example a String
     * cast to Integer.
     */
    protected BranchInventory(Parcel in) {
        itemId = (String) in.readValue(String.class.getClassLoader());
        branchId = (String) in.readValue(String.class.getClassLoader());
        qtyOnHand = (Integer) in.readValue(Integer.class.getClassLoader());
        qtyAvailable = (Integer) in.readValue(Integer.class.getClassLoader());
        branchName = (String) in.readValue(String.class.getClassLoader());
        branchDistance = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemId);
        dest.writeValue(branchId);
        dest.writeValue(qtyOnHand);
        dest.writeValue(qtyAvailable);
        dest.writeValue(branchName);
        dest.writeValue(branchDistance);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel, including when
     * DataInventory reads its branch list or its preferred branch.
     */
    public static final Creator<BranchInventory> CREATOR = new Creator<BranchInventory>() {
        @Override
        public BranchInventory createFromParcel(Parcel in) {
            return new BranchInventory(in);
        }

        @Override
        public BranchInventory[] newArray(int size) {
            return new BranchInventory[size];
        }
    };
}
