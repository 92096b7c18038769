/*
 * Top-level barcode rules payload that pairs a model rule set with a serial rule set. Each nested
 * object is parcelled with writeValue and read back in the same order, model before serial.
 */
package com.selveno.domain.models.barcodeRules;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RulesData implements Parcelable {

    @SerializedName("model")
    @Expose
    public Model model;
    @SerializedName("serial")
    @Expose
    public Serial serial;

    public final static Parcelable.Creator<RulesData> CREATOR = new Creator<RulesData>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RulesData createFromParcel(Parcel in) {
            RulesData instance = new RulesData();
            // writeValue stores a type tag, so a field written as null comes back null here and
            // either half may be absent after the round trip.
            instance.model = ((Model) in.readValue((Model.class.getClassLoader())));
            instance.serial = ((Serial) in.readValue((Serial.class.getClassLoader())));
            return instance;
        }

        public RulesData[] newArray(int size) {
            return (new RulesData[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(model);
        dest.writeValue(serial);
    }

    public int describeContents() {
        return 0;
    }
}
