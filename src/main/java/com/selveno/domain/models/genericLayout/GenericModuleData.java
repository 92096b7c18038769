/*
 * Holds one module's payload as a flat record of display strings, game and prize values, lists of
 * winners and cards, and boolean and numeric settings, which Gson fills from snake_case keys. The
 * no-argument constructor sets empty strings, false, zero and empty lists, so keys missing from a
 * response keep those defaults. writeToParcel and CREATOR exchange most fields as one positional
 * sequence of values and lists, so both must change together, in the same order and with the same
 * types.
 */
package com.selveno.domain.models.genericLayout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.blocks.BlockCardData;
import com.selveno.domain.models.giveaway.DailyGiveawayPastWinner;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.List;

import alerts.MessageAlert;

public class GenericModuleData implements Parcelable {
    /**
     * Rebuilds an instance from a Parcel by overwriting each parcelled field in writeToParcel
     * order. One read out of step shifts every later value onto the wrong field, which either
     * silently mislabels data or fails a cast.
     */
    public static final Parcelable.Creator<GenericModuleData> CREATOR = new Parcelable.Creator<GenericModuleData>() {
        @Override
        public GenericModuleData createFromParcel(Parcel in) {
            GenericModuleData genericModuleData = new GenericModuleData();
            // The reads mirror writeToParcel one for one. Several fields are never parcelled:
            // aspectWidth, aspectHeight, androidRequiredVersion, androidWarningVersion,
            // androidTargetUrl, commerceUrl, m2Regions, messaging and dalratroLocation. After
            // unparcelling they keep their constructor defaults, and messaging stays null.
            genericModuleData.bgColor = (String) in.readValue(String.class.getClassLoader());
            // Each string read returns exactly what was written, so a field that was null before
            // parcelling, such as hidden or featureName, which the constructor never sets, stays
            // null rather than becoming empty.
            genericModuleData.darkImage = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.image = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.imageSmall = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.title = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.titleColor = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.text = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.textColor = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.link = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.hidden = (String) in.readValue(String.class.getClassLoader());
            // Casting to Boolean keeps a null written by writeToParcel as null.
            genericModuleData.featureBonusEarned = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.sponsorBonusEarned = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.featureName = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.sponsorName = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.gameId = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.gameDisplayStart = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.gameDisplayEnd = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.gameStart = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.gameEnd = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.registered = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.gameName = (String) in.readValue(String.class.getClassLoader());
            // Appends into the lists the constructor created empty, so winners and cards hold only
            // the parcelled entries; each element is found through the class name stored with it,
            // using the loader passed in.
            in.readList(genericModuleData.winners, ScanListItem.class.getClassLoader());
            in.readList(genericModuleData.cards, BlockCardData.class.getClassLoader());
            genericModuleData.message = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.prizeDate = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.prizeName1 = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.prizeName2 = (String) in.readValue(String.class.getClassLoader());
            // entryBonusEarned is a primitive boolean, so the Boolean read is unboxed;
            // writeToParcel boxes it, so the value written is never null.
            genericModuleData.entryBonusEarned = (Boolean) in.readValue(String.class.getClassLoader());
            // weeksPoints, bonusPoints, grandPrizePoints and limit have no constructor default, so
            // an instance that never received them parcels and restores them as null.
            genericModuleData.weeksPoints = (Integer) in.readValue(String.class.getClassLoader());
            genericModuleData.bonusPoints = (Integer) in.readValue(String.class.getClassLoader());
            genericModuleData.grandPrizePoints = (Integer) in.readValue(String.class.getClassLoader());
            // orderNotifications, showFilter and showHeader are cast to Boolean as well, so a null
            // sent by the server stays null.
            genericModuleData.orderNotifications = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.qaId = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.guestCheckin = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.limit = (Integer) in.readValue(String.class.getClassLoader());
            genericModuleData.showFilter = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.showHeader = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.inAppPay = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.status = (Integer) in.readValue(String.class.getClassLoader());
            genericModuleData.raldalixVideoUrl = (String) in.readValue(String.class.getClassLoader());
            // appSwitchEnabled, disabled, displayOrder and actionEnabled are primitives, so these
            // casts unbox and rely on writeToParcel having written the boxed primitive, which is
            // never null.
            genericModuleData.appSwitchEnabled = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.showAds = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.debugLogging = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.analyticsEnabled = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.extraConfigValue = (String) in.readValue(String.class.getClassLoader());
            genericModuleData.disabled = (Boolean) in.readValue(String.class.getClassLoader());
            genericModuleData.displayOrder = (Integer) in.readValue(String.class.getClassLoader());
            genericModuleData.actionEnabled = (Boolean) in.readValue(String.class.getClassLoader());
            return genericModuleData;
        }

        @Override
        public GenericModuleData[] newArray(int size) {
            return new GenericModuleData[size];
        }
    };
    /**
     * Most String fields are public and read directly; darkImage and image are private and,
     * outside this class, are reached only through getImageUrl.
     */
    @Expose
    @SerializedName("bgcolor")
    public String bgColor;
    @Expose
    @SerializedName("dark_image")
    private String darkImage;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("image_small")
    public String imageSmall;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("titlecolor")
    public String titleColor;
    @Expose
    @SerializedName("text")
    public String text;
    @Expose
    @SerializedName("textcolor")
    public String textColor;
    @Expose
    @SerializedName("link")
    public String link;
    @Expose
    @SerializedName("hidden")
    public String hidden;
    /**
     * These are primitive ints, so a missing key leaves 0, and Gson does not assign a JSON null to
     * a primitive field.
     */
    @Expose
    @SerializedName("aspect_width")
    public int aspectWidth;
    @Expose
    @SerializedName("aspect_height")
    public int aspectHeight;
    @Expose
    @SerializedName("android_required_version")
    public String androidRequiredVersion;
    @Expose
    @SerializedName("android_warning_version")
    public String androidWarningVersion;
    @Expose
    @SerializedName("android_target_url")
    public String androidTargetUrl;
    @Expose
    @SerializedName("commerce_url")
    public String commerceUrl;
    /**
     * A boxed Boolean, unlike entryBonusEarned, so it can hold null from the response or the
     * parcel despite its false default.
     */
    @Expose
    @SerializedName("feature_bonus_earned")
    public Boolean featureBonusEarned;
    @Expose
    @SerializedName("sponsor_bonus_earned")
    public Boolean sponsorBonusEarned;
    @Expose
    @SerializedName("feature_name")
    public String featureName;
    @Expose
    @SerializedName("sponsor_name")
    public String sponsorName;
    @Expose
    @SerializedName("game_id")
    public String gameId;
    @Expose
    @SerializedName("game_display_start")
    public String gameDisplayStart;
    @Expose
    @SerializedName("game_display_end")
    public String gameDisplayEnd;
    @Expose
    @SerializedName("game_start")
    public String gameStart;
    @Expose
    @SerializedName("game_end")
    public String gameEnd;
    /**
     * m2Regions has no constructor default and is not parcelled, so it is null on any instance
     * built by CREATOR.
     */
    @Expose
    @SerializedName("m2_regions")
    public String m2Regions;
    @Expose
    @SerializedName("prize_date")
    public String prizeDate;
    @Expose
    @SerializedName("registered")
    public Boolean registered;
    @Expose
    @SerializedName("game_name")
    public String gameName;
    /**
     * The constructor makes this an empty list so readList can append to it; it is null only if
     * the response sets winners to null.
     */
    @Expose
    @SerializedName("winners")
    public List<DailyGiveawayPastWinner> winners;
    @Expose
    @SerializedName("message")
    public String message;
    @Expose
    @SerializedName("prize_name_1")
    public String prizeName1;
    @Expose
    @SerializedName("prize_name_2")
    public String prizeName2;
    /**
     * A primitive boolean: a missing or null entry_bonus_earned leaves false.
     */
    @Expose
    @SerializedName("entry_bonus_earned")
    public boolean entryBonusEarned;
    @Expose
    @SerializedName("weeks_points")
    public Integer weeksPoints;
    @Expose
    @SerializedName("bonus_points")
    public Integer bonusPoints;
    @Expose
    @SerializedName("grand_prize_points")
    public Integer grandPrizePoints;
    @Expose
    @SerializedName("messaging")
    public MessageAlert messaging;
    /**
     * orderNotifications is the only Boolean the constructor sets to true, so a response that
     * omits it reads as true.
     */
    @Expose
    @SerializedName("order_notifications")
    public Boolean orderNotifications;
    @SerializedName("qa_id")
    public String qaId;
    @SerializedName("guest_checkin")
    public Boolean guestCheckin;
    @SerializedName("limit")
    public Integer limit;
    @Expose
    @SerializedName("show_filter")
    public Boolean showFilter;
    @Expose
    @SerializedName("show_header")
    public Boolean showHeader;
    @Expose
    @SerializedName("in_app_pay")
    public Boolean inAppPay;
    @Expose
    @SerializedName("dalratro_location")
    public Boolean dalratroLocation;
    @Expose
    @SerializedName("status")
    public Integer status;
    @Expose
    @SerializedName("raldalix_video_url")
    public String raldalixVideoUrl;
    /**
     * Like winners, this list is created empty by the constructor so readList can append to it.
     */
    @Expose
    @SerializedName("cards")
    public List<BlockCardData> cards;
    // Settings of the "config" module, and the flags of the giveaway cards.
    @Expose
    @SerializedName("app_switch_enabled")
    public boolean appSwitchEnabled = true;
    /**
     * showAds, debugLogging, analyticsEnabled and extraConfigValue have no defaults and stay null
     * until the response or the parcel sets them.
     */
    @Expose
    @SerializedName("show_ads")
    public Boolean showAds;
    @Expose
    @SerializedName("debug_logging")
    public Boolean debugLogging;
    @Expose
    @SerializedName("analytics_enabled")
    public Boolean analyticsEnabled;
    @Expose
    @SerializedName("extra_config_value")
    public String extraConfigValue;
    /**
     * disabled and displayOrder are primitives, so a missing or null key leaves false and 0.
     */
    @Expose
    @SerializedName("disabled")
    public boolean disabled;
    @Expose
    @SerializedName("display_order")
    public int displayOrder;
    /**
     * actionEnabled and appSwitchEnabled start true from their field initializers, which run
     * before the constructor body and are not touched by it, so a response that omits them reads
     * as true.
     */
    @Expose
    @SerializedName("action_enabled")
    public boolean actionEnabled = true;

    /**
     * Sets most reference fields to "" or false, status to 0 and both lists to empty, so Gson,
     * which uses this constructor, leaves these defaults for keys the response omits. Fields not
     * set here, such as hidden, gameName, message, weeksPoints and limit, start null.
     */
    public GenericModuleData() {
        bgColor = "";
        darkImage = "";
        image = "";
        imageSmall = "";
        title = "";
        titleColor = "";
        text = "";
        textColor = "";
        link = "";
        aspectWidth = 0;
        aspectHeight = 0;
        androidRequiredVersion = "";
        androidWarningVersion = "";
        androidTargetUrl = "";
        commerceUrl = "";
        sponsorBonusEarned = false;
        featureBonusEarned = false;
        prizeDate = "";
        registered = false;
        winners = new ArrayList<>();
        prizeName1 = "";
        prizeName2 = "";
        entryBonusEarned = false;
        orderNotifications = true;
        qaId = "";
        guestCheckin = false;
        showFilter = false;
        showHeader = false;
        inAppPay = false;
        dalratroLocation = false;
        status = 0;
        raldalixVideoUrl = "";
        cards = new ArrayList<>();
    }

    /**
     * Chooses between darkImage and image based on the theme. The choice itself is made by
     * ThemedImage.select.
     */
    public String getImageUrl(boolean isDarkMode){
        // darkImage and image are passed through unchanged, so either may be "" when the response
        // lacked it.
        return ThemedImage.select(isDarkMode, darkImage, image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parcelled fields as one positional sequence. Each writeValue stores a type tag
     * and the value, which readValue uses to rebuild it, so order and type must match CREATOR
     * exactly, and adding a field means adding a write here and a read at the same position there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(bgColor);
        dest.writeValue(darkImage);
        dest.writeValue(image);
        dest.writeValue(imageSmall);
        dest.writeValue(title);
        dest.writeValue(titleColor);
        dest.writeValue(text);
        dest.writeValue(textColor);
        dest.writeValue(link);
        dest.writeValue(hidden);
        dest.writeValue(featureBonusEarned);
        dest.writeValue(sponsorBonusEarned);
        dest.writeValue(featureName);
        dest.writeValue(sponsorName);
        dest.writeValue(gameId);
        dest.writeValue(gameDisplayStart);
        dest.writeValue(gameDisplayEnd);
        dest.writeValue(gameStart);
        dest.writeValue(gameEnd);
        dest.writeValue(registered);
        dest.writeValue(gameName);
        // writeList stores the size and then each element tagged by type; readList in CREATOR
        // reads them back into the constructor's empty lists.
        dest.writeList(winners);
        dest.writeList(cards);
        dest.writeValue(message);
        dest.writeValue(prizeDate);
        dest.writeValue(prizeName1);
        dest.writeValue(prizeName2);
        dest.writeValue(entryBonusEarned);
        dest.writeValue(weeksPoints);
        dest.writeValue(bonusPoints);
        dest.writeValue(grandPrizePoints);
        dest.writeValue(orderNotifications);
        dest.writeValue(qaId);
        dest.writeValue(guestCheckin);
        dest.writeValue(limit);
        dest.writeValue(showFilter);
        dest.writeValue(showHeader);
        dest.writeValue(inAppPay);
        dest.writeValue(status);
        dest.writeValue(raldalixVideoUrl);
        dest.writeValue(appSwitchEnabled);
        dest.writeValue(showAds);
        dest.writeValue(debugLogging);
        dest.writeValue(analyticsEnabled);
        dest.writeValue(extraConfigValue);
        dest.writeValue(disabled);
        dest.writeValue(displayOrder);
        dest.writeValue(actionEnabled);
    }
}
