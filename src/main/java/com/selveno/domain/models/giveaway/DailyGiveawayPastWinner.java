/*
 * Describes a past daily giveaway winner as five strings taken from the JSON: an image reference,
 * the winner's name, two prize names and the prize date. The values cross processes through the
 * Parcelable pair. writeToParcel and createFromParcel handle the five fields in the same order:
 * image, winner name, first prize, second prize, date.
 */
package com.selveno.domain.models.giveaway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyGiveawayPastWinner implements Parcelable {

    /**
     * Defaults to an empty string when the JSON omits the key. An explicit null in the JSON, or a
     * null written to the parcel, replaces that default with null.
     */
    @Expose
    @SerializedName("image")
    public String image = "";

    @Expose
    @SerializedName("winners_name")
    public String winnersName;
    @Expose
    @SerializedName("prize_name_1")
    public String prizeName1;
    @Expose
    @SerializedName("prize_name_2")
    public String prizeName2;
    @Expose
    @SerializedName("prize_date")
    public String prizeDate;

    public final static Creator<com.selveno.domain.models.giveaway.DailyGiveawayPastWinner> CREATOR = new Creator<com.selveno.domain.models.giveaway.DailyGiveawayPastWinner>() {


        // Each readValue takes the next typed value from the parcel, so the reads must follow
        // writeToParcel's order exactly. All five fields are Strings, so swapping two lines would
        // put one value in the other's field with no error.
        public DailyGiveawayPastWinner createFromParcel(Parcel in) {
            DailyGiveawayPastWinner instance = new DailyGiveawayPastWinner();
            instance.image = ((String) in.readValue((String.class.getClassLoader())));
            instance.winnersName = ((String) in.readValue((String.class.getClassLoader())));
            instance.prizeName1 = ((String) in.readValue((String.class.getClassLoader())));
            instance.prizeName2 = ((String) in.readValue((String.class.getClassLoader())));
            instance.prizeDate = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public DailyGiveawayPastWinner[] newArray(int size) {
            return (new com.selveno.domain.models.giveaway.DailyGiveawayPastWinner[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(image);
        dest.writeValue(winnersName);
        dest.writeValue(prizeName1);
        dest.writeValue(prizeName2);
        dest.writeValue(prizeDate);
    }
}
