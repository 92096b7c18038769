/*
 * Gson builds each prize from JSON, and Serializable lets it travel inside GiveawayModels.Prizes
 * to the prizes screen. The text fields start empty and claimUrls starts as an empty ClaimUrls, so
 * a missing key never leaves them null, though an explicit JSON null still does.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One day's prize of the daily giveaway: its name, date (ISO timestamp), texts, promo code, image
 * and the claim page of each brand.
 */
public class GiveawayPrize implements Serializable {

    /**
     * This field has no default, so a missing date stays null.
     */
    @SerializedName("date")
    public String date;

    @SerializedName("name_start")
    public String nameStart = "";

    @SerializedName("name_end")
    public String nameEnd = "";

    @SerializedName("subtitle")
    public String subtitle = "";

    @SerializedName("promo_code")
    public String promoCode = "";

    @SerializedName("description")
    public String description = "";

    @SerializedName("image_path")
    public String imagePath = "";

    /**
     * The brand fields inside start null, so any claim page may be absent even when claimUrls
     * itself is set.
     */
    @SerializedName("claim_urls")
    public ClaimUrls claimUrls = new ClaimUrls();

    /** The claim page of the prize on each brand's site. */
    public static class ClaimUrls implements Serializable {
        @SerializedName("ce")
        public String ce;
        @SerializedName("bk")
        public String bk;
        @SerializedName("ecm")
        public String ecm;
        @SerializedName("fcs")
        public String fcs;
        @SerializedName("gm")
        public String gm;
        @SerializedName("hc")
        public String hc;
        @SerializedName("hm")
        public String hm;
    }
}
