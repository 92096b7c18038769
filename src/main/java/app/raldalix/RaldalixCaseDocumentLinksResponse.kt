/*
 * Holds the JSON "records" array of case document links; the list may be null.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RaldalixCaseDocumentLinksResponse(
    @SerializedName("records")
    val records: List<RaldalixCaseDocumentLinkRecordResponse>? = null
)
