/*
 * Holds the "data" list of upload results; the list may be null.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class UploadImagesResponse(
    @SerializedName("data")
    val data: List<UploadImagesResponseData>? = null
)
