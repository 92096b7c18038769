/*
 * One image sent as base64 text; fileType is "jpeg" unless the caller sets it.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class UploadImageFile(
    @SerializedName("file_type")
    val fileType: String? = "jpeg",
    @SerializedName("file_base64")
    val fileBase64: String
)
