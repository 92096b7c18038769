/*
 * ClaimsModelData is a Gson wrapper that takes a list of claims from the response's "data" key.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClaimsModelData
{
	@SerializedName("data")
	public List<Claim> claimModelList;
}
