/*
 * One QA code; only isSelected can change, and it starts false.
 */
package app.claims

data class RheemQaCode(
    val description: String,
    val id: String,
    val isActive: Boolean,
    val isPartOfGenericList: Boolean,
    var isSelected: Boolean = false
)
