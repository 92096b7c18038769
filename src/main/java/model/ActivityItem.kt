/*
 * Holds four nullable strings and exposes them under row-style accessor names.
 */
package model

/**
 * An entry of a support case's activity history.
 */
data class ActivityItem(
    val title: String?,
    val description: String?,
    val date: String?,
    val staff: String?
) {
    /**
     * A null part prints as null, e.g. "null|d|s" when there is no title.
     */
    val id: String get() = "$title|$date|$staff"

    fun title(): String? = title
    fun value(): String? = staff
    fun label(): String? = date
    fun subtitle(): String? = description
}
