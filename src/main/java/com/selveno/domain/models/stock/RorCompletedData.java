/*
 * Holds one completed stock order record from JSON, with its nested status object and list of item
 * lines, and parcels it. Ten strings are written first, then the status as a nested Parcelable,
 * then the items as a typed list. The Parcel constructor reads them back in the same order. The
 * items list uses RorCompletedItem.CREATOR, so each item's own parcel layout must stay in step
 * with it.
 */
package com.selveno.domain.models.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RorCompletedData implements Parcelable {

    @Expose
    @SerializedName("supplier_ror_id")
    public String supplierRorId;

    @Expose
    @SerializedName("supplier")
    public String supplier;

    @Expose
    @SerializedName("supplier_type")
    public String supplierType;

    @Expose
    @SerializedName("create_date")
    public String createDate;

    @Expose
    @SerializedName("special_instructions")
    public String specialInstructions;

    @Expose
    @SerializedName("shipment_method")
    public String shipmentMethod;

    @Expose
    @SerializedName("create_by_user_username")
    public String createByUserUsername;

    @Expose
    @SerializedName("create_by_user_email")
    public String createByUserEmail;

    @Expose
    @SerializedName("ror_status_change_on")
    public String rorStatusChangeOn;

    @Expose
    @SerializedName("location_id")
    public String locationId;

    @Expose
    @SerializedName("statuses")
    public RorOrderStatus statuses;

    /**
     * Item lines of the order; may be null when the JSON has no "items" key, and that null
     * survives parcelling.
     */
    @Expose
    @SerializedName("items")
    public ArrayList<RorCompletedItem> items;

    /**
     * Used only by CREATOR; reads each field in exactly the order writeToParcel wrote it.
     */
    protected RorCompletedData(Parcel in) {
        supplierRorId = in.readString();
        supplier = in.readString();
        supplierType = in.readString();
        createDate = in.readString();
        specialInstructions = in.readString();
        shipmentMethod = in.readString();
        createByUserUsername = in.readString();
        createByUserEmail = in.readString();
        rorStatusChangeOn = in.readString();
        locationId = in.readString();
        // Reads the class name stored by writeParcelable and builds the status with its CREATOR; a
        // null status comes back as null.
        statuses = in.readParcelable(RorOrderStatus.class.getClassLoader());
        // createTypedArrayList reads the count written by writeTypedList and builds each element
        // through RorCompletedItem.CREATOR without per-element class names; a count of -1 yields a
        // null list.
        items = in.createTypedArrayList(RorCompletedItem.CREATOR);
    }

    public static final Creator<RorCompletedData> CREATOR = new Creator<RorCompletedData>() {
        @Override
        public RorCompletedData createFromParcel(Parcel in) {
            return new RorCompletedData(in);
        }

        @Override
        public RorCompletedData[] newArray(int size) {
            return new RorCompletedData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(supplierRorId);
        parcel.writeString(supplier);
        parcel.writeString(supplierType);
        parcel.writeString(createDate);
        parcel.writeString(specialInstructions);
        parcel.writeString(shipmentMethod);
        parcel.writeString(createByUserUsername);
        parcel.writeString(createByUserEmail);
        parcel.writeString(rorStatusChangeOn);
        parcel.writeString(locationId);
        parcel.writeParcelable(statuses, i);
        // writeTypedList writes the size and then each item's own writeToParcel output, or -1 when
        // items is null; it stores no class names, so the reader must know the element type.
        parcel.writeTypedList(items);
    }
}
