/*
 * Models one product returned by a search, read by Gson from snake_case keys into private fields
 * and exposed mostly through getters. Several getters shape raw values for display: the display id
 * depends on the configured brand, the product type is never null, and the supersedes flag treats
 * null as false. The Parcel constructor must read values in the same order writeToParcel writes
 * them, with the callouts list last.
 */
package com.selveno.domain.models.productSearch.productSearchSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.productDetail.detailSuccess.Callouts;

import java.util.ArrayList;
import java.util.List;

import app.domain.Brand2;

public class DataProductSearch implements Parcelable {

    @SuppressWarnings("unused")
    @Expose
    @SerializedName("inventory")
    private Integer inventory = 0;

    @Expose
    @SerializedName("item_id")
    private String itemId = "";

    @Expose
    @SerializedName("product_id")
    private String productId = "";

    @Expose
    @SerializedName("title")
    private String title = "";

    @Expose
    @SerializedName("has_supersedes")
    private Boolean hasSupersedes = false;

    @Expose
    @SerializedName("image_url")
    private String imageUrl = "";

    @Expose
    @SerializedName("product_num")
    private String productNum = "";

    /**
     * Left null by default; read it through getProductType, which substitutes an empty string.
     */
    @Expose
    @SerializedName("product_type")
    private String productType;

    @Expose
    @SerializedName("mpn")
    private String mpn = "";

    /**
     * Unlike most string fields it has no default, so getBrandName returns null when the search
     * omits the key.
     */
    @Expose
    @SerializedName("brand_name")
    private String brandName;

    @Expose
    @SerializedName("call_outs")
    private List<Callouts> callOuts = new ArrayList<>();

    @Expose
    @SerializedName("reference_only")
    private Boolean referenceOnly = false;

    @Expose
    @SerializedName("online_only")
    private Boolean onlineOnly = false;

    /**
     * The stock quantity the search returned, null when unknown.
     */
    public Integer getInventory() {
        return inventory;
    }

    /**
     * The stock state the search reports for the product and its display text; not written to
     * the parcel.
     */
    @Expose
    @SerializedName("stock_status")
    private String stockStatus;

    @Expose
    @SerializedName("stock_message")
    private String stockMessage;

    public String getStockStatus() {
        return stockStatus;
    }

    public String getStockMessage() {
        return stockMessage;
    }

    public boolean isBundle() {
        // Compares through getProductType, so a missing type yields "" and false. The match
        // ignores case, so "Bundle" and "BUNDLE" also count.
        return getProductType().equalsIgnoreCase("bundle");
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMpn(String mpn) {
        this.mpn = mpn;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductNum(String productNum) {
        this.productNum = productNum;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public DataProductSearch() {
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * Reads twelve single values and then the callouts list, in exactly writeToParcel's order. The
     * list is appended to the one the field initializer created.
     */
    protected DataProductSearch(Parcel in) {
        inventory = (Integer) in.readValue(Integer.class.getClassLoader());
        itemId = (String) in.readValue(String.class.getClassLoader());
        productId = (String) in.readValue(String.class.getClassLoader());
        title = (String) in.readValue(String.class.getClassLoader());
        hasSupersedes = (Boolean) in.readValue(Boolean.class.getClassLoader());
        imageUrl = (String) in.readValue(String.class.getClassLoader());
        productNum = (String) in.readValue(String.class.getClassLoader());
        productType = (String) in.readValue(String.class.getClassLoader());
        mpn = (String) in.readValue(String.class.getClassLoader());
        brandName = (String) in.readValue(String.class.getClassLoader());
        referenceOnly = (Boolean) in.readValue(Boolean.class.getClassLoader());
        onlineOnly = (Boolean) in.readValue(Boolean.class.getClassLoader());

        in.readList(callOuts, Callouts.class.getClassLoader());
    }

    public List<Callouts> getCallOuts() {
        return callOuts;
    }

    public String getDisplayId() {
        // For the ECM brand the mpn value is shown. Otherwise productNum is used, falling back to
        // itemId when productNum is empty. For example, with another brand, productNum "" and
        // itemId "42" give "42".
        return app.config.AppConfig.brand.equalsIgnoreCase(Brand2.ECM.toString()) ? mpn :
                productNum.isEmpty() ? itemId : productNum;
    }

    public Boolean getHasSupersedes() {
        // Returns false both for false and for null, since the field is a boxed Boolean that JSON
        // or a parcel can leave null.
        return hasSupersedes != null && hasSupersedes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isOnlineOnly() {
        // Unboxes the Boolean field, so it relies on the field being non-null; the initializer
        // supplies false when the JSON omits the key.
        return onlineOnly;
    }

    public boolean isReferenceOnly() {
        return referenceOnly;
    }

    @Override
    public String toString() {
        // Returns productNum alone, so converting this object to a string yields just the product
        // number, which may be empty.
        return this.productNum;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMpn() {
        return mpn;
    }

    public String getProductId() {
        return productId;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(inventory);
        dest.writeValue(itemId);
        dest.writeValue(productId);
        dest.writeValue(title);
        dest.writeValue(hasSupersedes);
        dest.writeValue(imageUrl);
        dest.writeValue(productNum);
        dest.writeValue(productType);
        dest.writeValue(mpn);
        dest.writeValue(brandName);
        dest.writeValue(referenceOnly);
        dest.writeValue(onlineOnly);

        dest.writeList(callOuts);
    }

    public String getProductNum() {
        return productNum;
    }

    public String getProductType() {
        // Maps a null product type to an empty string so callers such as isBundle can compare it
        // directly.
        return productType == null ? "" : productType;
    }

    public String getTitle() {
        return title;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DataProductSearch> CREATOR = new Parcelable.Creator<DataProductSearch>() {
        public DataProductSearch createFromParcel(Parcel in) {
            return new DataProductSearch(in);
        }

        public DataProductSearch[] newArray(int size) {
            return new DataProductSearch[size];
        }
    };
}
