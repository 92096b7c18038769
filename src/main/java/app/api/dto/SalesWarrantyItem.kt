package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Almost every field is nullable because Gson may leave any absent key as null. The Int line and
 * control numbers and availableForClaim are non-null primitives, so a missing key reads as 0 or
 * false rather than failing. Property names differ from keys in places, e.g. purchaseOrderNumber
 * reads "purchase_order_override" and warrantyStatus reads "warranty_statii", so search by the
 * annotation string.
 */
data class SalesWarrantyItem(
    @SerializedName("broken_part_number")
    val brokenPartNumber: String?,
    @SerializedName("broken_serial_number")
    val brokenSerialNumber: String?,
    @SerializedName("credit_memo_number")
    val creditMemoNumber: String?,
    @SerializedName("is_mismatched_serial")
    val isMismatchedSerial: Boolean?,
    @SerializedName("is_requires_serial")
    val isSerialNumberRequired: Boolean?,
    @SerializedName("max_labor")
    val maxLabor: Int?,
    @SerializedName("mismatched_serial")
    val mismatchedSerialNumber: String?,
    @SerializedName("mincron_credit_memo_line_control_number")
    val mincronCreditMemoLineControlNumber: Int,
    @SerializedName("mincron_item_guid")
    val micronItemGuid: String?,
    @SerializedName("mincron_unit_guid")
    val micronUnitGuid: String?,
    @SerializedName("mincron_sales_order_line_control_number")
    val mincronSalesOrderLineControlNumber: Int,
    @SerializedName("replacement_mincron_item_id")
    val replacementMincronItemId: String?,
    @SerializedName("replacement_part_number")
    val replacementPartNumber: String?,
    @SerializedName("replacement_part_number_translated")
    val replacementPartNumberTranslated: String?,
    @SerializedName("replacement_serial_number")
    val replacementSerialNumber: String?,
    @SerializedName("possible_failed_part")
    val possibleFailedItems: List<SalesOrderFailedPartResponse>?,
    @SerializedName("purchase_order_override")
    val purchaseOrderNumber: String?,
    @SerializedName("sales_order_number")
    val salesOrderNumber: String?,
    @SerializedName("sales_order_line_number")
    val salesOrderLineNumber: Int,
    @SerializedName("warranty_statii")
    val warrantyStatus: List<WarrantyStatus>?,
    @SerializedName("available_for_claim")
    val availableForClaim: Boolean,
    @SerializedName("reason_for_failure")
    val reasonForFailure: ReasonForFailure?,
    @SerializedName("failed_date")
    val failedDate: String?,
)
