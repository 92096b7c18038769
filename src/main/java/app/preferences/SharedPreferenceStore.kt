/*
 * Persists claim models in AppPreferences as Gson JSON strings, each under its own fixed key, and
 * reads them back into RxJava Singles. Unit information and bill of materials are converted to
 * their API response types before saving. Their getters parse that same response type and convert
 * it back, so each save and load pair must stay symmetric. getSalesOrderReplacementParts turns a
 * null parse into an error Single. The claim filter uses dedicated AppPreferences accessors and is
 * returned without a Single, while the search-by options are built in code and never stored.
 */
package app.preferences

import android.content.Context
import app.api.dto.BillOfMaterialsResponse
import app.api.dto.UnitInformationModelResponse
import app.bom.convertToBillOfMaterialsResponse
import app.bom.getBillOfMaterials
import app.bom.toUnitInformationModel
import app.bom.toUnitInformationModelResponse
import app.claims.BillOfMaterials
import app.claims.ClaimFilter
import app.claims.FilterFieldDescriptorData
import app.claims.ReplacementPartsOrder
import app.claims.SearchType as SearchOrderType
import app.claims.WarrantyUnitInformation
import app.util.AppPreferences
import com.google.gson.Gson
import io.reactivex.Single

class SharedPreferenceStore(
    private val context: Context,
    private val sharedPreferencesWrapper: AppPreferences) : PreferenceStore
{

    /** Builds one search-by option. */
    private fun getSearchOrderByItem(displayName: String, idString: String, label: String, enumValue: String): FilterFieldDescriptorData {
        return FilterFieldDescriptorData(displayName, idString, label, enumValue)
    }

    override fun saveSalesOrderReplacementParts(salesOrderReplacementParts: ReplacementPartsOrder) {
        // Serialized as the domain type itself; the key "salesOrderReplacementParts" must match
        // the one getSalesOrderReplacementParts reads.
        val json = Gson().toJson(salesOrderReplacementParts)
        sharedPreferencesWrapper.saveSelfKeyedString(context, json, "salesOrderReplacementParts")
    }

    override fun getSalesOrderReplacementParts(): Single<ReplacementPartsOrder> {
        val body = sharedPreferencesWrapper.getPrefValueByName(context, "salesOrderReplacementParts")
        // With nothing stored, Gson returns null here, so the Single carries an error instead of a
        // value.
        val model = Gson().fromJson(body, ReplacementPartsOrder::class.java)
        return if (model != null) Single.just(model)
        else Single.error(IllegalStateException("No replacement parts order saved"))

    }

    override fun saveUnitInformation(unitInformationModel: WarrantyUnitInformation) {
        // Converted to the response type first, because getUnitInformation parses
        // UnitInformationModelResponse back out of this key.
        val installationRecord = unitInformationModel.toUnitInformationModelResponse()
        val serializedUnitInformationModel = Gson().toJson(installationRecord)
        sharedPreferencesWrapper.saveSelfKeyedStringValue(
            context,
            serializedUnitInformationModel,
            "unitInformationModel")
    }

    override fun getUnitInformation(): Single<WarrantyUnitInformation> {
        val getStringResponse = sharedPreferencesWrapper.getPrefValueByNameOnce(context, "unitInformationModel")
        val savedPayload  = Gson().fromJson(getStringResponse,
            UnitInformationModelResponse::class.java)

        // with makes the parsed response the receiver, so toUnitInformationModel converts it and
        // the result is emitted at once through Single.just.
        with (savedPayload) {
            val unitInformationModel = toUnitInformationModel()
            return Single.just(unitInformationModel)
        }
    }

    // Saved as a BillOfMaterialsResponse, the same type getBillOfMaterials parses back.
    override fun saveBillOfMaterials(billOfMaterials: BillOfMaterials) {
        val bomRequest = billOfMaterials.convertToBillOfMaterialsResponse()
        val serialBomRequest = Gson().toJson(bomRequest)
        // Written under "billOfMaterials", the key getBillOfMaterials reads back via
        // getPrefValueByNameAgain.
        sharedPreferencesWrapper.saveSelfKeyedStringEntry(context,
            serialBomRequest, "billOfMaterials")
    }

    override fun getBillOfMaterials(): Single<BillOfMaterials> {
        val getBillOfMaterialsResponse = sharedPreferencesWrapper
            .getPrefValueByNameAgain(context, "billOfMaterials")
        val response = Gson()
            .fromJson(getBillOfMaterialsResponse,
                BillOfMaterialsResponse::class.java)
        // This call resolves to the imported one-argument app.bom function that turns the parsed
        // response into a BillOfMaterials, not to this no-argument override.
        return Single.just(getBillOfMaterials(response))
    }

    override fun setFlag(flag: Boolean) {
        // The flag goes straight to AppPreferences with no JSON conversion and has no matching
        // getter in this store.
        sharedPreferencesWrapper.setFromRheemWarranty(context, flag)
    }

    override fun saveClaimFilter(claimFilter: ClaimFilter) {
        val claimFilterString = Gson().toJson(claimFilter)
        // The filter JSON goes through AppPreferences' own claim-filter setter instead of a named
        // key, the same accessor clearClaimFilter uses.
        sharedPreferencesWrapper.setClaimFilter(context, claimFilterString)
    }

    // Returns the plain value, not a Single; after clearClaimFilter or before any save the stored
    // default "{}" gives an empty filter.
    override fun getClaimFilter(): ClaimFilter {
        val claimFilterString =
            sharedPreferencesWrapper.getClaimFilter(context)
        return Gson().fromJson(claimFilterString, ClaimFilter::class.java)
    }

    override fun getSearchFilterFields(): Single<List<FilterFieldDescriptorData>> {
        // Five fixed options with ids "1" to "5"; each label serves as both displayName and label,
        // paired with its SearchOrderType value string, and the list keeps this order.
        val salesOrderField =  getSearchOrderByItem("Sales order number",
            "1","Sales order number", SearchOrderType.SALES_ORDER.value)
        val partsField =  getSearchOrderByItem("Replacement part number",
            "2","Replacement part number", SearchOrderType.MINCRON_ITEM_NUMBER.value)
        val poNumberField =  getSearchOrderByItem("Purchase order number",
            "3","Purchase order number", SearchOrderType.PO_NUMBER.value)
        val jobNameField =  getSearchOrderByItem("Job Name",
            "4","Job Name", SearchOrderType.JOB_NAME.value)
        val serialNumberField =  getSearchOrderByItem("Serial number",
            "5","Serial number",SearchOrderType.SERIAL_NUMBER.value)
        return Single.just(listOf(salesOrderField, partsField, poNumberField, jobNameField, serialNumberField))
    }

    override fun clearClaimFilter() {
        // Assigning null here infers the type Nothing?, so setClaimFilter receives a plain null
        // rather than serialized JSON.
        val emptyFilter = null
        sharedPreferencesWrapper.setClaimFilter(context, emptyFilter)
    }
}
