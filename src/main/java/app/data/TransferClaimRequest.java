/*
 * When Gson serializes this object, claimId goes out under the key "claim_id".
 */
package app.data;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a transfer code of one claim.
 */
public class TransferClaimRequest {

    @SerializedName("claim_id")
    public String claimId;
}
