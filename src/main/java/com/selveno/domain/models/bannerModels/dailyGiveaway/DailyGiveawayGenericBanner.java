/*
 * Holds the details of a daily giveaway game carried inside a BannerData: a game id and name, two
 * prize names, date strings for when the game is displayed and open, registration and entry-bonus
 * flags, and three point totals. Gson fills it from the keys in each SerializedName. getImageUrl
 * passes the dark flag and both images to ThemedImage.select. Every field is parcelled with
 * writeValue, and the Parcel constructor reads all sixteen back in the same order. gameName goes
 * last there, even though it is declared before the flags.
 */
package com.selveno.domain.models.bannerModels.dailyGiveaway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.selveno.domain.models.genericLayout.ThemedImage;

public class DailyGiveawayGenericBanner implements Parcelable {
    @Expose
    @SerializedName("game_id")
    public String gameId = "";

    @Expose
    @SerializedName("prize_name_1")
    public String prizeName1 = "";

    @Expose
    @SerializedName("prize_name_2")
    public String prizeName2 = "";

    @Expose
    @SerializedName("prize_date")
    public String prizeDate = "";

    @Expose
    @SerializedName("dark_image")
    private String darkImage = "";

    @Expose
    @SerializedName("image")
    private String image = "";

    @Expose
    @SerializedName("game_display_start")
    public String gameDisplayStart = "";

    @Expose
    @SerializedName("game_start")
    public String gameStart = "";

    @Expose
    @SerializedName("game_display_end")
    public String gameDisplayEnd = "";

    @Expose
    @SerializedName("game_end")
    public String gameEnd = "";

    @Expose
    @SerializedName("game_name")
    public String gameName = "";

    /**
     * A primitive, so it is false unless set and can never be null. This is why the constructor
     * can unbox it with a plain cast.
     */
    @Expose
    @SerializedName("registered")
    public boolean registered;

    @Expose
    @SerializedName("entry_bonus_earned")
    public boolean entryBonusEarned;

    /**
     * Boxed Integer, so an absent or null JSON value stays null instead of 0. writeValue and
     * readValue carry that null through the parcel for all three point totals.
     */
    @Expose
    @SerializedName("weeks_points")
    public Integer weeksPoints;

    @Expose
    @SerializedName("bonus_points")
    public Integer bonusPoints;

    @Expose
    @SerializedName("grand_prize_points")
    public Integer grandPrizePoints;

    public String getImageUrl(boolean isDarkMode) {
        return ThemedImage.select(isDarkMode, darkImage, image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(gameId);
        dest.writeValue(prizeName1);
        dest.writeValue(prizeName2);
        dest.writeValue(prizeDate);
        dest.writeValue(darkImage);
        dest.writeValue(image);
        dest.writeValue(gameDisplayStart);
        dest.writeValue(gameStart);
        dest.writeValue(gameDisplayEnd);
        dest.writeValue(gameEnd);
        // writeValue boxes the two primitives into Boolean values. The constructor reads them back
        // as Boolean and unboxes them with a (boolean) cast.
        dest.writeValue(registered);
        dest.writeValue(entryBonusEarned);
        dest.writeValue(weeksPoints);
        dest.writeValue(bonusPoints);
        dest.writeValue(grandPrizePoints);
        // gameName is written after the point totals. Moving it means moving the matching last
        // read in the constructor, or every field after the change shifts.
        dest.writeValue(gameName);
    }

    public final static Parcelable.Creator<DailyGiveawayGenericBanner> CREATOR = new Creator<DailyGiveawayGenericBanner>() {
        public DailyGiveawayGenericBanner createFromParcel(Parcel in) {
            return new DailyGiveawayGenericBanner(in);
        }

        public DailyGiveawayGenericBanner[] newArray(int size) {
            return (new DailyGiveawayGenericBanner[size]);
        }

    };

    /**
     * Called by CREATOR. Each read takes the value written at the same position in writeToParcel,
     * so the two methods must change together.
     */
    public DailyGiveawayGenericBanner(Parcel in) {
        this.gameId = ((String) in.readValue((String.class.getClassLoader())));
        this.prizeName1 = ((String) in.readValue((String.class.getClassLoader())));
        this.prizeName2 = ((String) in.readValue((String.class.getClassLoader())));
        this.prizeDate = ((String) in.readValue((String.class.getClassLoader())));
        this.darkImage = ((String) in.readValue((String.class.getClassLoader())));
        this.image = ((String) in.readValue((String.class.getClassLoader())));
        this.gameDisplayStart = ((String) in.readValue((String.class.getClassLoader())));
        this.gameStart = ((String) in.readValue((String.class.getClassLoader())));
        this.gameDisplayEnd = ((String) in.readValue((String.class.getClassLoader())));
        this.gameEnd = ((String) in.readValue((String.class.getClassLoader())));
        // Boolean and Integer are built-in parcel value types. The String class loader passed here
        // is therefore not needed to read them.
        this.registered = (boolean) in.readValue((String.class.getClassLoader()));
        this.entryBonusEarned = (boolean) in.readValue((String.class.getClassLoader()));
        // A null written for a point total reads back as null, which the Integer cast keeps.
        this.weeksPoints = (Integer) in.readValue((String.class.getClassLoader()));
        this.bonusPoints = (Integer) in.readValue((String.class.getClassLoader()));
        this.grandPrizePoints = (Integer) in.readValue((String.class.getClassLoader()));
        this.gameName = (String) in.readValue((String.class.getClassLoader()));
    }
}
