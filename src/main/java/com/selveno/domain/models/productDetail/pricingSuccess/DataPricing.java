/*
 * Models the price record for one item at one branch and customer account, as Gson reads it, with
 * a free-text errors value alongside the prices. Equality and hashing rest on itemId alone, so a
 * HashSet or HashMap keeps one record per item, and contains or indexOf match on the item. The
 * parcel carries every field, errors included, in a fixed order that the Parcel constructor
 * repeats.
 */
package com.selveno.domain.models.productDetail.pricingSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class DataPricing implements Parcelable {

    @Expose
    @SerializedName("customer_account_num")
    public Long customerAccountNum = (long) 0;

    @Expose
    @SerializedName("branch_id")
    public String branchId = "";

    @Expose
    @SerializedName("item_id")
    public String itemId = "";

    @Expose
    @SerializedName("net_price")
    public Float netPrice = 0.f;

    @Expose
    @SerializedName("list_price")
    public Float listPrice = 0.f;

    @Expose
    @SerializedName("price")
    public Float price = 0.f;

    @Expose
    @SerializedName("discount_multiplier")
    public Float discountMultiplier = 0.f;

    @Expose
    @SerializedName("replace_cost")
    public  Float replaceCost = 0.f;

    @Expose
    @SerializedName("trade_price")
    public Float tradePrice = 0.f;

    @Expose
    @SerializedName("errors")
    public String errors;

    @Expose
    @SerializedName("is_hidden")
    public boolean isHidden = false;

    /**
     * Returns true for null, empty or whitespace-only errors. For example "  " trims to "" and
     * counts as error free, while any text left after trimming gives false.
     */
    public boolean isErrorFree() {
        return this.errors == null || this.errors.trim().isEmpty();
    }

    public DataPricing() {
    }

    /**
     * Two DataPricing objects are equal when their itemId values match, even if branch, account or
     * prices differ. hashCode is overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataPricing) {
            DataPricing item = (DataPricing) obj;
            return Objects.equals(item.itemId, this.itemId);
        }
        // For null or any other type this defers to Object.equals, which compares identity and so
        // returns false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null itemId, consistent with equals, which treats two
        // null itemIds as equal.
        return Objects.hashCode(this.itemId);
    }

    protected DataPricing(Parcel in) {
        customerAccountNum = (Long) in.readValue(Long.class.getClassLoader());
        branchId = (String) in.readValue(String.class.getClassLoader());
        itemId = (String) in.readValue(String.class.getClassLoader());
        netPrice = (Float) in.readValue(Float.class.getClassLoader());
        listPrice = (Float) in.readValue(Float.class.getClassLoader());
        price = (Float) in.readValue(Float.class.getClassLoader());
        discountMultiplier = (Float) in.readValue(Float.class.getClassLoader());
        replaceCost = (Float) in.readValue(Float.class.getClassLoader());
        tradePrice = (Float) in.readValue(Float.class.getClassLoader());
        errors = (String) in.readValue(String.class.getClassLoader());
        // isHidden was written as a boxed Boolean and is unboxed here into the primitive field.
        isHidden = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(customerAccountNum);
        dest.writeValue(branchId);
        dest.writeValue(itemId);
        dest.writeValue(netPrice);
        dest.writeValue(listPrice);
        dest.writeValue(price);
        dest.writeValue(discountMultiplier);
        dest.writeValue(replaceCost);
       dest.writeValue(tradePrice);
       dest.writeValue(errors);
        dest.writeValue(isHidden);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataPricing> CREATOR = new Creator<DataPricing>() {
        @Override
        public DataPricing createFromParcel(Parcel in) {
            return new DataPricing(in);
        }

        @Override
        public DataPricing[] newArray(int size) {
            return new DataPricing[size];
        }
    };

}
