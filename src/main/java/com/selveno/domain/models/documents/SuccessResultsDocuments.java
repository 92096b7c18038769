/*
 * Wraps the data object of a documents response so Gson can parse the outer object and the result
 * can be passed through a Parcel.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SuccessResultsDocuments implements Parcelable {
    @Expose
    @SerializedName("data")
    private DataDocumentsWithMetaData data = new DataDocumentsWithMetaData();

    public DataDocumentsWithMetaData getData() {
        return data;
    }

    public static final Parcelable.Creator<SuccessResultsDocuments> CREATOR = new Parcelable.Creator<SuccessResultsDocuments>() {
        @Override
        public SuccessResultsDocuments createFromParcel(Parcel in) {
            SuccessResultsDocuments gasResult = new SuccessResultsDocuments();
            // readValue rebuilds the nested object through its own CREATOR, using the class loader
            // passed here to find it; a null written by writeValue yields a null data.
            gasResult.data = (DataDocumentsWithMetaData) in.readValue(DataDocumentsWithMetaData.class.getClassLoader());
            return gasResult;
        }

        @Override
        public SuccessResultsDocuments[] newArray(int size) {
            return new SuccessResultsDocuments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }
}
