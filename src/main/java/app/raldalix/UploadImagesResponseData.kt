/*
 * Describes one uploaded file by its download URL, preview URL and contentSize, any of which may
 * be null.
 */
package app.raldalix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UploadImagesResponseData(
    @Expose
    @SerializedName("download_url")
    val downloadUrl: String? = null,
    @Expose
    @SerializedName("content_size")
    val contentSize: Int? = null,
    @Expose
    @SerializedName("preview_url")
    val previewUrl: String? = null
)
