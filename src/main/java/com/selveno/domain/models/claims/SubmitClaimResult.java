/*
 * SubmitClaimResult reads the server's reply to a claim submission. The reply sits under "data":
 * the claim number and status, a reject reason, the approved amount, the per-part replacement
 * details and any validation errors. toString turns this into a readable summary.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Result for SubmittingClaim
 */
public class SubmitClaimResult
{
	/**
	 * This is a non-static inner class; Gson builds it by reflection, without going through a
	 * constructor of the enclosing class.
	 */
	public class SubmitClaimResultData
	{

		@Expose
		@SerializedName("claim_num")
		public String claimNumber;

		@Expose
		@SerializedName("claim_status")
		public String claimStatus;

		@Expose
		@SerializedName("reject_reason")
		public String rejectReason;

		@Expose
		@SerializedName("approved_amount")
		public Double approvedAmount;

		@Expose
		@SerializedName("parts")
		public List<SubmitClaimPartsResult> partsData;

		@Expose
		@SerializedName("validation_errors")
		public List<String> validationErrors;

		/**
		 * Each line after the claim number appears only when it has content. For example,
		 * claimNumber "7", claimStatus "rejected", rejectReason "late", a null amount and an empty
		 * error list give "Claim Number: 7\nClaim Status: rejected\nReject Reason: late\n".
		 */
		@Override
		public String toString()
		{
			String text = "Claim Number: " + String.valueOf(claimNumber) + "\n";
			if (claimStatus != null && !claimStatus.isEmpty())
				text += "Claim Status: " + String.valueOf(claimStatus) + "\n";

			if (rejectReason != null && !rejectReason.isEmpty())
				text += "Reject Reason: " + String.valueOf(rejectReason) + "\n";

			// An approved amount of 0.0 is left out in the same way as a null one. The partsData
			// list never appears in this text.
			if (approvedAmount != null && approvedAmount != 0.0)
				text += "Approved Ammount: " + String.valueOf(approvedAmount) + "\n";

			if (validationErrors != null && !validationErrors.isEmpty())
				text += "Validation Errors: " + String.valueOf(validationErrors);

			return text;
		}

		public class SubmitClaimPartsResult
		{
			@Expose
			@SerializedName("replacement_part_description")
			public String replacementPartDescription;

			@Expose
			@SerializedName("replacement_item_mpn")
			public String replacementItemMpn;

			@Expose
			@SerializedName("replacement_part_serial_num")
			public String replacementPartSerialNumber;
		}
	}

	@SerializedName("data")
	public SubmitClaimResultData data;
}
