package app.raldalix

import com.google.gson.annotations.SerializedName

/**
 * fileType is non-null in Kotlin, but Gson can still leave it null when "file_type" is missing.
 */
data class DocumentResponse(
    @SerializedName("title")
    var title: String?,
    @SerializedName("file_type")
    var fileType: String
)
