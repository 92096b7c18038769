package app.bom

import app.claims.ClaimFilter
import app.claims.ClaimSummaryRequest
import app.util.Utility
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun createClaimsSummaryRequest(
    page: Int,
    filter: ClaimFilter?,
    accountCommaSeparated: String,
): ClaimSummaryRequest {
    // One shared "now" keeps the default start and end dates consistent within a single request.
    val currentDate = Date()
    // The default window starts two months back, e.g. a current date of 05/15/2024 gives
    // "03/15/2024".
    val fromDateDefault =
        Utility.getAdjustedDateBasedOnCurrentDateByFormat(currentDate, Calendar.MONTH, -2, "MM/dd/yyyy")
    val fromDate: String = filter?.fromDate ?: fromDateDefault

    val toDate: String = calculateEndDate(filter?.toDate, currentDate)

    val selectedPartReturnStatus = filter?.failedPartToReturn?.codeValue
    val selectedClaimStatus = filter?.claimStatus?.codeValue
    val selectedBranchNumber = filter?.branch?.branchId
    // A selected account replaces the whole comma-separated list; it is not merged with it.
    val selectedAccounts = filter?.account?.toString() ?: accountCommaSeparated

    val request = ClaimSummaryRequest(
        page = page,
        fromDate = fromDate,
        toDate = toDate,
        partReturnStatus = selectedPartReturnStatus,
        status = selectedClaimStatus,
        branchNumber = selectedBranchNumber,
        account = selectedAccounts
    )
    // Search fields are set after construction, on the same request object.
    return applySearchCriteria(request, filter)
}

// The end date is moved one day forward; an unparsable date falls back to the current date.
private fun calculateEndDate(
    toDate: String?,
    currentDate: Date
): String {
    var endDate: String
    // Blank counts as missing, so "  " gets the default instead of a parse attempt.
    if (toDate == null || toDate.isBlank()) {
        // This path formats as "MM/dd/yyyy" and the others as "M/d/yy", so the end date format
        // depends on which branch ran.
        endDate = Utility.getAdjustedDateBasedOnCurrentDateByFormat(currentDate, Calendar.DAY_OF_WEEK, 1, "MM/dd/yyyy")
    } else {
        try {
            // The parse is lenient, so some out-of-range values roll over instead of failing. Only
            // ParseException is caught.
            val toInputFormat = SimpleDateFormat("M/d/yy", Locale.getDefault())
            val monthSpecifiedToDate = toInputFormat.parse(toDate)
            endDate =
                Utility.getAdjustedDateBasedOnCurrentDateByFormat(
                    monthSpecifiedToDate,
                    Calendar.DAY_OF_WEEK,
                    1,
                    "M/d/yy"
                )
        } catch (e: ParseException) {
            endDate = Utility.getAdjustedDateBasedOnCurrentDateByFormat(currentDate, Calendar.DAY_OF_WEEK, 1, "M/d/yy")
        }
    }
    return endDate
}

fun applySearchCriteria(
    claimsSummaryRequest: ClaimSummaryRequest,
    filter: ClaimFilter?
): ClaimSummaryRequest {
    val searchBy = filter?.searchTerm
    val searchText = filter?.toSearch
    val request = claimsSummaryRequest
    // Every condition must hold; an empty search text leaves the request unchanged.
    if (searchBy != null && searchText != null && searchText.isNotEmpty()) {
        // Match codes are case-sensitive. "serialNumber" is camelCase while the others use
        // snake_case. An unknown code is ignored.
        when (searchBy.codeValue) {
            "sales_order_numbers" -> request.salesOrderNumbers = searchText
            "credit_memo_numbers" -> request.creditMemoNumbers = searchText
            "po_numbers" -> request.poNumbers = searchText
            "claim_id" -> request.claimId = searchText
            "serialNumber" -> request.serialNumber = searchText
            else -> {
            }
        }
    }
    return request
}
