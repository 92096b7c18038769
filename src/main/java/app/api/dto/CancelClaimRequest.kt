/*
 * Cancel-claim body whose delete_from_vendor defaults to SearchHelper.getBrandName(), evaluated
 * whenever that argument is omitted.
 */
package app.api.dto

import app.util.SearchHelper
import com.google.gson.annotations.SerializedName

data class CancelClaimRequest(
    @SerializedName("war_item_guids") val claimGUID: String,
    @SerializedName("delete_from_vendor") val deleteFromVendor: String = SearchHelper.getBrandName())
