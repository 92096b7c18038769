/*
 * Carries one typeahead suggestion, made of model number, description and brand, read by Gson and
 * passed as a Parcelable in that same field order.
 */
package com.selveno.domain.models.partsList.typeahead;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TypeaheadData implements Parcelable
{

    @SerializedName("model_num")
    @Expose
    public String modelNum;
    @SerializedName("model_description")
    @Expose
    public String modelDescription;
    @SerializedName("brand")
    @Expose
    public String brand;

    public static final Creator<TypeaheadData> CREATOR = new Creator<TypeaheadData>() {
        @Override
        public TypeaheadData createFromParcel(Parcel in) {
            TypeaheadData instance = new TypeaheadData();
            instance.modelNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.modelDescription = ((String) in.readValue((String.class.getClassLoader())));
            // writeValue accepts null and readValue returns it, so a suggestion with missing
            // fields survives the round trip with the same nulls.
            instance.brand = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public TypeaheadData[] newArray(int size) {
            return (new TypeaheadData[size]);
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
        dest.writeValue(brand);
    }

}
