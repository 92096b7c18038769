/*
 * Holds one model search hit (model number, description, family and brand), which Gson parses from
 * the matching snake_case keys and which is parcelled as four values in that order. Only modelNum
 * and modelDescription have accessors; modelFamily and brand are filled by Gson and carried
 * through the parcel, but no code in this class reads them back out.
 */
package com.selveno.domain.models.documents;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataSearchDocs implements Parcelable {
    @Expose
    @SerializedName("model_num")
    private String modelNum = "";
    @Expose
    @SerializedName("model_description")
    private String modelDescription = "";
    @Expose
    @SerializedName("model_family")
    private String modelFamily = "";
    @Expose
    @SerializedName("brand")
    private String brand = "";

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelNum() {
        return modelNum;
    }

    public void setModelDescription(String modelDescription) {
        // A null passed here reaches writeToParcel unchanged and comes back as null after
        // unparcelling, not as the empty default.
        this.modelDescription = modelDescription;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public static final Parcelable.Creator<DataSearchDocs> CREATOR = new Parcelable.Creator<DataSearchDocs>() {
        @Override
        public DataSearchDocs createFromParcel(Parcel in) {
            DataSearchDocs searchDocs = new DataSearchDocs();
            // The read order must match writeToParcel: modelNum, modelDescription, modelFamily,
            // brand.
            searchDocs.modelNum = (String) in.readValue(String.class.getClassLoader());
            searchDocs.modelDescription = (String) in.readValue(String.class.getClassLoader());
            searchDocs.modelFamily = (String) in.readValue(String.class.getClassLoader());
            searchDocs.brand = (String) in.readValue(String.class.getClassLoader());
            return searchDocs;
        }

        @Override
        public DataSearchDocs[] newArray(int size) {
            return new DataSearchDocs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(modelNum);
        dest.writeValue(modelDescription);
        dest.writeValue(modelFamily);
        dest.writeValue(brand);
    }
}
