package app.productsearch.filter

/**
 * Items and expanded are var so the list can be replaced or toggled in place.
 */
data class FilterTypeModel(
    val filterTitle: String,
    val selectionType: FilterSelectionType,
    var items: List<BaseFilterItem>,
    val attributeName: String? = null,
    var expanded: Boolean = false,
    val active: Boolean = false
){
    /**
     * Prints renamed labels, not the property names, so log searches must use these.
     */
    override fun toString(): String {
        return "FilterTypeModel(filterTitle=$filterTitle, filterSelectionType=$selectionType, filterItems=$items, filterAttributeName=$attributeName, isExpanded=$expanded, isActiveFilter=$active)"
    }
}
