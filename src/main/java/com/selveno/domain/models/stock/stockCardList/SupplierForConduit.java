/*
 * Describes one supplier attached to a stock list. It is mapped from JSON by field name and moved
 * through a Parcel as five strings. The getters replace null with an empty string, so callers can
 * compare or display the values without null checks.
 */
package com.selveno.domain.models.stock.stockCardList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SupplierForConduit implements Parcelable {
    public static final Creator<SupplierForConduit> CREATOR = new Creator<SupplierForConduit>() {


        public SupplierForConduit createFromParcel(Parcel in) {
            SupplierForConduit instance = new SupplierForConduit();
            // Field order here must mirror writeToParcel: conexiomAccount, supplier,
            // servicingBranch, deliveryOrPickup, shipTo. A null written for any field reads back
            // as null.
            instance.conexiomAccount = ((String) in.readValue(String.class.getClassLoader()));
            instance.supplier = ((String) in.readValue(String.class.getClassLoader()));
            instance.servicingBranch = ((String) in.readValue(String.class.getClassLoader()));
            instance.deliveryOrPickup = ((String) in.readValue(String.class.getClassLoader()));
            instance.shipTo = ((String) in.readValue(String.class.getClassLoader()));
            return instance;
        }

        public SupplierForConduit[] newArray(int size) {
            return (new SupplierForConduit[size]);
        }

    };
    @SerializedName("conexiom_account")
    private String conexiomAccount;

    @SerializedName("supplier")
    private String supplier;

    @SerializedName("servicing_branch")
    private String servicingBranch;

    /**
     * This field is parcelled with the others but has no getter, so only code inside this class
     * can reach it.
     */
    @SerializedName("delivery_or_pickup")
    private String deliveryOrPickup;

    @SerializedName("shipto")
    private String shipTo;

    /**
     * Returns "" when the JSON omitted the account or the parcel carried null. The other three
     * getters follow the same rule.
     */
    public String getConexiomAccount() {
        return conexiomAccount == null ? "" : conexiomAccount;
    }

    public String getServicingBranch() {
        return servicingBranch == null ? "" : servicingBranch;
    }

    public String getShipTo() {
        return shipTo == null ? "" : shipTo;
    }

    public String getSupplier() {
        return supplier == null ? "" : supplier;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(conexiomAccount);
        dest.writeValue(supplier);
        dest.writeValue(servicingBranch);
        dest.writeValue(deliveryOrPickup);
        dest.writeValue(shipTo);
    }

    public int describeContents() {
        return 0;
    }

}
