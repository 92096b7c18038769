/*
 * Models one item's inventory summary as Gson reads it: nearby and total quantities, the
 * per-branch records and the preferred branch. It nests BranchInventory both as a list and as a
 * single object, and both are restored from the parcel through BranchInventory's own CREATOR. The
 * write and read order must stay in step field for field, including the position of the list among
 * the single values.
 */
package com.selveno.domain.models.productDetail.inventorySuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataInventory implements Parcelable {

    @Expose
    @SerializedName("item_id")
    public String itemId = "";

    @Expose
    @SerializedName("nearby_qty_on_hand")
    public Integer nearbyQtyOnHand = 0;

    @Expose
    @SerializedName("nearby_qty_available")
    public Integer nearbyQtyAvailable = 0;

    @Expose
    @SerializedName("branch")
    public List<BranchInventory> branches = new ArrayList<>();

    @Expose
    @SerializedName("total_qty_on_hand")
    public Integer totalQtyOnHand = 0;

    /**
     * Unlike the other quantities this starts at -1, so an object whose JSON lacked the key keeps
     * a value distinct from a reported zero.
     */
    @Expose
    @SerializedName("total_qty_available")
    public Integer totalQtyAvailable = -1;

    @Expose
    @SerializedName("preferred_branch")
    public BranchInventory preferredBranch = new BranchInventory();

    @Expose
    @SerializedName("is_realtime")
    public boolean isRealtime = true;

    @Expose
    @SerializedName("is_hidden")
    public Boolean isHidden = false;
    /**
     * The availability summary text; not written to the parcel.
     */
    @SerializedName("summary")
    @Expose
    public String summary = "";

    public DataInventory() {
    }

    protected DataInventory(Parcel in) {
        itemId = (String) in.readValue(String.class.getClassLoader());
        nearbyQtyOnHand = (Integer) in.readValue(Integer.class.getClassLoader());
        nearbyQtyAvailable = (Integer) in.readValue(Integer.class.getClassLoader());
        // readList appends into the list the field initializer already created, so the branches
        // come back in their written order in that same instance.
        in.readList(branches, BranchInventory.class.getClassLoader());
        totalQtyOnHand = (Integer) in.readValue(Integer.class.getClassLoader());
        totalQtyAvailable = (Integer) in.readValue(Integer.class.getClassLoader());
        // writeValue stored the whole BranchInventory, so this restores a separate copy of the
        // preferred branch rather than a reference to an entry in branches.
        preferredBranch = (BranchInventory) in.readValue(BranchInventory.class.getClassLoader());
        // The Boolean read back is unboxed into the primitive field; writeToParcel boxes
        // isRealtime, so a value is present for a parcel this class wrote.
        isRealtime = (Boolean) in.readValue(Boolean.class.getClassLoader());
        isHidden = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(itemId);
        dest.writeValue(nearbyQtyOnHand);
        dest.writeValue(nearbyQtyAvailable);
        dest.writeList(branches);
        dest.writeValue(totalQtyOnHand);
        dest.writeValue(totalQtyAvailable);
        dest.writeValue(preferredBranch);
        dest.writeValue(isRealtime);
        dest.writeValue(isHidden);
    }

    public static final Creator<DataInventory> CREATOR = new Creator<DataInventory>() {
        @Override
        public DataInventory createFromParcel(Parcel in) {
            return new DataInventory(in);
        }

        @Override
        public DataInventory[] newArray(int size) {
            return new DataInventory[size];
        }
    };
}
