/*
 * Holds one game's daily giveaway leaderboard as Gson parses it from the keyed JSON fields and as
 * it travels between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel work as a pair. The four scalar fields go through writeValue/readValue,
 * which tag each value with its type, so a null field comes back as null. The member list goes
 * last. Both methods must keep the same field order, or every later value lands in the wrong
 * field.
 */
package com.selveno.domain.models.giveaway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DailyGiveawayLeaderBoard implements Parcelable {
    @Expose
    @SerializedName("game_id")
    public String gameId;
    @Expose
    @SerializedName("registered")
    public Boolean registered;
    @Expose
    @SerializedName("game_name")
    public String gameName;
    @Expose
    @SerializedName("total_bonus_points")
    public Integer totalBonusPoints;
    /**
     * Starts as an empty list so the reader in CREATOR can fill it in place. If the JSON holds an
     * explicit null, Gson replaces it with null.
     */
    @Expose
    @SerializedName("leaders")
    public List<DailyGiveawayLeaderBoardMember> leaders = new ArrayList<DailyGiveawayLeaderBoardMember>();

    public final static Creator<DailyGiveawayLeaderBoard> CREATOR = new Creator<DailyGiveawayLeaderBoard>() {


        public DailyGiveawayLeaderBoard createFromParcel(Parcel in) {
            DailyGiveawayLeaderBoard instance = new DailyGiveawayLeaderBoard();
            instance.gameId = ((String) in.readValue((String.class.getClassLoader())));
            instance.registered = ((Boolean) in.readValue((String.class.getClassLoader())));
            instance.gameName = ((String) in.readValue((String.class.getClassLoader())));
            instance.totalBonusPoints = ((Integer) in.readValue((String.class.getClassLoader())));
            // readList appends each parceled member into the list made by the field initializer,
            // loading the members with that member class's loader.
            in.readList(instance.leaders, (com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoardMember.class.getClassLoader()));
            return instance;
        }

        public DailyGiveawayLeaderBoard[] newArray(int size) {
            return (new DailyGiveawayLeaderBoard[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gameId);
        dest.writeValue(registered);
        dest.writeValue(gameName);
        dest.writeValue(totalBonusPoints);
        dest.writeList(leaders);
    }
}
