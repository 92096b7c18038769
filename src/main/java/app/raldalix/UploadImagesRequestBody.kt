/*
 * Request body sending the image list with a "salesforce_id"; neither field may be null.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class UploadImagesRequestBody(
    @SerializedName("files")
    val files: List<UploadImageFile>,
    @SerializedName("salesforce_id")
    val salesforceId: String
)
