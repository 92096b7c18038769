/*
 * Wraps the nested "salesforce_case" object, which is null when the JSON lacks it.
 */
package app.raldalix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SalesforceCaseData(
    @Expose
    @SerializedName("salesforce_case")
    val salesforceCase: SalesforceCase? = null
)
