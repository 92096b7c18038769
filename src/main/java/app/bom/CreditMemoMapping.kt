/*
 * Converts between credit memo DTOs and app claim models in both directions. Selected failed parts
 * are flattened into warranty item DTOs for sending. The prepare and validate response bodies are
 * reduced to an OrderConformation or OrderVerification built from their first non-null entry, and
 * the prepare path also turns the returned warranty items into submitted items. Both response
 * mappers return an error Single when no usable entry exists, so callers receive that failure
 * through the stream.
 */
package app.bom

import app.api.dto.CreditMemoPrepareResponseBody
import app.api.dto.CreditMemoValidateResponseBody
import app.api.dto.QaCodeResponse
import app.api.dto.RheemWarrantyItem
import app.claims.OrderConformation
import app.claims.OrderVerification
import app.claims.ReplacementPart
import app.claims.RheemSubmittedItem
import io.reactivex.Single

fun rheemWarrantyItemsToRheemSubmittedItems(
    rheemWarrantyItems: List<RheemWarrantyItem>
): List<RheemSubmittedItem> {
    // Produces one submitted item per warranty item, in input order, with null part and sales
    // order numbers turned into empty strings. A null or empty vendor claim number becomes the
    // text Processing; any other value passes through.
    return rheemWarrantyItems.map { proxyRheemWarrantyItem ->
        val vendorClaimNumber = if (proxyRheemWarrantyItem.vendorClaimNumber.isNullOrEmpty()) {
            "Processing"
        } else {
            proxyRheemWarrantyItem.vendorClaimNumber
        }
        RheemSubmittedItem(
            proxyRheemWarrantyItem.failedPartNumber ?: "",
            proxyRheemWarrantyItem.isRequiredCustomerReturn,
            proxyRheemWarrantyItem.salesOrderNumber ?: "",
            vendorClaimNumber
        )
    }
}

fun selectedFailedPartsToRheemWarrantyItems(
    claimId: Int,
    selectedFailedParts: List<ReplacementPart>,
    failureDescription: String?,
    customerEmail: String
): List<RheemWarrantyItem> {
    // Flattens the selections. One warranty item is added for each failed part whose isSelected is
    // true, so a selection with three parts, two of them selected, yields two items that share
    // that selection's serial, labor, order and replacement fields. A selection with nothing
    // selected adds nothing.
    val warrantyItems = arrayListOf<RheemWarrantyItem>()
    for (replacementPartSelection in selectedFailedParts) {
        for (failedPart in replacementPartSelection.failParts) {
            if (failedPart.isSelected) {
                // Only the failed part number and its translated replacement number come from the
                // part itself; every other value comes from the enclosing selection or the
                // arguments. The EDI, vendor claim, settlement and return numbers start empty.
                // With no selected QA code, the failure reason is a QaCodeResponse whose fields
                // are all null.
                val warrantyItem = RheemWarrantyItem(
                    branchId = claimId,
                    failedPartNumber = failedPart.componentItemNumber,
                    brokenSerialNumber = replacementPartSelection.brokenPartSerialNumber,
                    creditMemoNumber = replacementPartSelection.creditMemoNumber,
                    customerEmailAddress = customerEmail,
                    customerName = failureDescription ?: "",
                    ediCustomerConfirmationNumber = "",
                    failedDate = replacementPartSelection.failedDate ?: "",
                    isRequiresSerial = replacementPartSelection.isSerialRequired,
                    laborAmount = replacementPartSelection.labor,
                    maxLaborAmount = replacementPartSelection.maxLabor,
                    daysAfterInstallForLabor = replacementPartSelection.daysAfterInstallForLabor,
                    mincronCreditMemoLineControlNumber = replacementPartSelection.mincronCreditMemoLineControlNumber,
                    micronItemGuid = replacementPartSelection.micronItemGuid,
                    micronUnitGuid = replacementPartSelection.micronUnitGuid,
                    mincronSalesOrderLineControlNumber = replacementPartSelection.mincronSalesOrderLineControlNumber,
                    poNumber = replacementPartSelection.poNumber,
                    reasonForFailure = QaCodeResponse(
                        replacementPartSelection.selectedQaCode?.description,
                        replacementPartSelection.selectedQaCode?.id,
                        replacementPartSelection.selectedQaCode?.isActive,
                        replacementPartSelection.selectedQaCode?.isPartOfGenericList
                    ),
                    replacementDate = replacementPartSelection.failedDate ?: "",
                    replacementMincronItemId = replacementPartSelection.replacementMincronItemId.toInt(),
                    replacementPartNumber = replacementPartSelection.replacementPartNumber,
                    replacementPartNumberTranslated = failedPart.replacementPartNumberTranslated,
                    replacementSerialNumber = replacementPartSelection.replacementSerialNumber,
                    salesOrderEdiNumber = "",
                    salesOrderLineNumber = replacementPartSelection.salesOrderLineNumber,
                    salesOrderNumber = replacementPartSelection.salesOrderNumber,
                    vendorClaimNumber = "",
                    settlementNumber = "",
                    vendorReturnNumber = ""
                )
                warrantyItems += warrantyItem
            }
        }
    }
    return warrantyItems
}

fun CreditMemoPrepareResponseBody.toCreditMemoPrepare(): Single<OrderConformation> {
    // Null or empty data, or data holding only nulls, falls through to the error below; for
    // example, [null, a, b] maps a and ignores b.
    if (!data.isNullOrEmpty()) {
        // Only the first non-null response is mapped.
        for (creditMemoPrepareResponse in data) {
            if (creditMemoPrepareResponse != null) {
                val channelOrgName = creditMemoPrepareResponse.rheemWarrantyContractor.orgName
                val channelOrgNumber = creditMemoPrepareResponse.rheemWarrantyContractor.orgNumber
                // Missing info is flagged exactly when the errors list is non-null and non-empty,
                // and the same list is passed on for conversion into error items.
                val isMissingInfo = !creditMemoPrepareResponse.errors.isNullOrEmpty()
                val rheemSubmittedItems = rheemWarrantyItemsToRheemSubmittedItems(
                    creditMemoPrepareResponse.rheemWarrantyItems
                )
                val rheemWarrantyErrorItems = warrantyErrorResponseToWarrantyErrorItem(
                    creditMemoPrepareResponse.errors
                )
                val orderConformation = OrderConformation(
                    channelOrgName,
                    channelOrgNumber,
                    isMissingInfo,
                    rheemWarrantyErrorItems,
                    rheemSubmittedItems,
                    creditMemoPrepareResponse.unitSerialNumber
                )
                return Single.just(orderConformation)
            }
        }
    }
    // Reached only when no non-null entry was found.
    return Single.error(
        Throwable(
            "One of the lists in the credit memo prepare call was either null or empty"
        )
    )
}

fun CreditMemoValidateResponseBody.toCreditMemoValidate(): Single<OrderVerification> {
    // Uses the same selection rule as the prepare mapper: the first non-null entry decides, and
    // the verification carries only the missing-info flag and the converted error items.
    if (!data.isNullOrEmpty()) {
        // Only the first non-null response is mapped.
        for (creditMemoValidateResponse in data) {
            if (creditMemoValidateResponse != null) {
                val isMissingInfo = !creditMemoValidateResponse.errors.isNullOrEmpty()
                val rheemWarrantyErrorItems = warrantyErrorResponseToWarrantyErrorItem(
                    creditMemoValidateResponse.errors
                )
                val orderVerification = OrderVerification(
                    isMissingInfo,
                    rheemWarrantyErrorItems
                )
                return Single.just(orderVerification)
            }
        }
    }
    return Single.error(
        Throwable(
            "One of the lists in the credit memo validate call was either null or empty"
        )
    )
}
