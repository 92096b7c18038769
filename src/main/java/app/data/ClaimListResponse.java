/*
 * Gson fills the claims field from the JSON "data" key with one Claim object, not a list.
 */
package app.data;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.claims.Claim;

/**
 * Answer to a claim lookup: the claim the server holds.
 */
public class ClaimListResponse {

    @SerializedName("data")
    public Claim claims;
}
