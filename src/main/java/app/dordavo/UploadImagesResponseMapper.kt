/*
 * Converts upload response items to DownloadUrlModel, skipping items without a downloadUrl; size
 * and preview URL copy as they are.
 */
package app.dordavo

import app.raldalix.UploadImagesResponse
import model.DownloadUrlModel

internal class UploadImagesResponseMapper {

    fun mapItems(response: UploadImagesResponse?): List<DownloadUrlModel>? {
        val items = response?.data?.mapNotNull { item ->
            item.downloadUrl?.let { url ->
                DownloadUrlModel(
                    downloadUrl = url,
                    contentSize = item.contentSize,
                    previewUrl = item.previewUrl
                )
            }
        }?.toList()

        // An empty result, including one where every item lacked a URL, becomes null, so callers
        // see either null or a non-empty list.
        return if (items.isNullOrEmpty()) null else items
    }
}
