/*
 * Maps a case result read from "id", "success" and "errors"; errors is an untyped list, and every
 * field may be null.
 */
package app.raldalix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SalesforceCase(
    @Expose
    @SerializedName("id")
    val caseId: String? = null,
    @Expose
    @SerializedName("success")
    val wasSuccessful: Boolean? = null,
    @Expose
    @SerializedName("errors")
    val errors: List<*>? = null
)
