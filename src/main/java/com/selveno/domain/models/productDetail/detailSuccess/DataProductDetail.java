/*
 * Holds the product detail payload: identifiers, descriptions, nested ProductAttributes,
 * capability flags, call-outs, bundle items and a free-form specs value, filled by Gson and passed
 * as a Parcelable. Several getters guard fields that may be null, returning false or an empty list
 * instead. getProductNumber picks between mpn and productNum by the configured brand, and
 * getSpecMap turns the raw specs into an ordered key-value map. Only part of the fields go into
 * the parcel: specs, hasAhriCertifications, prop65 and every field from serialNumber down are left
 * out, so a copy rebuilt from a parcel holds their defaults.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import items.DetailItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.domain.Brand2;
import app.config.AppConfig;

public class DataProductDetail implements Parcelable
{

    @SerializedName("specs")
    @Expose
    public Object specs = null;
    @SerializedName("product_num")
    @Expose
    public String productNum = "";
    @SerializedName("product_name")
    @Expose
    public String productName = "";
    @SerializedName("brand_name")
    @Expose
    public String brandName = "";
    @SerializedName("mpn")
    @Expose
    public String mpn = "";
    @SerializedName("item_id")
    @Expose
    public String itemId = "";
    @SerializedName("product_id")
    @Expose
    public String productId = "";
    @SerializedName("long_description")
    @Expose
    public String longDescription = "";
    @SerializedName("short_description")
    @Expose
    public String shortDescription = "";
    @SerializedName("attributes")
    @Expose
    public ProductAttributes attributes = new ProductAttributes();
    @SerializedName("image_url")
    @Expose
    public String imageUrl = "";
    @SerializedName("has_supersedes")
    @Expose
    public boolean hasSupersedes = false;
    @SerializedName("has_documents")
    @Expose
    public boolean hasDocuments = false;
    @SerializedName("has_specs")
    @Expose
    public boolean hasSpecs = false;
    @SerializedName("has_ahri_certifications")
    @Expose
    public Boolean hasAhriCertifications = false;
    @SerializedName("has_parts_list")
    @Expose
    public boolean hasPartsList = false;
    @SerializedName("prop_65")
    @Expose
    public String prop65 = "";


    public List<DetailItem> getBundleProductId() {
        // The empty list returned for a null field is not stored, so adding to it leaves this
        // object unchanged.
        return bundleProductId == null ? new ArrayList<>() : bundleProductId;
    }

    @SerializedName("bundle_product_id")
    @Expose
    private List<DetailItem> bundleProductId;

    public List<Callouts> getCallOuts() {
        return callOuts;
    }

    @SerializedName("call_outs")
    @Expose
    private List<Callouts> callOuts = new ArrayList<>();

    public String getProductNumber(){
        // When AppConfig.brand equals Brand2.ECM's string form ignoring case, a product with mpn
        // "X1" and productNum "P9" reports "X1"; under any other brand it reports "P9".
        return  AppConfig.brand.equalsIgnoreCase(Brand2.ECM.toString()) ? this.mpn : this.productNum;
    }


    @SerializedName("reference_only")
    @Expose
    private Boolean referenceOnly = false;

    @SerializedName("online_only")
    @Expose
    private Boolean onlineOnly = false;

    /**
     * Fulfilment and display flags of the product page; not written to the parcel.
     */
    @SerializedName("serial_number")
    @Expose
    public String serialNumber = "";
    @SerializedName("has_delivery")
    @Expose
    public boolean hasDelivery = false;
    @SerializedName("has_pickup")
    @Expose
    public boolean hasPickup = false;
    @SerializedName("has_shipping")
    @Expose
    public boolean hasShipping = false;
    @SerializedName("has_financing")
    @Expose
    public boolean hasFinancing = false;
    @SerializedName("show_equipment_search")
    @Expose
    public boolean showEquipmentSearch = false;
    @SerializedName("unavailable")
    @Expose
    private Boolean unavailable = false;
    @SerializedName("hide_pricing")
    @Expose
    private Boolean hidePricing = false;

    public boolean isUnavailable() {
        // A null from the response counts as false, the same rule the other flag getters follow.
        return unavailable != null && unavailable;
    }

    public boolean isHidePricing() {
        return hidePricing != null && hidePricing;
    }

    public Boolean getOnlineOnly() {
        return onlineOnly != null ? onlineOnly : false;
    }

    public Boolean getReferenceOnly() {
        return referenceOnly != null ? referenceOnly : false;
    }

    /**
     * specs must be a list whose elements are string maps; their entries are copied in list order
     * into one LinkedHashMap, so a key repeated in a later map replaces the earlier value but
     * keeps its first position. Example: [{"A":"1"},{"B":"2","A":"3"}] gives A=3, B=2. A null
     * specs, as after a parcel round trip, gives an empty map.
     */
    public LinkedHashMap<String, String> getSpecMap() {
        LinkedHashMap<String, String> specMap = new LinkedHashMap<>();

        if(specs != null) {
            ArrayList values = ((ArrayList) specs);
            for (int i = 0; i < values.size(); i++) {
                // Each value is fetched from the map again by its key rather than taken from the
                // entry, which yields the same value.
                for (Map.Entry<String, String> LinkedTreeMap : ((LinkedTreeMap<String, String>) values.get(i)).entrySet()) {
                    String key = LinkedTreeMap.getKey();
                    String value = ((LinkedTreeMap<String, String>) values.get(i)).get(key);
                    specMap.put(key, value);
                }
            }
        }

        return specMap;
    }

    public static final Creator<DataProductDetail> CREATOR = new Creator<DataProductDetail>() {
        @Override
        public DataProductDetail createFromParcel(Parcel in) {
            DataProductDetail instance = new DataProductDetail();
            instance.productNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.productName = ((String) in.readValue((String.class.getClassLoader())));
            instance.brandName = ((String) in.readValue((String.class.getClassLoader())));
            instance.mpn = ((String) in.readValue((String.class.getClassLoader())));
            instance.itemId = ((String) in.readValue((String.class.getClassLoader())));
            instance.productId = ((String) in.readValue((String.class.getClassLoader())));
            instance.longDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.shortDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.attributes = ((ProductAttributes) in.readValue((ProductAttributes.class.getClassLoader())));
            instance.imageUrl = ((String) in.readValue((String.class.getClassLoader())));
            // The primitive flags were boxed by writeValue and are unboxed on assignment here.
            instance.hasSupersedes = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.hasDocuments = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.hasSpecs = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.hasPartsList = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.referenceOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.onlineOnly = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            // callOuts starts as an empty list, so readList can fill it directly.
            in.readList(instance.callOuts, (Callouts.class.getClassLoader()));
            // the bundle list starts out null, so give readList a list to fill
            instance.bundleProductId = new ArrayList<>();
            in.readList(instance.bundleProductId, (DetailItem.class.getClassLoader()));
            return instance;
        }

        public DataProductDetail[] newArray(int size) {
            return (new DataProductDetail[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(productNum);
        dest.writeValue(productName);
        dest.writeValue(brandName);
        dest.writeValue(mpn);
        dest.writeValue(itemId);
        dest.writeValue(productId);
        dest.writeValue(longDescription);
        dest.writeValue(shortDescription);
        dest.writeValue(attributes);
        dest.writeValue(imageUrl);
        dest.writeValue(hasSupersedes);
        dest.writeValue(hasDocuments);
        dest.writeValue(hasSpecs);
        dest.writeValue(hasPartsList);
        dest.writeValue(referenceOnly);
        dest.writeValue(onlineOnly);
        dest.writeList(callOuts);
        // A null bundle list is written as a negative length and reads back as the empty list
        // createFromParcel supplies.
        dest.writeList(bundleProductId);
    }

}
