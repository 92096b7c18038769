/*
 * Outer wrapper for the case-list reply; its "data" is null when absent.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class GetRaldalixCasesData(
    @SerializedName("data")
    val data: GetRaldalixCasesResponse? = null
)
