package model

/**
 * An uploaded image: where to download it, its size and a preview link.
 */
data class DownloadUrlModel(
    val downloadUrl: String,
    val contentSize: Int? = null,
    val previewUrl: String? = null
)
