package app.claims

import com.selveno.domain.models.search.warrantyEntitlement.success.Owner

/**
 * Installation date and owner are mutable so the unit can be edited after lookup.
 */
data class WarrantyUnitInformation (
    val serialNumber:String ,
    val modelNumber:String ,
    var installationDate:String? ,
    var owner: Owner ,
    val isInstallationDateModifyAllowed:Boolean,
    val maximumDateInstallDateIsAllowed:String
)
