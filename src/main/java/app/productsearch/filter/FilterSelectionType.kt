/*
 * Whether a filter group's options show as checkboxes or radio buttons.
 */
package app.productsearch.filter

enum class FilterSelectionType {
    CHECKBOX,
    RADIOBUTTON
}
