/*
 * Two link strings from the rules response, "self" and "docs", kept as plain strings and parcelled
 * in that order.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RulesLinks implements Parcelable {

    @SerializedName("self")
    @Expose
    public String selfLink;

    @SerializedName("docs")
    @Expose
    public String docsLink;

    public final static Parcelable.Creator<RulesLinks> CREATOR = new Creator<RulesLinks>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RulesLinks createFromParcel(Parcel in) {
            RulesLinks instance = new RulesLinks();
            // Reads must follow writeToParcel's order, self first and then docs. Both are strings,
            // so swapping the order on one side would silently swap the two values.
            instance.selfLink = ((String) in.readValue((String.class.getClassLoader())));
            instance.docsLink = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public RulesLinks[] newArray(int size) {
            return (new RulesLinks[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(selfLink);
        dest.writeValue(docsLink);
    }

    public int describeContents() {
        return 0;
    }
}
