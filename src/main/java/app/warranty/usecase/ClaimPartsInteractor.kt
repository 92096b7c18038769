/*
 * Loads the replacement parts order for one failed part and narrows it to the parts that belong to
 * a given item and unit. A unit information lookup and an eligible parts request run together via
 * zip. The looked-up unit information is saved, then the parts are filtered and the chosen failed
 * part and QA code are marked. The lookup parameters depend on the preferred branch's region and
 * the homeowner's last name. A result with no matching part becomes an error Single.
 */
package app.warranty.usecase

import app.account.usecase.BranchInformationProvider
import app.claims.ReplacementPart
import app.claims.ReplacementPartsOrder
import app.claims.OrderItem
import app.domain.ProductSearchType
import app.util.SearchHelper
import io.reactivex.rxkotlin.Singles
import io.reactivex.Single

class ClaimPartsInteractor(
        private val getEligiblePartsUseCase: EligiblePartsUseCase,
        private val searchEntitlementUseCase: UnitInformationLookup,
        private val getPreferredBranchDetailsUseCase: BranchInformationProvider,
        private val saveUnitInformationModelUseCase: UnitInformationSaver
) : SalesOrderReplacementPartsLoader {

    override fun loadReplacementParts(
            failedPartModelNumber: String,
            salesOrderItem: OrderItem,
            itemGuid: String,
            unitSerialNumber: String,
            descriptionOfFailure: String?,
            claimSummaryPoNumber: String,
            homeownerLastName: String
    ): Single<ReplacementPartsOrder> {
        // The region is read once per call, before subscription. A missing branch, address or
        // region gives null, which does not equal "CA", so the California flag stays off. The
        // comparison ignores case, so "ca" also counts.
        val state = getPreferredBranchDetailsUseCase.value()?.address?.region
        // zip waits for both requests to succeed; if either fails, the result fails and nothing is
        // saved.
        return Singles.zip(
                searchEntitlementUseCase.lookupUnitInformation(
                        buildSearchParameters(
                                unitSerialNumber,
                                state.equals("CA", true),
                                homeownerLastName
                        )
                ),
                getEligiblePartsUseCase.getEligibleParts(salesOrderItem))
                .flatMap {
                    // The unit information is saved before filtering, so it is stored even when no
                    // part matches and the Single ends in an error.
                    saveUnitInformationModelUseCase.saveUnitInformation(it.first)
                    with(it.second) {
                        val matchingReplacementPartFromClaim = getMatchingReplacementParts(
                                failedPartModelNumber,
                                this,
                                itemGuid,
                                unitSerialNumber,
                                descriptionOfFailure)
                        if (matchingReplacementPartFromClaim.isNotEmpty()) {
                            // The header fields come from the eligible parts order; only its parts
                            // list is replaced by the matched subset.
                            Single.just(ReplacementPartsOrder(
                                    homeOwner,
                                    branchId,
                                    unitModelNumber,
                                    this.unitSerialNumber,
                                    matchingReplacementPartFromClaim,
                                    errors))
                        } else {
                            Single.error(Throwable("Unable to update claim at this time. Please try again later."))
                        }
                    }
                }
    }

    /**
     * Keeps each part whose warranty status has both the given item GUID and unit serial number
     * and that lists at least one failed part. Each kept part is changed in place by
     * markSelectedPart. A part without a warranty status never matches, since null cannot equal
     * the non-null itemGuid.
     */
    private fun getMatchingReplacementParts(
            failedPartModelNumber: String,
            salesOrderReplacementParts: ReplacementPartsOrder,
            itemGuid: String,
            unitSerialNumber: String,
            descriptionOfFailure: String?
    ): List<ReplacementPart> {
        val matchingReplacementParts = mutableListOf<ReplacementPart>()
        for (replacementPart in salesOrderReplacementParts.replacementParts) {
            val warrantyStatus = replacementPart.warrantyStatus
            if (warrantyStatus?.itemGuid == itemGuid
                    && warrantyStatus?.unitSerialNumber == unitSerialNumber
                    && replacementPart.failParts.isNotEmpty()) {
                markSelectedPart(replacementPart, failedPartModelNumber, descriptionOfFailure)
                matchingReplacementParts += replacementPart
            }
        }
        return matchingReplacementParts
    }

    // Selects the failed part with the given model number, deselects all others,
    // and selects the QA code that matches the failure description.
    private fun markSelectedPart(
            replacementPart: ReplacementPart,
            failedPartModelNumber: String,
            descriptionOfFailure: String?
    ) {
        // Only the first failed part with this component item number is selected. If none matches,
        // failedPart is null and every failed part ends up deselected.
        val failedPart = replacementPart.failParts.firstOrNull { it.componentItemNumber == failedPartModelNumber }
        failedPart?.isSelected = true
        replacementPart.failParts.filter { it != failedPart }
                .forEach { it.isSelected = false }

        // QA codes are searched only on the chosen failed part, by id. Other QA codes keep
        // whatever selection state they already had.
        if (!descriptionOfFailure.isNullOrEmpty()) {
            val qaCode = failedPart?.qaCodeList?.firstOrNull { it.id == descriptionOfFailure }
            qaCode?.isSelected = true
        }
    }

    /**
     * Builds the query map for the unit lookup. For example, serial "S1", not California and an
     * empty last name give four entries: manufacturer, serial, include set to claim_history, and
     * the standard search type.
     */
    private fun buildSearchParameters(
            serialNumber: String,
            isCalifornia: Boolean,
            lastName: String
    ): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("manufacturer_id", SearchHelper.getBrandName())
            put("serial_num", serialNumber)
            put("include", "claim_history")
            put("search_type", ProductSearchType.STANDARD.toString())
            // The California flag is either the string "true" or absent, never "false".
            if (isCalifornia) {
                put("is_california_flag", isCalifornia.toString())
            }
            if (lastName.isNotEmpty()) {
                put("last_name", lastName)
            }
        }
    }
}
