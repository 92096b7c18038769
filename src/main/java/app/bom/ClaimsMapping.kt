/*
 * Maps claim API responses into app claim models. The history helper turns each status DTO into a
 * history entry. The extension function builds one ClaimDetails from the first entry of a claims
 * details response, taking item-level fields and the status history from that entry's first
 * warranty item. The result is wrapped in an already-completed Single, so all mapping runs when
 * the function is called rather than on subscription.
 */
package app.bom

import app.api.dto.ClaimsDetailsDataResponse
import app.api.dto.WarrantyStatus
import app.claims.ClaimDetails
import app.claims.WarrantyHistoryStatus
import io.reactivex.Single

fun getWarrantyHistoryStatusList(
    warrantyStatusList: List<WarrantyStatus>
): List<WarrantyHistoryStatus> {
    // Keeps order and size: each status becomes one history entry with the same status text and
    // update time, and an empty input gives an empty list.
    return warrantyStatusList.map { warrantyStatus ->
        WarrantyHistoryStatus(
            warrantyStatus.status,
            warrantyStatus.updateDateTime
        )
    }
}

fun ClaimsDetailsDataResponse.toClaimDetails(): Single<ClaimDetails> {
    // Only the first entry is read and any further entries are ignored; an empty data list makes
    // this index throw at call time rather than producing an error Single.
    val details = data[0]
    // Guards every warrantyItemsList[0] read below: with no warranty items, each item-level field
    // becomes an empty string and the history list becomes empty, while unit and customer fields
    // still come from the details entry.
    val hasWarrantyItems = details.warrantyItemsList.isNotEmpty()
    // Address fields fall back to empty strings both when the address object is null and when a
    // single field is null. Status is the last entry of the first item's status list, so statuses
    // [A, B] give B and an empty list gives an empty string.
    return Single.just(
        ClaimDetails(
            itemGuid = if (hasWarrantyItems) details.warrantyItemsList[0].itemGuid else "",
            unitSerial = details.unitSerialNumber,
            salesOrderNumber = if (hasWarrantyItems) details.warrantyItemsList[0].salesOrderNumber else "",
            customerClaimReferenceNumber = if (hasWarrantyItems) details.warrantyItemsList[0].customerClaimRefNumber else "",
            customerAccountNumber = details.customerAccountNumber,
            purchaseOrder = "",
            customer = details.customerName,
            homeOwnerFirstName = details.homeOwnerFirstName ?: "",
            homeOwnerLastName = details.homeOwnerLastName ?: "",
            homeOwnerAddressOne = details.rheemWarrantyAddress?.addressOne ?: "",
            homeOwnerAddressTwo = details.rheemWarrantyAddress?.addressTwo ?: "",
            homeOwnerCity = details.rheemWarrantyAddress?.city ?: "",
            homeOwnerState = details.rheemWarrantyAddress?.state ?: "",
            homeOwnerPostalCode = details.rheemWarrantyAddress?.postalCode ?: "",
            homeOwnerRegion = details.rheemWarrantyAddress?.region ?: "",
            homeOwnerCountry = details.rheemWarrantyAddress?.country ?: "",
            claimId = if (hasWarrantyItems) details.warrantyItemsList[0].claimId else "",
            claimSummariesPONumber = if (hasWarrantyItems) details.warrantyItemsList[0].claimSummariesPONumber else "",
            status = if (hasWarrantyItems) details.warrantyItemsList[0].warrantyStatusList.lastOrNull()?.status ?: "" else "",
            state = if (hasWarrantyItems) details.warrantyItemsList[0].state else "",
            partReturnStatus = if (hasWarrantyItems) details.warrantyItemsList[0].partReturnStatus else "",
            branchId = if (hasWarrantyItems) details.warrantyItemsList[0].branchId else "",
            createdDateTime = details.createdDateTime,
            creditMemo = if (hasWarrantyItems) details.warrantyItemsList[0].creditMemoNumber else "",
            unitModelNumber = details.unitModelNumber,
            manufacturer = details.manufacturer,
            dateInstalled = details.dateInstalled,
            failedPartModelNumber = if (hasWarrantyItems) details.warrantyItemsList[0].brokenPartNumber else "",
            failedPartSerialNumber = if (hasWarrantyItems) details.warrantyItemsList[0].brokenSerialNumber else "",
            dateReplaced = if (hasWarrantyItems) details.warrantyItemsList[0].dateReplaced else "",
            failedPartToReturn = if (hasWarrantyItems) details.warrantyItemsList[0].partReturnStatus else "",
            replacementModel = if (hasWarrantyItems) details.warrantyItemsList[0].replacementPartNumber else "",
            replacementSerial = if (hasWarrantyItems) details.warrantyItemsList[0].replacementSerialNumber else "",
            warrantyHistoryStatusList = if (hasWarrantyItems) getWarrantyHistoryStatusList(details.warrantyItemsList[0].warrantyStatusList) else listOf(),
            descriptionOfFailure = if (hasWarrantyItems) details.warrantyItemsList[0].descriptionOfFailure
                ?: "" else "",
            descriptionOfFailureValue = if (hasWarrantyItems) details.warrantyItemsList[0].descriptionOfFailureValue
                ?: "" else ""
        )
    )
}
