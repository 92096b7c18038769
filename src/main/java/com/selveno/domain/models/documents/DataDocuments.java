/*
 * Holds one document entry that Gson parses from the document_title, document_name, document_url
 * and document_model_family keys, and carries it across Android parcels. writeToParcel and CREATOR
 * must keep the same four-value order (title, name, url, modelFamily), because a Parcel is read
 * back by position.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataDocuments implements Parcelable {
    @Expose
    @SerializedName("document_title")
    private String title = "";
    @Expose
    @SerializedName("document_name")
    private String name = "";
    @Expose
    @SerializedName("document_url")
    private String url = "";
    @Expose
    @SerializedName("document_model_family")
    private String modelFamily = "";

    public String getModelFamily() {
        return modelFamily;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public static final Parcelable.Creator<DataDocuments> CREATOR = new Parcelable.Creator<DataDocuments>() {
        @Override
        public DataDocuments createFromParcel(Parcel in) {
            // Starts from a fresh instance and then overwrites each default; a null written by
            // writeValue comes back as null, not as the empty default.
            DataDocuments dataDocuments = new DataDocuments();
            dataDocuments.title = (String) in.readValue(String.class.getClassLoader());
            dataDocuments.name = (String) in.readValue(String.class.getClassLoader());
            dataDocuments.url = (String) in.readValue(String.class.getClassLoader());
            dataDocuments.modelFamily = (String) in.readValue(String.class.getClassLoader());
            return dataDocuments;
        }

        @Override
        public DataDocuments[] newArray(int size) {
            return new DataDocuments[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(title);
        dest.writeValue(name);
        dest.writeValue(url);
        dest.writeValue(modelFamily);
    }
}
