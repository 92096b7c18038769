/*
 * Gson serializes these three fields as a request body, sending isBase64Format under the
 * "base_64_format" key.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class GetFullDocumentRequestBody(
    @SerializedName("object_type")
    val objectType: String,
    @SerializedName("object_id")
    val objectId: String,
    @SerializedName("base_64_format")
    val isBase64Format: Boolean
)
