/*
 * Wraps the data array of a search response as a list of DataSearchDocs, for Gson parsing and for
 * passing through a Parcel as a single list.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuccessSearchDocuments implements Parcelable {
    @Expose
    @SerializedName("data")
    private List<DataSearchDocs> data = new ArrayList<>();

    /**
     * Returns the list itself, not a copy.
     */
    public List<DataSearchDocs> getData() {
        return data;
    }

    public static final Parcelable.Creator<SuccessSearchDocuments> CREATOR = new Parcelable.Creator<SuccessSearchDocuments>() {
        @Override
        public SuccessSearchDocuments createFromParcel(Parcel in) {
            SuccessSearchDocuments searchResult = new SuccessSearchDocuments();
            // readList appends to the existing list, so this relies on the fresh instance's empty
            // list; each element is rebuilt through DataSearchDocs.CREATOR.
            in.readList(searchResult.data, DataSearchDocs.class.getClassLoader());
            return searchResult;
        }

        @Override
        public SuccessSearchDocuments[] newArray(int size) {
            return new SuccessSearchDocuments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
    }
}
