/*
 * Gson unwraps two levels, "data" into SavedClaim and its "id" into a string; either stays null if
 * its key is missing.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a saved claim draft: the id the server gave it.
 */
public class SaveClaimResponse {

    @SerializedName("data")
    public SavedClaim claim;

    public static class SavedClaim {
        @SerializedName("id")
        public String id;
    }
}
