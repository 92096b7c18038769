/*
 * Converts the sales-with-bill-of-material replacement response into a ReplacementPartsOrder.
 * toSalesOrderReplacementParts maps the owner and header fields, then toReplacementParts builds
 * one ReplacementPart per warranty item. Each part gets its possible failed parts from toBomLines
 * and its QA code lists from toLineItemList. The reason for failure stored on each warranty item
 * decides which QA codes come back selected. parseErrorMessage separately pulls the first error
 * message out of a failed call's JSON body.
 */
package app.bom

import app.api.dto.HomeOwner
import app.api.dto.QaCodeResponse
import app.api.dto.ReasonForFailure
import app.api.dto.RheemWarrantyAddress
import app.api.dto.SalesOrderFailedPartResponse
import app.api.dto.SalesOrderReplacementResponse
import app.api.dto.SalesWarrantyItem
import app.api.dto.WarrantyStatus as WarrantyStatusResponse
import app.claims.SalesOrderFailedPart as FailedPart
import app.claims.ReplacementPart
import app.claims.ReplacementPartsOrder
import app.claims.RheemQaCode
import app.claims.WarrantyStatus
import app.errors.ErrorResponse
import com.google.gson.Gson
import com.selveno.domain.models.search.warrantyEntitlement.success.Address
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner
import io.reactivex.Single
import okhttp3.ResponseBody

/**
 * A null homeowner yields an Owner with empty names, phone and address fields; the phone is read
 * from the homeowner's address.
 */
private fun HomeOwner?.toOwner(): Owner {
    val owner = Owner()
    owner.firstName = this?.firstName ?: ""
    owner.lastName = this?.lastName ?: ""
    owner.phoneNum = this?.address?.phone ?: ""
    owner.address = this?.address.toAddress()

    return owner
}

/**
 * state is stored as region, matching how the homeowner mapper reads owner addresses back into
 * state.
 */
private fun RheemWarrantyAddress?.toAddress(): Address {
    val address = Address()
    address.address1 = this?.addressOne ?: ""
    address.address2 = this?.addressTwo ?: ""
    address.region = this?.state ?: ""
    address.city = this?.city ?: ""
    address.postcode = this?.postalCode ?: ""

    return address
}

/**
 * Calling body.string() consumes the response body, so it can be read only once. A null body gives
 * a null string, which Gson turns into null, and the result is then an empty string, just as when
 * the JSON holds no errors. Malformed JSON makes Gson throw.
 */
fun parseErrorMessage(body: ResponseBody?): String {
    val gson = Gson()
    val errorResponse: ErrorResponse? =
        gson.fromJson(body?.string(), ErrorResponse::class.java)

    return errorResponse?.errors?.firstOrNull()?.message ?: ""
}

private fun List<SalesOrderFailedPartResponse>.toBomLines(
    selectedReasonForFailure: ReasonForFailure?
): List<FailedPart> {

    // Only the first failed part is marked selected, so a list of three yields true, false, false;
    // an empty list yields no lines.
    var firstLine = true

    val bomLineItems = mutableListOf<FailedPart>()

    forEach { salesWithBomFailedPartResponse ->

        val lineItems = (salesWithBomFailedPartResponse.qaCodeList ?: listOf())
            .toLineItemList(selectedReasonForFailure)

        bomLineItems.add(
            FailedPart(
                componentItemNumber = salesWithBomFailedPartResponse.componentItemNumber ?: "",
                qaCodeList = lineItems,
                isSelected = firstLine,
                daysAfterInstallForLabor = salesWithBomFailedPartResponse.daysAfterInstallForLabor ?: 0,
                maxLabor = salesWithBomFailedPartResponse.maxLabor ?: 0,
                replacementPartNumberTranslated = salesWithBomFailedPartResponse.replacementPartNumberTranslated
                    ?: ""
            )
        )
        if (firstLine)
            firstLine = false
    }

    return bomLineItems
}

/**
 * A code is marked selected when its id equals the selected reason's code id, so with selected id
 * "A", codes "A" and "B" map to true and false. Missing descriptions and ids become empty strings,
 * and missing flags become false.
 */
private fun List<QaCodeResponse>.toLineItemList(
    selectedReasonForFailure: ReasonForFailure?
): List<RheemQaCode> {
    val qaCode = mutableListOf<RheemQaCode>()
    forEach {
        qaCode.add(
            element = RheemQaCode(
                description = it.codeDescription ?: "",
                id = it.codeId ?: "",
                isActive = it.isActive ?: false,
                isPartOfGenericList = it.isGenericList ?: false,
                isSelected = selectedReasonForFailure?.codeId.equals(it.codeId)
            )
        )
    }

    return qaCode
}

private fun SalesOrderReplacementResponse.toReplacementParts(
    salesWithBOMWarrantyItems: List<SalesWarrantyItem>?
): List<ReplacementPart> {
    val replacementPart = mutableListOf<ReplacementPart>()

    salesWithBOMWarrantyItems?.forEach { replacementPartResponse ->
        val possibleFailedParts = (replacementPartResponse.possibleFailedItems ?: listOf())
            .toBomLines(replacementPartResponse.reasonForFailure)


        // The generic QA codes come from the shared response data, so every replacement part gets
        // the same list, differing only in which code its own reason for failure marks selected.
        val lineItems = (data.genericQaCodeResponses ?: listOf())
            .toLineItemList(
                replacementPartResponse.reasonForFailure
            )

        // Only the first warranty status is used, and this empty check keeps toBomWarrantyStatus
        // from throwing on an empty list.
        val warrantyStatus = if (!replacementPartResponse.warrantyStatus.isNullOrEmpty())
            toBomWarrantyStatus(replacementPartResponse.warrantyStatus)
        else null

        replacementPart.add(
            ReplacementPart(
                brokenPartSerialNumber = replacementPartResponse.brokenSerialNumber,
                creditMemoNumber = replacementPartResponse.creditMemoNumber ?: "",
                failParts = possibleFailedParts,
                failedDate = replacementPartResponse.failedDate,
                genericQaCode = lineItems,
                isAvailableForClaim = replacementPartResponse.availableForClaim,
                isMismatchedSerialNumber = (replacementPartResponse.isMismatchedSerial) ?: false,
                isSerialRequired = (replacementPartResponse.isSerialNumberRequired) ?: false,
                maxLabor = replacementPartResponse.maxLabor ?: 0,
                mincronCreditMemoLineControlNumber = replacementPartResponse.mincronCreditMemoLineControlNumber,
                micronItemGuid = replacementPartResponse.micronItemGuid ?: "",
                micronUnitGuid = replacementPartResponse.micronUnitGuid ?: "",
                mincronSalesOrderLineControlNumber = replacementPartResponse.mincronSalesOrderLineControlNumber,
                mismatchedSerialNumber = replacementPartResponse.mismatchedSerialNumber ?: "",
                poNumber = replacementPartResponse.purchaseOrderNumber ?: "",
                replacementMincronItemId = replacementPartResponse.replacementMincronItemId ?: "",
                replacementPartNumber = replacementPartResponse.replacementPartNumber ?: "",
                replacementPartNumberTranslated = replacementPartResponse.replacementPartNumberTranslated
                    ?: "",
                replacementSerialNumber = replacementPartResponse.replacementSerialNumber ?: "",
                salesOrderNumber = replacementPartResponse.salesOrderNumber ?: "",
                salesOrderLineNumber = replacementPartResponse.salesOrderLineNumber,
                warrantyStatus = warrantyStatus
            )
        )
    }

    return replacementPart
}

/**
 * first() throws NoSuchElementException on an empty list, so callers must pass a non-empty one.
 */
fun toBomWarrantyStatus(salesWithBOMWarrantyStatusList: List<WarrantyStatusResponse>): WarrantyStatus {
    val warrantyStatus = salesWithBOMWarrantyStatusList.first()
    return WarrantyStatus(
        claimId = warrantyStatus.claimId,
        itemGuid = warrantyStatus.itemGuid ?: "",
        status = warrantyStatus.status,
        unitSerialNumber = warrantyStatus.unitSerialNumber ?: ""
    )
}

/**
 * data is read without a null check, and a missing serial number or error list becomes an empty
 * string or empty list. The mapping runs before Single.just, so an exception thrown while mapping
 * reaches the caller directly instead of arriving as a Single error.
 */
fun SalesOrderReplacementResponse.toSalesOrderReplacementParts(): Single<ReplacementPartsOrder> {
    val owner = data.owner.toOwner()

    return Single.just(
        ReplacementPartsOrder(
            homeOwner = owner,
            branchId = data.branchId,
            unitModelNumber = data.unitModelNumber,
            unitSerialNumber = (data.unitSerialNumber) ?: "",
            replacementParts = toReplacementParts(data.warrantyItems),
            errors = data.errors
                ?: listOf()
        )
    )
}
