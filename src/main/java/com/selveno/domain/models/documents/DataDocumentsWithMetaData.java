/*
 * Wraps a list of DataDocuments with a has_parts_list flag as Gson reads them from a response.
 * Both cross a Parcel as the list followed by the flag.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DataDocumentsWithMetaData implements Parcelable {
    @Expose
    @SerializedName("documents")
    public List<DataDocuments> documents = new ArrayList<>();
    @Expose
    @SerializedName("has_parts_list")
    public Boolean hasPartsList = false;

    public List<DataDocuments> getDocuments() {
        // Returns the list itself, so changes a caller makes show up in this object and in the
        // next writeToParcel.
        return documents;
    }

    public static final Parcelable.Creator<DataDocumentsWithMetaData> CREATOR = new Parcelable.Creator<DataDocumentsWithMetaData>() {
        @Override
        public DataDocumentsWithMetaData createFromParcel(Parcel in) {
            DataDocumentsWithMetaData resultData = new DataDocumentsWithMetaData();
            // readList appends to the list it is given, so this relies on the fresh instance's
            // field initializer having created it empty.
            in.readList(resultData.documents, DataDocuments.class.getClassLoader());
            resultData.hasPartsList = (Boolean) in.readValue(String.class.getClassLoader());
            return resultData;
        }

        @Override
        public DataDocumentsWithMetaData[] newArray(int size) {
            return new DataDocumentsWithMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(documents);
        dest.writeValue(hasPartsList);
    }
}
