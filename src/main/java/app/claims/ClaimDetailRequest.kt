/*
 * Gson body for a claim detail lookup; vendor defaults to SearchHelper.getBrandName(), called on
 * each construction that omits it.
 */
package app.claims

import app.util.SearchHelper
import com.google.gson.annotations.SerializedName

data class ClaimDetailRequest(
    @SerializedName("vendor")
    var vendor:String= SearchHelper.getBrandName(),
    @SerializedName("item_guid")
    var itemGUID:String="c36a546b-4c88-ea78-926d-7b99b1677d2d",
)
