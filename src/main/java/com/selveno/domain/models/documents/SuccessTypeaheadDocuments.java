/*
 * Wraps the data array of a typeahead response as a list of DataTypeaheadDocs, which Gson parses
 * and which passes through a Parcel as one list.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SuccessTypeaheadDocuments implements Parcelable {
    @Expose
    @SerializedName("data")
    private List<DataTypeaheadDocs> data = new ArrayList<>();

    /**
     * Returns the list itself, so edits by the caller change this object.
     */
    public List<DataTypeaheadDocs> getData() {
        return data;
    }

    public static final Parcelable.Creator<SuccessTypeaheadDocuments> CREATOR = new Parcelable.Creator<SuccessTypeaheadDocuments>() {
        @Override
        public SuccessTypeaheadDocuments createFromParcel(Parcel in) {
            SuccessTypeaheadDocuments typeaheadResult = new SuccessTypeaheadDocuments();
            // readList appends into the empty list made by the field initializer; each entry is
            // rebuilt through DataTypeaheadDocs.CREATOR, so every selected flag comes back false.
            in.readList(typeaheadResult.data, DataTypeaheadDocs.class.getClassLoader());
            return typeaheadResult;
        }

        @Override
        public SuccessTypeaheadDocuments[] newArray(int size) {
            return new SuccessTypeaheadDocuments[size];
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
