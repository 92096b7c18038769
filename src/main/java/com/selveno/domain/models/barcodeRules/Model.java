/*
 * Groups three nested rule sets found under the JSON keys international_comfort_products, carrier
 * and rheem_manufacturing. Any of them is null when its key is absent. writeToParcel stores them
 * with writeValue in that order. CREATOR reads them back in the same order, using each class's
 * loader so readValue can rebuild the object or return null.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Model implements Parcelable {

    @Expose
    @SerializedName("international_comfort_products")
    public InternationalComfortProducts internationalComfortProducts;

    @Expose
    @SerializedName("carrier")
    public Carrier carrier;

    @Expose
    @SerializedName("rheem_manufacturing")
    public RheemManufacturing rheemManufacturing;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(internationalComfortProducts);
        dest.writeValue(carrier);
        dest.writeValue(rheemManufacturing);
    }

    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @SuppressWarnings({
                "unchecked"
        })
        public Model createFromParcel(Parcel in) {
            // Built with the implicit no-argument constructor, and each field is set straight from
            // the parcel.
            Model instance = new Model();
            instance.internationalComfortProducts = (InternationalComfortProducts) in.readValue((InternationalComfortProducts.class.getClassLoader()));
            instance.carrier = (Carrier) in.readValue((Carrier.class.getClassLoader()));
            instance.rheemManufacturing = (RheemManufacturing) in.readValue((RheemManufacturing.class.getClassLoader()));
            return instance;
        }

        public Model[] newArray(int size) {
            return (new Model[size]);
        }
    };
}
