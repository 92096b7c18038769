package giveaway;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a giveaway profile read or update: the profile's id.
 */
public class ProfileResponse {

    @SerializedName("profile_id")
    public String profileId;
}
