/*
 * Builds the claims summary request from a page size, an optional filter and a default account
 * list. createClaimsSummaryRequest fills in dates, filter codes and accounts, then hands the
 * request to applySearchCriteria, which may set one search field before it is returned. A null
 * filter yields a request with the default date window, the given accounts and no other criteria.
 */
package app.bom

import app.claims.ClaimFilter
import app.claims.ClaimsSummaryRequest as ClaimSummaryRequest
import app.util.AppUtils as Utility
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
    val currentDate = Date()
    val fromDateDefault =
        Utility.formatDateWithOffset(currentDate, Calendar.MONTH, -2, "MM/dd/yyyy")
    // A filter date is passed through unchanged; without one, the start is the current date offset
    // by -2 months in MM/dd/yyyy.
    val fromDate: String = filter?.fromDate ?: fromDateDefault

    val toDate: String = calculateEndDate(filter?.toDate, currentDate)

    val selectedPartReturnStatus = filter?.failedPartToReturn?.codeValue
    val selectedClaimStatus = filter?.claimStatus?.codeValue
    val selectedBranchNumber = filter?.branch?.branchId
    // The filter's account, when present, replaces the comma-separated default list.
    val selectedAccounts = filter?.account?.toString() ?: accountCommaSeparated

    val request = ClaimSummaryRequest(
        limit = page,
        fromDate = fromDate,
        toDate = toDate,
        failedPartToReturn = selectedPartReturnStatus,
        claimStatus = selectedClaimStatus,
        branchId = selectedBranchNumber,
        customerNumbers = selectedAccounts
    )
    return applySearchCriteria(request, filter)
}

// The end date is moved one day forward; an unparsable date falls back to the current date.
private fun calculateEndDate(
    toDate: String?,
    currentDate: Date
): String {
    // Null or blank input is formatted with MM/dd/yyyy, while the parsed and fallback results use
    // M/d/yy.
    var endDate: String
    if (toDate == null || toDate.isBlank()) {
        endDate = Utility.formatDateWithOffset(currentDate, Calendar.DAY_OF_WEEK, 1, "MM/dd/yyyy")
    } else {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range day or month values roll
            // over instead of throwing; only ParseException is caught.
            val toInputFormat = SimpleDateFormat("M/d/yy", Locale.getDefault())
            val monthSpecifiedToDate = toInputFormat.parse(toDate)
            endDate =
                Utility.formatDateWithOffset(
                    monthSpecifiedToDate,
                    Calendar.DAY_OF_WEEK,
                    1,
                    "M/d/yy"
                )
        } catch (e: ParseException) {
            endDate = Utility.formatDateWithOffset(currentDate, Calendar.DAY_OF_WEEK, 1, "M/d/yy")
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
    // Text that is blank but not empty still passes this check. The request is changed in place
    // through its setters and the same instance is returned; an unknown code value leaves it as
    // built.
    if (searchBy != null && searchText != null && searchText.isNotEmpty()) {
        when (searchBy.codeValue) {
            "sales_order_numbers" -> request.setSalesOrderNumbers(searchText)
            "credit_memo_numbers" -> request.setCreditMemoNumbers(searchText)
            "po_numbers" -> request.setPoNumbers(searchText)
            "claim_id" -> request.setClaimId(searchText)
            "serialNumber" -> request.setSerialNumber(searchText)
            else -> {
            }
        }
    }
    return request
}
