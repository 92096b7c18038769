/*
 * Links a claim ID, item GUID and unit serial to a status string.
 */
package app.claims

data class WarrantyStatus (
    val claimId:String,
    val itemGuid:String,
    val status:String,
    val  unitSerialNumber:String
)
