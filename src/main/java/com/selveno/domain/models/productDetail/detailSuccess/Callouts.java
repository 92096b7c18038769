/*
 * Holds one call-out label, a name and a color string, from the product detail response; the
 * fields are package-private and read through getters, and the parcel stores name then color.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Callouts implements Parcelable
{
    @SerializedName("name")
    @Expose
    String name;

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    @SerializedName("color")
    @Expose
    String color;

    public static final Creator<Callouts> CREATOR = new Creator<Callouts>()
    {
        @Override
        public Callouts createFromParcel(Parcel in) {
            Callouts instance = new Callouts();
            instance.name = ((String) in.readValue((String.class.getClassLoader())));
            // Read in the order writeToParcel writes them; swapping the two lines would put the
            // color into name and the name into color.
            instance.color = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Callouts[] newArray(int size) {
            return (new Callouts[size]);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeValue(color);
    }


}
