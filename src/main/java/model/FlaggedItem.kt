/*
 * A text-message model whose functions relabel fields.
 */
package model

import java.time.Instant

/**
 * A text message of a support case: the number it came from, its text and when it was sent.
 */
data class FlaggedItem(
    val itemId: String,
    val title: String?,
    val date: String? = null,
    val createdDate: Instant? = null
) {
    val id: String get() = itemId

    fun value(): String = itemId
    /**
     * title() returns the date and subtitle() the title field; value() and id both return itemId.
     */
    fun title(): String? = date
    fun subtitle(): String? = title
}
