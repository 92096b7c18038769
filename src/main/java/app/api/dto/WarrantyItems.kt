/*
 * Describes one warranty line item field by field: the broken and replacement part and serial
 * numbers, each beside an override field, and the claim, credit memo, confirmation, settlement and
 * vendor return references. It also holds the sales order number with its line and item numbers,
 * return and status flags, labor and max labor, and a list of warranty statuses. Every field is a
 * var, so a holder can edit an item in place.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Flag-named fields such as isReturn and isInTerminalStatus are typed String rather than Boolean,
 * and only isCustomerCreditMemo and isCustomerProcessed are nullable. labor, maxLabor,
 * poisonCounter and the sales order line and item numbers are Int. warrantyStatusList is a
 * non-null List in Kotlin. As a data class, its generated equals, hashCode and copy cover every
 * field, the status list included, so two items match only when all of them agree.
 */
data class WarrantyItems(
    @SerializedName("base_guid")
    var baseGUIId: String,


    @SerializedName("branch_id")
    var branchId: String,


    @SerializedName("broken_part_number")
    var brokenPartNumber: String,
    @SerializedName("broken_part_number_override")
    var brokenPartNumberOverride: String,
    @SerializedName("broken_serial_number")
    var brokenSerialNumber: String,
    @SerializedName("broken_serial_number_override")
    var brokenSerialNumberOverride: String,
    @SerializedName("claim_id")
    var claimId: String,
    @SerializedName("claim_summaries_po_number")
    var claimSummariesPONumber: String,
    @SerializedName("credit_memo_control_number")
    var creditMemoControlNumber: String,
    @SerializedName("credit_memo_number")
    var creditMemoNumber: String,
    @SerializedName("customer_claim_ref_number")
    var customerClaimRefNumber: String,
    @SerializedName("customer_conf_email")
    var customerConfEmail: String,
    @SerializedName("customer_confirmation_number")
    var customerConfirmationNumber: String,
    @SerializedName("date_replaced")
    var dateReplaced: String,
    @SerializedName("date_returned")
    var dateReturned: String,
    @SerializedName("description_of_failure")
    var descriptionOfFailure: String,
    @SerializedName("description_of_failure_value")
    var descriptionOfFailureValue: String,
    @SerializedName("edi_confirm_number")
    var ediConfirmNumber: String,
    @SerializedName("is_customer_credit_memo")
    var isCustomerCreditMemo: String?,
    @SerializedName("is_customer_processed")
    var isCustomerProcessed: String?,
    @SerializedName("is_customer_returned_part")
    var isCustomerReturnedPart: String,
    @SerializedName("is_in_terminal_status")
    var isInTerminalStatus: String,
    @SerializedName("is_require_customer_return")
    var isRequireCustomerReturn: String,
    @SerializedName("is_return")
    var isReturn: String,
    @SerializedName("item_guid")
    var itemGuid: String,
    @SerializedName("labor")
    var labor: Int,
    @SerializedName("manufacturer_claim_ref_number")
    var manufacturerClaimRefNumber: String,
    @SerializedName("max_labor")
    var maxLabor: Int,
    @SerializedName("part_return_status")
    var partReturnStatus: String,
    @SerializedName("poison_counter")
    var poisonCounter: Int,
    @SerializedName("purchase_order_override")
    var purchaseOrderOverride: String,
    @SerializedName("replacement_part_number")
    var replacementPartNumber: String,
    @SerializedName("replacement_part_number_override")
    var replacementPartNumberOverride: String,
    @SerializedName("replacement_part_number_translated")
    var replacementPartNumberTranslated: String,
    @SerializedName("replacement_serial_number")
    var replacementSerialNumber: String,
    @SerializedName("replacement_serial_number_override")
    var replacementSerialNumberOverride: String,
    @SerializedName("sales_order_item_number")
    var salesOrderItemNumber: Int,
    @SerializedName("sales_order_line_number")
    var salesOrderLineNumber: Int,
    @SerializedName("sales_order_number")
    var salesOrderNumber: String,
    @SerializedName("settlement_number")
    var settlementNumber: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("unit_serial_number")
    var unitSerialNumber: String,
    @SerializedName("vendor_return_number")
    var vendorReturnNumber: String,
    @SerializedName("warranty_status")
    var warrantyStatusList: List<WarrantyStatus>
)
