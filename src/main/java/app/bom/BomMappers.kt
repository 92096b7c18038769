package app.bom

import app.api.dto.BillOfMaterialsResponse
import app.api.dto.BillOfMaterialsResponseBody
import app.api.dto.FailedPartResponse
import app.api.dto.QaCodeResponse
import app.api.dto.ReplacementPartResponse
import app.claims.BillOfMaterials
import app.claims.RheemFailedPart as FailedPart
import app.claims.RheemQaCode as QaCode
import app.claims.RheemReplacementPart as ReplacementPart
import java.util.Locale
import io.reactivex.Single

/**
 * A file with internal functions to help translate between model objects and API request/response
 * objects, and vice-versa.
 * */
/**
 * Function that is called to package a lot of the information for an API call.
 */
internal fun BillOfMaterials.convertToBillOfMaterialsResponse(): BillOfMaterialsResponse =
    BillOfMaterialsResponse(
        billOfMaterialItems = toFailedPartDtos(this.failedParts),
        marketingModelNumber = "",
        genericQaCodeResponses = toQaCodeDtos(this.genericQaCodes),
    )

/**
 * Function used to compile the lists of replacement parts into responses that are compatible with
 * our API.
 */
internal fun toResponseItemDtos(responseList: List<ReplacementPart>): List<ReplacementPartResponse> =
    responseList.map {
        // One-to-one field copy. The boolean names differ between model and DTO (isEcom to ecom,
        // isPartOnline to online, qtyAvailableAtBranch to qtyAvailable).
        ReplacementPartResponse(
            branchId = it.branchId,
            brand = it.brand,
            description = it.description,
            ecom = it.isEcom,
            gemItem = it.isGemItem,
            gemVendorDiscontinued = it.isGemVendorDiscontinued,
            itemDescription = it.itemDescription,
            itemId = it.itemId,
            manufacturer = it.manufacturer,
            manufacturerProductNumber = it.manufacturerProductNumber,
            mincronProductNumber = it.mincronProductNumber,
            netPrice = it.netPrice,
            online = it.isPartOnline,
            pimId = it.pimId,
            pmfItem = it.pmfItem,
            qtyAllBranches = it.qtyAllBranches,
            qtyAvailable = it.qtyAvailableAtBranch,
            qtyNearby = it.qtyNearby,
            sanitizedTaxonomy = it.sanitizedTaxonomy,
            sendToVendorAsProductNumber = it.sendToVendorAsProductNumber,
            isSerialRequired = it.isSerialRequired,
            unitOfMeasure = it.unitOfMeasure,
        )
    }.toList()

/**
 * Function used to compile a list of QA codes into responses that can be used by the API.
 */
internal fun toQaCodeDtos(qaCodeList: List<QaCode>): List<QaCodeResponse> =
    qaCodeList.map {
        // isPartOfGenericList maps to isGenericList, which is the flag separating generic codes
        // from part-specific codes.
        QaCodeResponse(
            codeDescription = it.description,
            codeId = it.id,
            isActive = it.isActive,
            isGenericList = it.isPartOfGenericList,
        )
    }.toList()

/**
 * Function used to change a model from the representation used by the app, to one compatible with
 * the API.
 */
internal fun toFailedPartDtos(rheemFailedParts: List<FailedPart>): List<FailedPartResponse> =
    rheemFailedParts.map {
        // Nested replacement parts and QA codes are converted too, so each failed part carries its
        // full sub-lists in the request.
        FailedPartResponse(
            availableReplacementItems = toResponseItemDtos(it.availableReplacementParts),
            componentDescription = it.componentDescription,
            componentItemNumber = it.componentItemNumber,
            daysAfterInstallForLabor = it.daysAfterInstallForLabor,
            matchingProductDescription = it.matchingProductDescription,
            isMatchingProductEcom = it.isMatchingProductEcom,
            isMatchingProductGemVendorDiscontinued = it.isMatchingProductGemVendorDiscontinued,
            matchingProductPimId = it.matchingProductPimId,
            matchingProductPrice = it.matchingProductPrice,
            matchingProductQty = it.matchingProductQty,
            matchingProductQtyAll = it.matchingProductQtyAll,
            matchingProductQtyNearby = it.matchingProductQtyNearby,
            matchingProductUnitOfMeasure = it.matchingProductUnitOfMeasure,
            maxLabor = it.maxLabor,
            partType = it.partType,
            primaryBranch = it.primaryBranch,
            qaCodes = toQaCodeDtos(it.qaCodes),
            sanitizedTaxonomy = it.sanitizedTaxonomy,
            isSerialRequired = it.isSerialRequired,
        )
    }.toList()

/**
 * Used to restructure the list of replacement part responses into our used format.
 */
internal fun toResponseModels(
    sanitizedTaxonomy: String?,
    replacementItems: List<ReplacementPartResponse>?,
): List<ReplacementPart> {
    // A null replacementItems list gives an empty result rather than an error.
    val list: MutableList<ReplacementPart> = arrayListOf()
    replacementItems?.forEach {
        list.add(
            ReplacementPart(
                branchId = it.branchId.orEmpty(),
                brand = it.brand.orEmpty(),
                description = it.description.orEmpty(),
                isEcom = it.ecom ?: false,
                isGemItem = it.gemItem ?: false,
                isGemVendorDiscontinued = it.gemVendorDiscontinued ?: false,
                itemDescription = it.itemDescription.orEmpty(),
                itemId = it.itemId.orEmpty(),
                manufacturer = it.manufacturer.orEmpty(),
                manufacturerProductNumber = it.manufacturerProductNumber.orEmpty(),
                mincronProductNumber = it.mincronProductNumber.orEmpty(),
                netPrice = it.netPrice ?: 0f,
                isPartOnline = it.online ?: false,
                pimId = it.pimId.orEmpty(),
                pmfItem = it.pmfItem.orEmpty(),
                qtyAllBranches = it.qtyAllBranches ?: 0,
                qtyAvailableAtBranch = it.qtyAvailable ?: 0,
                qtyNearby = it.qtyNearby ?: 0,
                sanitizedTaxonomy = sanitizedTaxonomy?.uppercase(Locale.getDefault()) ?: "",
                sendToVendorAsProductNumber = it.sendToVendorAsProductNumber.orEmpty(),
                isSerialRequired = it.isSerialRequired ?: false,
                unitOfMeasure = it.unitOfMeasure.orEmpty(),
            ),
        )
    }
    // The first part is marked selected so a default choice exists. An empty list stays empty and
    // nothing is selected.
    if (list.size > 0) {
        list.first().isSelected = true
    }
    return list.toList()
}

/**
 * A function for converting an API response object that has acquired lists of items from an object
 * into the model that the app can use.
 *
 * Used to restructure the list of failed parts into the application model from the response model.
 */
internal fun getFailPartsWithReplacements(failedParts: List<FailedPartResponse?>?): List<FailedPart> {
    val list: MutableList<FailedPart> = arrayListOf()
    // Failed parts that are null or have no replacement items are dropped. For example, 3 inputs
    // with one empty replacement list give 2 models. All null fields default to empty strings,
    // false or 0.
    failedParts?.filter { !it?.availableReplacementItems.isNullOrEmpty() }?.forEach {
        list.add(
            FailedPart(
                availableReplacementParts =
                toResponseModels(it?.sanitizedTaxonomy, it?.availableReplacementItems),
                qaCodes =
                getQaCodes(it?.qaCodes),
                componentDescription = it?.componentDescription.orEmpty(),
                componentItemNumber = it?.componentItemNumber.orEmpty(),
                daysAfterInstallForLabor = it?.daysAfterInstallForLabor ?: 0,
                matchingProductDescription = it?.matchingProductDescription.orEmpty(),
                isMatchingProductEcom = it?.isMatchingProductEcom ?: false,
                isMatchingProductGemVendorDiscontinued = it?.isMatchingProductGemVendorDiscontinued ?: false,
                isSerialRequired = it?.isSerialRequired ?: false,
                matchingProductPimId = it?.matchingProductPimId ?: 0f,
                matchingProductPrice = it?.matchingProductPrice ?: 0f,
                matchingProductQty = it?.matchingProductQty ?: 0,
                matchingProductQtyAll = it?.matchingProductQtyAll ?: 0,
                matchingProductQtyNearby = it?.matchingProductQtyNearby ?: 0,
                matchingProductUnitOfMeasure = it?.matchingProductUnitOfMeasure.orEmpty(),
                maxLabor = it?.maxLabor ?: 0,
                partType = it?.partType.orEmpty(),
                primaryBranch = it?.primaryBranch ?: 0,
                sanitizedTaxonomy = it?.sanitizedTaxonomy?.uppercase(Locale.getDefault()).orEmpty(),
            ),
        )
    }
    return list.toList()
}

/**
 * Function used to restructure the list of QA codes into the application models.
 */
internal fun getQaCodes(qaCodes: List<QaCodeResponse?>?): List<QaCode> {
    val list: MutableList<QaCode> = arrayListOf()
    qaCodes?.forEach {
        list.add(
            QaCode(
                description = it?.codeDescription.orEmpty(),
                id = it?.codeId.orEmpty(),
                isActive = it?.isActive ?: false,
                isPartOfGenericList = it?.isGenericList ?: false,
            ),
        )
    }
    return list.toList()
}

/**
 * Function that restructures the response into the model object.
 */
internal fun getBillOfMaterials(response: BillOfMaterialsResponse?) = BillOfMaterials(
    failedParts = getFailPartsWithReplacements(response?.billOfMaterialItems),
    genericQaCodes = getQaCodes(response?.genericQaCodeResponses),
)

/**
 * Checks that the response's lists are neither null nor empty and then turns the first such
 * response into a model.
 */
internal fun BillOfMaterialsResponseBody.toBillOfMaterialsSingle(): Single<BillOfMaterials> {
    // Entries are scanned in order, and null entries count as having empty lists.
    this.data?.forEach {
        val failedParts = it?.billOfMaterialItems
        val qaCodes = it?.genericQaCodeResponses
        // Both lists must be non-empty for an entry to be accepted. An entry with parts but no
        // generic QA codes is skipped.
        if (!failedParts.isNullOrEmpty() && !qaCodes.isNullOrEmpty()) {
            // Only the first qualifying entry is returned, and later entries are ignored. Failed
            // parts that lack replacements are still filtered out here, so the model's failedParts
            // can be empty even though this check passed.
            return Single.just(BillOfMaterials(getFailPartsWithReplacements(failedParts), getQaCodes(qaCodes)))
        } else {
            null
        }
    }
    // Reached when data is null, empty, or contains no entry with both lists populated.
    return Single.error(Throwable("One of the lists in the bill of materials call was either null or empty"))
}
