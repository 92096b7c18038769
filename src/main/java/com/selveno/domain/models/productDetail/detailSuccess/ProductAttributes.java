/*
 * Groups a product's physical and regulatory attributes (four dimension objects, country of origin
 * and two flags) as a Gson target nested in DataProductDetail and a Parcelable carried inside its
 * parcel. Each dimension defaults to a fresh object, so a response without that key still gives a
 * non-null value.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductAttributes implements Parcelable
{

    @SerializedName("length")
    @Expose
    public ProductLength length = new ProductLength();
    @SerializedName("width")
    @Expose
    public ProductWidth width = new ProductWidth();
    @SerializedName("weight")
    @Expose
    public ProductWeight weight = new ProductWeight();
    @SerializedName("height")
    @Expose
    public ProductHeight height = new ProductHeight();

    @SerializedName("country_of_origin")
    @Expose
    public String countryOfOrigin = "";
    /**
     * A key sent as JSON null leaves these Boolean fields null, and a parcel round trip then
     * returns null as well.
     */
    @SerializedName("has_hazardous_materials")
    @Expose
    public Boolean hasHazardousMaterials = false;

    @SerializedName("epa_cert_required")
    @Expose
    public Boolean epaCertRequired = false;

    public static final Creator<ProductAttributes> CREATOR = new Creator<ProductAttributes>() {
        @Override
        public ProductAttributes createFromParcel(Parcel in) {
            ProductAttributes instance = new ProductAttributes();
            // Each nested dimension was written with writeValue, which records its class name; the
            // matching class loader lets readValue find that class's CREATOR. Reading must follow
            // writeToParcel's order of length, width, weight and height, then the three scalars.
            instance.length = ((ProductLength) in.readValue((ProductLength.class.getClassLoader())));
            instance.width = ((ProductWidth) in.readValue((ProductWidth.class.getClassLoader())));
            instance.weight = ((ProductWeight) in.readValue((ProductWeight.class.getClassLoader())));
            instance.height = ((ProductHeight) in.readValue((ProductHeight.class.getClassLoader())));
            instance.countryOfOrigin = ((String) in.readValue((String.class.getClassLoader())));
            instance.hasHazardousMaterials = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.epaCertRequired = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            return instance;
        }

        public ProductAttributes[] newArray(int size) {
            return (new ProductAttributes[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(length);
        dest.writeValue(width);
        dest.writeValue(weight);
        dest.writeValue(height);
        dest.writeValue(countryOfOrigin);
        dest.writeValue(hasHazardousMaterials);
        dest.writeValue(epaCertRequired);
    }

}
