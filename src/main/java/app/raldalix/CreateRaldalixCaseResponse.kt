/*
 * Holds the reply's "data" object; it stays null when Gson finds no such key.
 */
package app.raldalix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateRaldalixCaseResponse(
    @Expose
    @SerializedName("data")
    var data: SalesforceCaseData? = null
)
