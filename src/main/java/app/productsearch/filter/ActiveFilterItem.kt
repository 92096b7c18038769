/*
 * An applied filter, always expanded and selected, whose title joins type and item, so Size and M
 * give Size: M.
 */
package app.productsearch.filter

data class ActiveFilterItem(
    private val filterTypeTitle: String,
    val filterItemTitle: String,
    val filterAttributeName: String,
    val filterCategoryId: String? = null
):BaseFilterItem("$filterTypeTitle: $filterItemTitle", categoryId = filterCategoryId, isExpanded = true, isSelected = true) {

}
