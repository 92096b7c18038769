package app.claims

import app.util.SearchHelper
import com.google.gson.annotations.SerializedName

/**
 * Class to define a Claim object when Claims are requested
 *
 * Sends data with the following structure
 * {
 *  vendor
 *  limit
 *  start_date
 *  end_date
 *  part_return_status_enum
 *  statuses
 *  branch_ids
 *  customer_numbers
 *  claim_id
 *  serialNumber
 *  sales_order_numbers
 *  po_numbers
 *  credit_memo_numbers
 * }
 * @param vendor name of the brand we are retrieving the claims for
 * @param limit number of claims
 * @param fromDate start claim search date to search
 * @param toDate end claim search date to search
 * @param failedPartToReturn part return status to search claims for
 * @param claimStatus list of status
 * @param branchId list of customer branch ids
 * @param customerNumbers customer number to search claims for
 * @param claimId claim id number
 * @param serialNumber serial number of the unit to search claims for
 * @param salesOrderNumbers comma separated list of the sales orders
 * @param poNumbers comma separated list of the purchase orders
 * @param creditMemoNumbers comma separated list of credit memo numbers
 */
data class ClaimsSummaryRequest(@SerializedName("vendor") private val vendor: String = SearchHelper.getBrandName(),
                                @SerializedName("limit") private val limit: Int,
                                @SerializedName("start_date") private val fromDate: String?,
                                @SerializedName("end_date") private val toDate: String?,
                                @SerializedName("part_return_status_enum") private val failedPartToReturn: String?,
                                @SerializedName("statuses") private val claimStatus: String?,
                                @SerializedName("branch_ids") private val branchId: String?,
                                @SerializedName("customer_numbers") private val customerNumbers: String,
                                @SerializedName("claim_id") private var claimId: String? = null,
                                @SerializedName("serialNumber") private var serialNumber: String? = null,
                                @SerializedName("sales_order_numbers") private var salesOrderNumbers: String? = null,
                                @SerializedName("po_numbers") private var poNumbers: String? = null,
                                @SerializedName("credit_memo_numbers") private var creditMemoNumbers: String? = null
) {

    /**
     * The optional search fields are private vars so they can be set after construction and still
     * be read by Gson through their SerializedName keys. Setting one to null leaves it out of the
     * serialized body under Gson's default of skipping nulls.
     */
    fun setClaimId(claimId: String?) {
        this.claimId = claimId
    }

    /**
     * Sets the unit serial sent under the "serialNumber" key; unlike the other keys this one is
     * camel case, so it must match the server exactly.
     */
    fun setSerialNumber(serialNumber: String?) {
        this.serialNumber = serialNumber
    }

    /**
     * Takes the sales orders as one comma separated string, not a list; the caller is responsible
     * for joining the values.
     */
    fun setSalesOrderNumbers(salesOrderNumbers: String?) {
        this.salesOrderNumbers = salesOrderNumbers
    }

    /**
     * Takes the purchase orders as one comma separated string sent under "po_numbers".
     */
    fun setPoNumbers(poNumbers: String?) {
        this.poNumbers = poNumbers
    }

    /**
     * Takes the credit memo numbers as one comma separated string sent under
     * "credit_memo_numbers".
     */
    fun setCreditMemoNumbers(creditMemoNumbers: String?) {
        this.creditMemoNumbers = creditMemoNumbers
    }
}
