/*
 * A comment model with nullable text; the secondary constructor leaves createdDate null and fills
 * only the timestamp label.
 */
package model

import java.time.Instant

/**
 * A comment of a support case's feed.
 */
data class FeedItem(
    val itemId: String,
    val fullname: String?,
    val message: String?,
    val createdDate: Instant? = null,
    val timestamp: String? = null
) {
    /** A comment just added here, labelled with the time it was written. */
    constructor(itemId: String, fullname: String?, message: String?, currentDateTimeLabel: String?) :
            this(itemId, fullname, message, null, currentDateTimeLabel)

    val id: String get() = itemId

    fun userName(): String? = fullname
    fun timeStamp(): String? = timestamp
    /**
     * Returns an empty string for a null message, so callers never get null.
     */
    fun description(): String = message.orEmpty()
}
