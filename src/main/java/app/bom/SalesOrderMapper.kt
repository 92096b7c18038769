/*
 * Turns warranty and sales order data into request payloads and back. Order verification responses
 * become an OrderVerification whose error items come from
 * warrantyErrorResponseToWarrantyErrorItem. Account and unit owner data become contractor and
 * homeowner address blocks, and the parts a user selected become warranty line items for a claim
 * request. The functions keep no state, so they can be called in any order.
 */
package app.bom

import app.api.dto.HomeOwner
import app.api.dto.NewOrderVerificationResponseBody
import app.api.dto.QaCodeResponse
import app.api.dto.RheemWarrantyAddress
import app.api.dto.RheemWarrantyContractor
import app.api.dto.RheemWarrantyErrorResponse
import app.api.dto.RheemWarrantyItem
import app.claims.OrderVerification
import app.claims.RheemFailedPart
import app.claims.WarrantyErrorItem
import app.claims.WarrantyUnitInformation
import com.selveno.domain.models.userInfo.Account
import io.reactivex.Single

fun NewOrderVerificationResponseBody.toNewOrderVerification(): Single<OrderVerification> {
    // Only the first non-null response is mapped; null entries are skipped
    data?.forEach { response ->
        response?.let {
            // The return inside let and forEach leaves the whole function, so later entries are
            // never read; isMissingInfo is true only when that entry carries at least one error.
            return Single.just(
                OrderVerification(
                    isMissingInfo = !it.errors.isNullOrEmpty(),
                    rheemWarrantyErrorItems = warrantyErrorResponseToWarrantyErrorItem(it.errors)
                )
            )
        }
    }
    // Reached when data is null, is empty or holds only null entries.
    return Single.error(Throwable("One of the lists in the sales order validate call was either null or empty"))
}

/**
 * A null account or address gives an address made of empty strings; addressThree and country are
 * copied here, unlike in the homeowner mapping.
 */
fun customerAccountToRheemWarrantyContractor(account: Account?): RheemWarrantyContractor {
    return RheemWarrantyContractor(
        address = RheemWarrantyAddress(
            addressOne = account?.address?.address1 ?: "",
            addressTwo = account?.address?.address2 ?: "",
            addressThree = account?.address?.address3 ?: "",
            city = account?.address?.city ?: "",
            country = account?.address?.country ?: "",
            phone = account?.address?.phoneNumber ?: "",
            postalCode = account?.address?.postcode ?: "",
            state = account?.address?.state ?: ""
        ),
        orgName = account?.accountCompany ?: "",
        orgNumber = account?.accountNum.toString()
    )
}

/**
 * The owner's region goes into state, and the phone comes from the owner rather than the address;
 * addressThree and country are not passed, so they keep the address type's defaults.
 */
fun ownerToRheemHomeowner(unitInformationModel: WarrantyUnitInformation): HomeOwner {
    return HomeOwner(
        address = RheemWarrantyAddress(
            addressOne = unitInformationModel.owner.address?.address1 ?: "",
            addressTwo = unitInformationModel.owner.address?.address2 ?: "",
            city = unitInformationModel.owner.address?.city ?: "",
            postalCode = unitInformationModel.owner.address?.postcode ?: "",
            state = unitInformationModel.owner.address?.region ?: "",
            phone = unitInformationModel.owner.getPhoneNum() ?: ""
        ),
        firstName = unitInformationModel.owner.getFirstName(),
        lastName = unitInformationModel.owner.getLastName()
    )
}

/**
 * Null errors give an empty list; a missing item guid becomes an empty string, while the message,
 * type and severity pass through unchanged.
 */
fun warrantyErrorResponseToWarrantyErrorItem(errors: List<RheemWarrantyErrorResponse>?): List<WarrantyErrorItem> {
    val warrantyErrorItem = mutableListOf<WarrantyErrorItem>()
    errors?.forEach {
        warrantyErrorItem.add(
            WarrantyErrorItem(
                description = it.friendlyMessage,
                micronItemId = it.itemGuid ?: "",
                errorType = it.errorType,
                errorSeverity = it.errorSeverity
            )
        )
    }

    return warrantyErrorItem.toList()
}

/**
 * Emits one line item for each selected replacement part across all failed parts. A failed part
 * with no selection adds nothing, and one with two selections adds two items that share its
 * failure data. For example, failed parts holding [selected, not selected] and [selected,
 * selected] yield three items. preferredBranchId and each replacement item id must parse as
 * integers, or toInt throws NumberFormatException.
 */
fun selectedReplacementsToRheemWarrantyItems(
    micronUnitItemId: String,
    preferredBranchId: String,
    selectedReplacements: List<RheemFailedPart>,
    customerName: String?,
    customerEmail: String
): List<RheemWarrantyItem> {

    val lineItems = mutableListOf<RheemWarrantyItem>()

    selectedReplacements.forEach { failedPart ->
        failedPart.availableReplacementParts.forEach { replacementPart ->
            if (replacementPart.isSelected) {
                // Both replacementDate and failedDate take the part's failed date, and the QA code
                // fields stay null when no code is selected. maxLaborAmount is sent only when a
                // labor amount is present, and the remaining vendor and order fields start blank.
                lineItems.add(
                    RheemWarrantyItem(
                        additionalNotes = "",
                        brokenMicronItemId = 0,
                        commentsForVendor = "",
                        replacementSerialNumber = "",
                        updatedReplacementSerialNumber = "",
                        creditMemoNumber = "",
                        salesOrderNumber = "",
                        updatedBrokenPartNumber = "",
                        replacementPartNumberTranslated = "",
                        customerEmailAddress = customerEmail,
                        customerName = customerName ?: "",
                        brokenSerialNumber = failedPart.serialNumber,
                        replacementDate = failedPart.failedDate ?: "",
                        laborAmount = failedPart.labor,
                        maxLaborAmount = if (failedPart.labor != null) failedPart.maxLabor else null,
                        daysAfterInstallForLabor = failedPart.daysAfterInstallForLabor,
                        isRequiresSerial = failedPart.isSerialRequired,
                        reasonForFailure = QaCodeResponse(
                            codeDescription = failedPart.selectedQaCode?.description,
                            codeId = failedPart.selectedQaCode?.id,
                            isActive = failedPart.selectedQaCode?.isActive,
                            isGenericList = failedPart.selectedQaCode?.isPartOfGenericList
                        ),
                        failedPartNumber = failedPart.componentItemNumber,
                        poNumber = failedPart.poNumber ?: "",
                        failedDate = failedPart.failedDate ?: "",
                        micronUnitGuid = micronUnitItemId,
                        branchId = preferredBranchId.toInt(),
                        micronItemGuid = replacementPart.micronItemGuid,
                        replacementMincronItemId = replacementPart.itemId.toInt(),
                        replacementPartNumber = replacementPart.sendToVendorAsProductNumber,
                        ediCustomerConfirmationNumber = "",
                        salesOrderEdiNumber = "",
                        settlementNumber = "",
                        vendorReturnNumber = "",
                        vendorClaimNumber = null
                    )
                )
            }
        }
    }

    return lineItems.toList()
}
