/*
 * Card content for a block: image, qa_id and link strings from JSON. They are written to and read
 * from a Parcel as three values in the same order.
 */
package com.selveno.domain.models.blocks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockCardData implements Parcelable {

    @SerializedName("image")
    @Expose
    public String image;
    @SerializedName("qa_id")
    @Expose
    public String qaId;

    @SerializedName("link")
    @Expose
    public String link;
    public final static Parcelable.Creator<BlockCardData> CREATOR = new Creator<BlockCardData>() {


        @SuppressWarnings({
                "unchecked"
        })
        public BlockCardData createFromParcel(Parcel in) {
            BlockCardData instance = new BlockCardData();
            // writeValue tags each value with its type, so a null string is restored as null, not
            // as an empty string.
            instance.image = ((String) in.readValue((String.class.getClassLoader())));
            instance.qaId = ((String) in.readValue((String.class.getClassLoader())));
            instance.link = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public BlockCardData[] newArray(int size) {
            return (new BlockCardData[size]);
        }

    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(image);
        dest.writeValue(qaId);
        dest.writeValue(link);
    }

    public int describeContents() {
        return 0;
    }
}
