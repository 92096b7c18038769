/*
 * Builds an upload request from base64 strings and a case id, returning null instead of a body
 * that would carry nothing.
 */
package app.dordavo

import app.raldalix.UploadImageFile
import app.raldalix.UploadImagesRequestBody

internal class UploadImagesRequestMapper {

    fun buildUploadRequest(
        images: List<String>,
        salesforceCaseId: String
    ): UploadImagesRequestBody? {
        if (salesforceCaseId.isBlank()) return null
        if (images.isEmpty()) return null

        val files = images
            .filter { it.isNotBlank() }
            .map { base64 ->
                UploadImageFile(
                    fileBase64 = base64
                )
            }

        // Blank strings are dropped first, so input like ["", "  "] gets past the empty check
        // above but ends here as null.
        if (files.isEmpty()) return null

        return UploadImagesRequestBody(
            files = files.toList(),
            salesforceId = salesforceCaseId
        )
    }
}
