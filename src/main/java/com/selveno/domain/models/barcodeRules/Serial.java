/*
 * Groups the serial-number rules by manufacturer family, one nested object each. All four are
 * parcelled as values in a fixed order: International Comfort Products, Rheem, Bosch, Carrier.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Serial implements Parcelable {

    @SerializedName("international_comfort_products")
    @Expose
    public InternationalComfortProducts internationalComfortProducts;
    @SerializedName("rheem_manufacturing")
    @Expose
    public RheemManufacturing rheemManufacturing;
    @SerializedName("bosch")
    @Expose
    public Bosch bosch;
    /**
     * The annotation order differs from the fields above but has no effect; the JSON key is
     * "carrier".
     */
    @Expose
    @SerializedName("carrier")
    public Carrier carrier;
    public final static Parcelable.Creator<Serial> CREATOR = new Creator<Serial>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Serial createFromParcel(Parcel in) {
            Serial instance = new Serial();
            // Each nested object is read with its own class's loader, so readValue can resolve the
            // class it recorded when writing. A field written as null is read back as null.
            instance.internationalComfortProducts = ((InternationalComfortProducts) in.readValue((InternationalComfortProducts.class.getClassLoader())));
            instance.rheemManufacturing = ((RheemManufacturing) in.readValue((RheemManufacturing.class.getClassLoader())));
            instance.bosch = ((Bosch) in.readValue((Bosch.class.getClassLoader())));
            instance.carrier = ((Carrier) in.readValue(Carrier.class.getClassLoader()));
            return instance;
        }

        public Serial[] newArray(int size) {
            return (new Serial[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(internationalComfortProducts);
        dest.writeValue(rheemManufacturing);
        dest.writeValue(bosch);
        dest.writeValue(carrier);
    }

    public int describeContents() {
        return 0;
    }
}
