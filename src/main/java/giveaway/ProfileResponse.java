/*
 * Gson fills profileId from the profile key with the whole GiveawayProfile object; it stays null
 * when that key is absent or null.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a giveaway user-info read or update: the user's giveaway profile (null until the
 * user registers), which the giveaway screen prefills its form from.
 */
public class ProfileResponse {

    @SerializedName("profile")
    public GiveawayProfile profileId;
}
