package app.productsearch.filter

/**
 * Items and expanded are var so the list can be replaced or toggled in place.
 */
data class FilterTypeModel(
    val filterTitle: String,
    val selectionType: FilterSelectionType,
    var items: List<BaseFilterItem>,
    val attributeName: String? = null,
    var isExpanded: Boolean = false,
    val isActiveFilter: Boolean = false
){
    /**
     * Prints each property under its own name, with the item list as filterItems.
     */
    override fun toString(): String {
        return "FilterTypeModel(filterTitle=$filterTitle, filterSelectionType=$selectionType, filterItems=$items, filterAttributeName=$attributeName, isExpanded=$isExpanded, isActiveFilter=$isActiveFilter)"
    }
}
