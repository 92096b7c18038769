/*
 * Wraps the supersession payload under the JSON key "data" and parcels it as a single value. data
 * starts as an empty SupersedesData, so an instance with no JSON data still exposes empty lists
 * and a default product. CREATOR replaces it with whatever readValue returns, which is null if
 * null was written.
 */
package com.selveno.domain.models.supersedes;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Supersedes implements Parcelable {
    public static final Parcelable.Creator<Supersedes> CREATOR = new Parcelable.Creator<Supersedes>() {


        @SuppressWarnings({
                "unchecked"
        })
        public Supersedes createFromParcel(Parcel in) {
            Supersedes instance = new Supersedes();
            instance.data = ((SupersedesData) in.readValue((SupersedesData.class.getClassLoader())));
            return instance;
        }

        public Supersedes[] newArray(int size) {
            return (new Supersedes[size]);
        }

    };
    @SerializedName("data")
    @Expose
    public SupersedesData data = new SupersedesData();

    public Supersedes() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(data);
    }

}
