/*
 * Four required strings with alias properties; type and extension both return fileType, and
 * image64() returns the thumbnail, not the full document.
 */
package model

/**
 * A document attached to a support case: its id, a base64 thumbnail, its title and file type.
 */
data class CaseDocument(
    val id: String,
    val thumbnailBase64: String,
    val name: String,
    val fileType: String
) {
    val title: String get() = name
    val type: String get() = fileType
    val extension: String get() = fileType

    fun image64(): String = thumbnailBase64
}
