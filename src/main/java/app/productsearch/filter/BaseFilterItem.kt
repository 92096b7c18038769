/*
 * Filter row data where only the expanded and selected flags can change.
 */
package app.productsearch.filter

open class BaseFilterItem(
    val title: String,
    val count: Int = 0,
    val categoryId: String? = null,
    var isExpanded: Boolean = false,
    var isSelected: Boolean = false
) {
}
