/*
 * Wraps a product search response: the matching DataProductSearch items, the reported match count,
 * included flags and a corrected query. Only items and numFound travel through the parcel, written
 * and read in that order, so included and autoCorrectQuery come back null after a round trip.
 * IncludedInfo holds the flags and count read from the "included" object.
 */
package com.selveno.domain.models.productSearch.productSearchSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class SuccessResultsProductSearch implements Parcelable {
    @Expose
    @SerializedName("data")
    private LinkedList<DataProductSearch> items = new LinkedList<>();

    @Expose
    @SerializedName("numFound")
    private int numFound;

    @Expose
    @SerializedName("included")
    public IncludedInfo included;

    /**
     * Has no Expose annotation, so a Gson instance set to exclude fields without Expose skips it,
     * while a default Gson instance reads it.
     */
    @SerializedName("auto_correct_query")
    public String autoCorrectQuery;

    public List<DataProductSearch> getItems() {
        return items;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes through the caller's
     * reference show up here.
     */
    public void setItems(LinkedList<DataProductSearch> items) {
        this.items = items;
    }

    public void setNumFound(int numFound) {
        this.numFound = numFound;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.items);
        // Written after the list, so the Parcel constructor must read the list first and then this
        // int.
        dest.writeInt(this.numFound);
    }

    public SuccessResultsProductSearch() {
    }

    protected SuccessResultsProductSearch(Parcel in) {
        // A fresh LinkedList replaces the initializer's list before readList appends the parceled
        // items, in written order.
        this.items = new LinkedList<>();
        in.readList(this.items, DataProductSearch.class.getClassLoader());
        this.numFound = in.readInt();
    }

    public static final Parcelable.Creator<SuccessResultsProductSearch> CREATOR = new Parcelable.Creator<SuccessResultsProductSearch>() {
        @Override
        public SuccessResultsProductSearch createFromParcel(Parcel source) {
            return new SuccessResultsProductSearch(source);
        }

        @Override
        public SuccessResultsProductSearch[] newArray(int size) {
            return new SuccessResultsProductSearch[size];
        }
    };

    /**
     * A non-static inner class. Its primitive fields are false or 0 whenever the matching keys are
     * absent.
     */
    public class IncludedInfo {
        @Expose
        @SerializedName("has_parts_list")
        public boolean hasPartsList;

        @Expose
        @SerializedName("has_documents")
        public boolean hasDocuments;

        @Expose
        @SerializedName("has_alternatives")
        public boolean hasAlternatives;

        @Expose
        @SerializedName("has_supersedes")
        public boolean hasSupersedes;

        @Expose
        @SerializedName("is_serial_number")
        public boolean isSerialNumber;

        @Expose
        @SerializedName("count")
        public int count;
    }

}
