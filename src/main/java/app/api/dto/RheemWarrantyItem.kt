/*
 * Describes one warranty claim line as an immutable record whose properties are tied to snake_case
 * JSON keys through Gson's SerializedName annotations, so JSON uses the key while Kotlin code uses
 * the property name. It holds both sides of a part swap: broken and replacement part and serial
 * numbers, each with an updated_ variant. It also carries sales order, credit memo, vendor,
 * settlement and labor data, the failure reason and a list of warranty statuses.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * Some property names differ from their keys, for example failedPartNumber reads
 * broken_part_number and poNumber reads purchase_order_override, so a search by JSON key has to go
 * through the annotations. Nullable types mark fields that may hold null. The default values are
 * used when a caller omits those arguments: empty strings, zero, false, one for both line control
 * numbers, and empty lists. itemLevelErrors is typed List<Any>, so its elements have no declared
 * structure. As a data class, its equality, hashCode and copy cover every property listed here.
 */
data class RheemWarrantyItem(
    @SerializedName("additional_notes")
    val additionalNotes: String = "",
    @SerializedName("branch_id")
    val branchId: Int,
    @SerializedName("broken_mincron_item_id")
    val brokenMicronItemId: Int = 0,
    @SerializedName("broken_part_number")
    val failedPartNumber: String?,
    @SerializedName("broken_serial_number")
    val brokenSerialNumber: String?,
    @SerializedName("cm_other_charge")
    val cmOtherCharge: Int = 0,
    @SerializedName("comments_for_vendor")
    val commentsForVendor: String = "",
    @SerializedName("credit_memo_number")
    val creditMemoNumber: String,
    @SerializedName("customer_email_address")
    val customerEmailAddress: String,
    @SerializedName("customer_name")
    val customerName: String,
    @SerializedName("edi_customer_confirmation_number")
    val ediCustomerConfirmationNumber: String,
    @SerializedName("failed_date")
    val failedDate: String,
    @SerializedName("is_mismatched_serial")
    val isMismatchedSerial: Boolean = false,
    @SerializedName("is_missing_from_bom")
    val isMissingFromBom: Boolean = false,
    @SerializedName("is_requires_customer_return")
    val isRequiredCustomerReturn: Boolean? = null,
    @SerializedName("is_requires_serial")
    val isRequiresSerial: Boolean,
    @SerializedName("item_level_errors")
    val itemLevelErrors: List<Any> = listOf(),
    @SerializedName("labor_amount")
    val laborAmount: Int?,
    @SerializedName("max_labor_amount")
    val maxLaborAmount: Int?,
    @SerializedName("days_after_install_for_labor")
    val daysAfterInstallForLabor: Int,
    @SerializedName("mincron_credit_memo_line_control_number")
    val mincronCreditMemoLineControlNumber: Int = 1,
    @SerializedName("mincron_item_guid")
    val micronItemGuid: String,
    @SerializedName("mincron_unit_guid")
    val micronUnitGuid: String,
    @SerializedName("mincron_sales_order_line_control_number")
    val mincronSalesOrderLineControlNumber: Int = 1,
    @SerializedName("mrf_number")
    val mrfNumber: String = "",
    @SerializedName("purchase_order_override")
    val poNumber: String,
    @SerializedName("reason_for_failure")
    val reasonForFailure: QaCodeResponse,
    @SerializedName("replacement_date")
    val replacementDate: String,
    @SerializedName("replacement_mincron_item_id")
    val replacementMincronItemId: Int,
    @SerializedName("replacement_part_number")
    val replacementPartNumber: String,
    @SerializedName("replacement_part_number_translated")
    val replacementPartNumberTranslated: String,
    @SerializedName("replacement_serial_number")
    val replacementSerialNumber: String,
    @SerializedName("sales_order_edi_number")
    val salesOrderEdiNumber: String,
    @SerializedName("sales_order_item_id")
    val salesOrderItemId: Int = 0,
    @SerializedName("sales_order_line_number")
    val salesOrderLineNumber: Int = 0,
    @SerializedName("sales_order_number")
    val salesOrderNumber: String?,
    @SerializedName("settlement_number")
    val settlementNumber: String,
    @SerializedName("updated_broken_part_number")
    val updatedBrokenPartNumber: String = "",
    @SerializedName("updated_broken_serial_number")
    val updatedBrokenSerialNumber: String = "",
    @SerializedName("updated_replacement_part_number")
    val updatedReplacementPartNumber: String = "",
    @SerializedName("updated_replacement_serial_number")
    val updatedReplacementSerialNumber: String = "",
    @SerializedName("vendor_return_number")
    val vendorReturnNumber: String,
    @SerializedName("vendor_claim_number")
    val vendorClaimNumber: String?,
    @SerializedName("warranty_statii")
    val warrantyStatuses: List<WarrantyStatus> = listOf(),
    @SerializedName("wcn_code")
    val wcnCode: String = "",
)
