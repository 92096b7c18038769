/*
 * ClaimBodyPostModel is the request body for submitting a claim. It carries the claim id, the
 * manufacturer ids and a save flag, and embeds the full Claim.
 */
package com.selveno.domain.models.claims;

import androidx.room.Entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Post body for SubmittingClaim
 */
@Entity
public class ClaimBodyPostModel
{
	@SerializedName("claim_id")
	public Integer claimId;

	@SerializedName("manufacturer_id")
	public List<String> manufacturer = new ArrayList<>();

	/**
	 * The save flag is true unless it is changed, and claim starts as a new, empty Claim.
	 */
	@SerializedName("save")
	public Boolean save = true;

	@SerializedName("claim")
	public Claim claim = new Claim();
}
