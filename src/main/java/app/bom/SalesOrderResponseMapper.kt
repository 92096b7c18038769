package app.bom

import app.api.dto.HomeOwner
import app.api.dto.QaCodeResponse
import app.api.dto.ReasonForFailure
import app.api.dto.RheemWarrantyAddress
import app.api.dto.SalesOrderFailedPartResponse
import app.api.dto.SalesOrderReplacementResponse
import app.api.dto.SalesWarrantyItem
import app.api.dto.WarrantyStatusResponse
import app.claims.FailedPart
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
 * A null home owner still yields an Owner with every field set to an empty string.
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
 * The state field maps to region; address3, country and phone are not copied.
 */
private fun RheemWarrantyAddress?.toAddress(): Address {
    val address = Address()
    address.address1 = this?.address1 ?: ""
    address.address2 = this?.address2 ?: ""
    address.region = this?.state ?: ""
    address.city = this?.city ?: ""
    address.postcode = this?.postcode ?: ""

    return address
}

/**
 * Reads the body once; returns the first error message, or an empty string when the body is null,
 * has no errors, or parses to null.
 */
fun parseErrorMessage(body: ResponseBody?): String {
    val gson = Gson()
    val errorResponse: ErrorResponse? =
        gson.fromJson(body?.string(), ErrorResponse::class.java)

    return errorResponse?.errors?.firstOrNull()?.message ?: ""
}

/**
 * Only the first failed part is marked isToBeDefault, so exactly one default exists when the list
 * is non-empty.
 */
private fun List<SalesOrderFailedPartResponse>.toBomLines(
    selectedReasonForFailure: ReasonForFailure?
): List<FailedPart> {

    // Flag flips after the first element; later parts get false.
    var firstLine = true

    val bomLineItems = mutableListOf<FailedPart>()

    forEach { salesWithBomFailedPartResponse ->

        val lineItems = (salesWithBomFailedPartResponse.qaCode ?: listOf())
            .toLineItemList(selectedReasonForFailure)

        bomLineItems.add(
            FailedPart(
                componentItemNumber = salesWithBomFailedPartResponse.componentItemNumber ?: "",
                qaCodeList = lineItems,
                isToBeDefault = firstLine,
                daysAfterInstallation = salesWithBomFailedPartResponse.daysAfterInstallForLabor ?: 0,
                maxLabor = salesWithBomFailedPartResponse.maxLabor ?: 0,
                vendorPartNumberTranslated = salesWithBomFailedPartResponse.replacementPartNumberTranslated
                    ?: ""
            )
        )
        if (firstLine)
            firstLine = false
    }

    return bomLineItems
}

/**
 * A code is marked selected when its codeId equals the reason-for-failure codeId; with a null
 * reason the comparison is against null, so only a null codeId would match.
 */
private fun List<QaCodeResponse>.toLineItemList(
    selectedReasonForFailure: ReasonForFailure?
): List<RheemQaCode> {
    val qaCode = mutableListOf<RheemQaCode>()
    forEach {
        qaCode.add(
            element = RheemQaCode(
                codeDescription = it.codeDescription ?: "",
                codeId = it.codeId ?: "",
                isActive = it.isActive ?: false,
                isGenericList = it.isGenericList ?: false,
                isSelected = selectedReasonForFailure?.codeId.equals(it.codeId)
            )
        )
    }

    return qaCode
}

/**
 * Builds one ReplacementPart per warranty item; a null list gives an empty result.
 */
private fun SalesOrderReplacementResponse.toReplacementParts(
    salesWithBOMWarrantyItems: List<SalesWarrantyItem>?
): List<ReplacementPart> {
    val replacementPart = mutableListOf<ReplacementPart>()

    salesWithBOMWarrantyItems?.forEach { replacementPartResponse ->
        val possibleFailedParts = (replacementPartResponse.possibleFailedParts ?: listOf())
            .toBomLines(replacementPartResponse.reasonForFailure)


        // The order-level QA codes are shared by every replacement part, each marked against that
        // part's own reason for failure.
        val lineItems = (data.qaCodes ?: listOf())
            .toLineItemList(
                replacementPartResponse.reasonForFailure
            )

        // Guards toBomWarrantyStatus, which calls first() and throws on an empty list.
        val warrantyStatus = if (!replacementPartResponse.warrantyStatii.isNullOrEmpty())
            toBomWarrantyStatus(replacementPartResponse.warrantyStatii)
        else null

        replacementPart.add(
            ReplacementPart(
                redeemedCreditMemo = replacementPartResponse.creditMemoNumber ?: "",
                replacementPartName = replacementPartResponse.replacementPartDescription ?: "",
                isManuallySelected = replacementPartResponse.isManuallySelected,
                isSerialCompatible = (replacementPartResponse.isMismatchedSerial) ?: false,
                isSequestered = (replacementPartResponse.isSerialRequired) ?: false,
                quantity = replacementPartResponse.quantity ?: 0,
                mincronCreditMemoLineControlNumber = replacementPartResponse.mincronCreditMemoLineControlNumber,
                mincronItemGuid = replacementPartResponse.replacementMincronItemId ?: "",
                mincronUnitGuid = replacementPartResponse.mincronUnitGuid ?: "",
                mincronSalesOrderLineControlNumber = replacementPartResponse.mincronSalesOrderLineControlNumber,
                mismatchedSerialNumber = replacementPartResponse.mismatchedSerialNumber ?: "",
                purchaseOrderOverride = replacementPartResponse.purchaseOrderOverride ?: "",
                replacementItemNumber = replacementPartResponse.replacementPartNumber ?: "",
                replacementPartNumberTranslated = replacementPartResponse.replacementPartNumberTranslated
                    ?: "",
                replacementSerialNumber = replacementPartResponse.replacementSerialNumber ?: "",
                salesOrderId = replacementPartResponse.salesOrderNumber ?: "",
                vendorPartNumber = replacementPartResponse.vendorPartNumber ?: "",
                salesOrderLineNumber = replacementPartResponse.salesOrderLineNumber,
                availableBomWarrantyStatus = warrantyStatus,
                possibleFailedParts = possibleFailedParts,
                failedDate = replacementPartResponse.failedDate,
                availableQaCodes = lineItems
            )
        )
    }

    return replacementPart
}

/**
 * Only the first status is used; the list must be non-empty.
 */
fun toBomWarrantyStatus(salesWithBOMWarrantyStatusList: List<WarrantyStatusResponse>): WarrantyStatus {
    val warrantyStatus = salesWithBOMWarrantyStatusList.first()
    return WarrantyStatus(
        isActive = warrantyStatus.isActive,
        expiration = warrantyStatus.expiration,
        monthDescription = warrantyStatus.monthDescription,
        warrantyType = warrantyStatus.warrantyType
    )
}

/**
 * Wraps the order in a Single that always succeeds; missing owner, serial, item guid or messages
 * fall back to empty values.
 */
fun SalesOrderReplacementResponse.toSalesOrderReplacementParts(): Single<ReplacementPartsOrder> {
    val owner = data.homeOwner.toOwner()

    return Single.just(
        ReplacementPartsOrder(
            owner = owner,
            branchId = data.branchId,
            serialNumber = (data.serialNumber) ?: "",
            sourceSystemMincronItemGuid = data.sourceSystemMincronItemGuid ?: "",
            replacementParts = toReplacementParts(data.salesWithBomWarrantyItems),
            errorMessages = data.errorMessages
                ?: listOf()
        )
    )
}
