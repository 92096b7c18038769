/*
 * One status entry with its update time, both kept as strings.
 */
package app.claims

data class WarrantyHistoryStatus (
    val status:String,
    val updateDateTime:String
)
