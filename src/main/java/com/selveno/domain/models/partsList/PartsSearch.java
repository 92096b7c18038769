/*
 * Holds the list of PartsData found under the response's "data" key, as a Gson target and a
 * Parcelable that writes the whole list with writeList.
 */
package com.selveno.domain.models.partsList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PartsSearch implements Parcelable
{

    @SerializedName("data")
    @Expose
    public List<PartsData> data = new ArrayList<>();

    public static final Creator<PartsSearch> CREATOR = new Creator<PartsSearch>() {
        @Override
        public PartsSearch createFromParcel(Parcel in) {
            PartsSearch instance = new PartsSearch();
            // readList appends to the empty list the new instance already has; each element is
            // rebuilt through the PartsData class loader.
            in.readList(instance.data, (PartsData.class.getClassLoader()));
            return instance;
        }

        public PartsSearch[] newArray(int size) {
            return (new PartsSearch[size]);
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
