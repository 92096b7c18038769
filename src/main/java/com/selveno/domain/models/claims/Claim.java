/*
 * Claim is a warranty claim that is used in two ways: Gson maps it to and from the server's JSON,
 * and Room stores it as a row. Each section of the claim (claim status, service, unit, general,
 * customer, parts and furnace details) is its own nested type, and ClaimDetailsCodec turns each
 * one into a single column. The row key is idPrimaryKey, which is separate from the server-side
 * claimId. Every clone() is a shallow Object.clone, so a copy shares its nested sections and lists
 * with the original.
 */
package com.selveno.domain.models.claims;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import converters.ClaimDetailsCodec;

@Entity
public class Claim implements Serializable, Cloneable
{

	/**
	 * This is a non-static inner class, so each instance is tied to an enclosing Claim instance,
	 * and that is where the field initializers below create it.
	 */
	@Entity
	public class ClaimCustomerAddress implements Serializable, Cloneable
	{
		@SerializedName("address_1")
		public String address1 = "";

		@SerializedName("address_2")
		public String address2 = "";

		@SerializedName("address_3")
		public String address3 = "";

		@SerializedName("city")
		public String city = "";

		@SerializedName("region")
		public String region = "";

		@SerializedName("country")
		public String country = "";

		@SerializedName("postcode")
		public String zipcode = "";

		@SerializedName("phone")
		public String phone = "";

		/**
		 * This is a shallow copy: the copy's string fields point to the same String objects as the
		 * original's.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	@Entity
	public class ClaimCustomerDetails implements Serializable, Cloneable
	{
		@SerializedName("is_original_equipment_owner")
		public boolean isOriginalOwner;

		@SerializedName("account_num")
		public String accountNumber;

		@SerializedName("account_username")
		public String accountUsername = "";

		@SerializedName("first_name")
		public String firstName = "";

		@SerializedName("last_name")
		public String lastName = "";

		@SerializedName("company_name")
		public String companyName = "";

		/**
		 * This address is created already attached to the same enclosing Claim as these customer
		 * details; cloning the details does not copy the address.
		 */
		@SerializedName("address")
		public ClaimCustomerAddress address = new ClaimCustomerAddress();

		@SerializedName("email_address")
		public String email = "";

		@SerializedName("phone_num")
		public String phone = "";

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	@Entity
	public class ClaimFurnaceDetails implements Serializable, Cloneable
	{
		@SerializedName("furnace_fuel_type")
		public String furnaceFuelType;

		@SerializedName("furnace_location")
		public String furnaceLocation;

		@SerializedName("furnace_orientation")
		public String furnaceOrientation;

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	@Entity
	public class ClaimServiceDetails implements Serializable, Cloneable
	{
		/**
		 * repairCategory starts as "no_doa_labor" rather than empty, so a claim whose category is
		 * never set still carries that value.
		 */
		@SerializedName("repair_category")
		public String repairCategory = "no_doa_labor";

		@SerializedName("causal_part_defect_code")
		public String causalPartDefectCode = "";

		/**
		 * The boxed Integer and Double fields stay null until they are set, so "not entered" can
		 * be told apart from zero.
		 */
		@SerializedName("num_diagnostic_hours")
		public Integer diagnosticHours;

		@SerializedName("service_materials_amount")
		public Double serviceMaterials;

		@SerializedName("num_travel_hours")
		public Integer travelHours;

		/**
		 * The dates are kept as plain strings with no parsing or format check here, and they stay
		 * null until they are set.
		 */
		@SerializedName("service_request_date")
		public String serviceRequestDate = null;

		@SerializedName("service_complete_date")
		public String serviceCompleteDate = null;

		@SerializedName("service_explanation")
		public String serviceExplanation = "";

		@SerializedName("paid_with_credit_card")
		public boolean isPaidWithCreditCard;

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	@Entity
	public class ClaimUnitDetails implements Serializable, Cloneable
	{
		@SerializedName("serial_num")
		public String serialNumber = "";

		@SerializedName("model_num")
		public String modelNumber = "";

		@SerializedName("install_date")
		public String installDate = null;

		@SerializedName("competitive_equipment")
		public boolean equipment;

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	@Entity
	public class ClaimGeneralDetails implements Serializable, Cloneable
	{
		@SerializedName("num_labor_hours")
		public Integer laborHours;

		@SerializedName("hold_b")
		public boolean holdB;

		@SerializedName("refrigerant_weight_lbs")
		public Integer weight;

		@SerializedName("freight_amount")
		public Double freightAmount;

		@SerializedName("state_tax_amount")
		public Double stateTaxAmount;

		@SerializedName("local_tax_amount")
		public Double localTaxAmount;

		@SerializedName("application_type")
		public String applicationType = "";

		@SerializedName("authorization_num")
		public String authorizationNumber = "";

		@SerializedName("agreement_no")
		public String agreementNumber = "";

		@SerializedName("reference_num")
		public String referenceNumber = "";

		@SerializedName("comment")
		public String comment = "";

		@SerializedName("warranty_type")
		public String warrantyType = "";

		@SerializedName("customer_complaint")
		public String customerComplaint = "";

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * ClaimPartsDetails is static, unlike most of the sections, so a part can be created without
	 * an enclosing Claim.
	 */
	@Entity
	public static class ClaimPartsDetails implements Serializable, Cloneable
	{
		@SerializedName("failed_item_mpn")
		public String failedItemMpn = "";

		@SerializedName("failed_part_quantity")
		public Integer failedQty;

		@SerializedName("failed_part_serial_num")
		public String failedSerialNumber = "";

		@SerializedName("failed_part_install_date")
		public String failedPartInstallDate;

		@SerializedName("replacement_item_mpn")
		public String replacementPartMpn = "";

		@SerializedName("replacement_part_quantity")
		public Integer replacementPartQty;

		@SerializedName("replacement_part_price")
		public Integer replacementPartPrice;

		@SerializedName("replacement_part_serial_num")
		public String replacementSerialNumber = "";

		@SerializedName("replacement_part_invoice_num")
		public String replacementInvoiceNumber = "";

		@SerializedName("is_causal_part")
		public boolean isCausalPart;

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	@Entity
	public static class ClaimDetails implements Serializable, Cloneable
	{
		@SerializedName("claim_num")
		public String claimNum = "";

		@SerializedName("status")
		public String status = "";

		@SerializedName("claim_date")
		public String claimDate;

		@SerializedName("approved_date")
		public String approveDate;

		@SerializedName("reject_reason")
		public String rejectReason = "";

		@SerializedName("approved_amount")
		public Double approvedAmount;

		@SerializedName("validation_errors")
		public List<String> validationErrors;

		/**
		 * Builds a summary that always includes the claim number and adds each other line only
		 * when it has content. For example, claimNum "A1", status "open", an empty rejectReason,
		 * approvedAmount 0.0 and null validationErrors give "Claim Number: A1\nClaim Status:
		 * open\n". A null claimNum is printed as "null".
		 */
		@Override
		public String toString()
		{
			String text = "Claim Number: " + String.valueOf(claimNum) + "\n";
			if (status != null && !status.isEmpty())
				text += "Claim Status: " + String.valueOf(status) + "\n";

			if (rejectReason != null && !rejectReason.isEmpty())
				text += "Reject Reason: " + String.valueOf(rejectReason) + "\n";

			// An amount of exactly 0.0 is treated the same as a missing one and leaves out the
			// line.
			if (approvedAmount != null && approvedAmount != 0.0)
				text += "Approved Amount: " + String.valueOf(approvedAmount) + "\n";

			// The errors are printed as the list's own string form, with no newline after them.
			if (validationErrors != null && !validationErrors.isEmpty())
				text += "Validation Errors: " + String.valueOf(validationErrors);

			return text;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	/**
	 * claimId is the server's id and is null until the server gives one; Room keys the row on
	 * idPrimaryKey instead.
	 */
	@Nullable
	@SerializedName("id")
	public Integer claimId;

	/**
	 * Room can't store these nested types directly, so ClaimDetailsCodec converts each section to
	 * and from a single column. claimDetails alone starts as null.
	 */
	@SerializedName("claim_details")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public ClaimDetails claimDetails;

	@SerializedName("service_details")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public ClaimServiceDetails serviceDetails = new ClaimServiceDetails();

	@SerializedName("unit_details")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public ClaimUnitDetails unitDetails = new ClaimUnitDetails();

	@SerializedName("general_details")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public ClaimGeneralDetails generalDetails = new ClaimGeneralDetails();

	@SerializedName("customer_details")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public ClaimCustomerDetails customerDetails = new ClaimCustomerDetails();

	/**
	 * The parts list starts out empty rather than null, so parts can be added to a new claim
	 * straight away.
	 */
	@SerializedName("parts")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public List<ClaimPartsDetails> partsDetailsList = new ArrayList<>();

	@SerializedName("furnace_details")
	@androidx.room.TypeConverters(ClaimDetailsCodec.class)
	public ClaimFurnaceDetails furnaceDetails = new ClaimFurnaceDetails();

	@NonNull
	@PrimaryKey
	public Long idPrimaryKey;

	/**
	 * This copies only the top-level fields, so the clone and the original share the same section
	 * objects and partsDetailsList.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
