package app.raldalix

import com.google.gson.annotations.SerializedName

/**
 * thumbnailBase64 holds base64 text from "thumbnail_base64", not a decoded image; any field may be
 * null.
 */
data class RaldalixCaseDocumentLinkRecordResponse(
    @SerializedName("content_document_id")
    val documentId: String? = null,
    @SerializedName("content_document")
    val document: DocumentResponse? = null,
    @SerializedName("thumbnail_base64")
    val thumbnailBase64: String? = null
)
