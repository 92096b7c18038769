/*
 * Enumerates order search kinds, each carrying the string key stored in value.
 */
package app.claims

enum class SearchType(val value: String) {
    SALES_ORDER("sales_order"),
    MINCRON_ITEM_NUMBER("mincron_item_numbers"),
    PO_NUMBER("po_numbers"),
    JOB_NAME("job_names"),
    SERIAL_NUMBER("serial_number"),
}
