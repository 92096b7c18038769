/*
 * content is the same stream object as inputStream, so reading through either advances both.
 */
package model

import java.io.InputStream

/**
 * The full content of a case document, unread: whoever takes it reads and closes the stream.
 */
data class FullDocumentModel(
    val inputStream: InputStream,
    val type: String,
    val title: String
) {
    val content: InputStream get() = inputStream
    val fileName: String get() = title
}
