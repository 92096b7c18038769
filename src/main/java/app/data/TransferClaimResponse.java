/*
 * Gson fills transferCode from "transfer_code"; a missing key leaves it null.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

/**
 * The code another account imports the claim with.
 */
public class TransferClaimResponse {

    @SerializedName("transfer_code")
    public String transferCode;
}
