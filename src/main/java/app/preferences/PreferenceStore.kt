/*
 * Contract for saving and reloading claim-related models. Save methods take a model, and most
 * getters return it wrapped in an RxJava Single. The interface also offers a boolean flag setter,
 * a search-by field list and a way to reset the stored claim filter.
 */
package app.preferences

import app.claims.BillOfMaterials
import app.claims.ClaimFilter
import app.claims.FilterFieldDescriptorData
import app.claims.ReplacementPartsOrder
import app.claims.WarrantyUnitInformation
import io.reactivex.Single

interface PreferenceStore {
    fun saveSalesOrderReplacementParts(salesOrderReplacementParts: ReplacementPartsOrder)
    fun getSalesOrderReplacementParts(): Single<ReplacementPartsOrder>
    fun saveUnitInformation(unitInformationModel: WarrantyUnitInformation)
    fun getUnitInformation(): Single<WarrantyUnitInformation>
    fun saveBillOfMaterials(billOfMaterials: BillOfMaterials)
    fun getBillOfMaterials(): Single<BillOfMaterials>
    fun saveClaimFilter(claimFilter: ClaimFilter)
    /**
     * Unlike the other getters, this returns the filter directly rather than in a Single, so
     * callers get it synchronously.
     */
    fun getClaimFilter(): ClaimFilter
    fun setFlag(flag: Boolean)
    fun getSearchFilterFields(): Single<List<FilterFieldDescriptorData>>
    fun clearClaimFilter()
}
