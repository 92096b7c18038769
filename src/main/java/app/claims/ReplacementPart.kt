package app.claims

/**
 * One claimable replacement line; failedDate, selectedQaCode, poNumber, labor and serial fields
 * are mutable for user edits.
 */
data class ReplacementPart(
    var brokenPartSerialNumber: String?,
    val creditMemoNumber: String,
    val failParts: List<SalesOrderFailedPart>,
    var failedDate: String? = null,
    val genericQaCode: List<RheemQaCode>,
    val isAvailableForClaim: Boolean,
    val isMismatchedSerialNumber: Boolean,
    val isSerialRequired: Boolean = false,
    var maxLabor: Int = 0,
    var labor: Int = 0,
    var daysAfterInstallForLabor: Int = 0,
    val mincronCreditMemoLineControlNumber: Int,
    val micronItemGuid: String,
    val micronUnitGuid: String,
    val mincronSalesOrderLineControlNumber: Int,
    val mismatchedSerialNumber: String,
    var poNumber: String,
    val replacementMincronItemId: String,
    val replacementPartNumber: String,
    val replacementPartNumberTranslated: String,
    val replacementSerialNumber: String,
    val salesOrderNumber: String,
    val salesOrderLineNumber: Int,
    var selectedQaCode: RheemQaCode? = null,
    val warrantyStatus: WarrantyStatus?,
) {

    /**
     * Both must hold: a set flag with an empty mismatched serial still returns false, so callers
     * never show a blank mismatch.
     */
    val hasMismatchedSerialNumber get() = isMismatchedSerialNumber && mismatchedSerialNumber.isNotEmpty()

}
