/*
 * ClaimModelData is a Gson wrapper that takes a single Claim from the response's "data" key.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.SerializedName;

public class ClaimModelData {
    @SerializedName("data")
    public Claim claimModel;
}
