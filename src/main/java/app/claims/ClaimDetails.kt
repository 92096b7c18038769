package app.claims

/**
 * Class to define a Claim object when Claim details are requested
 *
 * @param itemGuid Guid for the claim we are viewing
 * @param unitSerial Unit serial for the claim we are viewing
 * @param salesOrderNumber sales order number for the claim we are viewing
 * @param customerClaimReferenceNumber reference number for the claim we are viewing
 * @param customerAccountNumber customer account number for the claim we are viewing
 * @param purchaseOrder purchase order number for the claim we are viewing
 * @param customer customer for the claim we are viewing
 * @param homeOwnerFirstName homeowner first name
 * @param homeOwnerLastName homeowner last name
 * @param homeOwnerAddressOne first line for homeowner address
 * @param homeOwnerAddressTwo second line for homeowner address
 * @param homeOwnerCity homeowner city
 * @param homeOwnerState homeowner state
 * @param homeOwnerPostalCode homeowner postal code
 * @param homeOwnerRegion homeowner region
 * @param homeOwnerCountry homeowner country
 * @param claimId reference claim id
 * @param claimSummariesPONumber purchase order number from the summary
 * @param status status of claim we are viewing
 * @param state state of claim we are viewing
 * @param partReturnStatus status of left over part
 * @param branchId branch of the claim we are viewing
 * @param createdDateTime date claim we are viewing was created
 * @param creditMemo credit memo number of claim we are viewing
 * @param unitModelNumber model number of the unit in the claim we are viewing
 * @param manufacturer manufacturer of the unit in the claim we are viewing
 * @param dateInstalled date installed for unit in claim we are viewing
 * @param failedPartModelNumber model number for failed part
 * @param failedPartSerialNumber Serial number for failed part
 * @param dateReplaced date replaced for failed part
 * @param failedPartToReturn general description of failed part
 * @param replacementModel replacement part model
 * @param replacementSerial replacement part serial number
 * @param warrantyHistoryStatusList list of warranty history statuses for claim we are viewing
 * @param descriptionOfFailure general info of the current claim failure we are viewing
 * @param descriptionOfFailureValue detailed info of the current claim failures
 */
data class ClaimDetails(val itemGuid: String,
                         val unitSerial: String,
                         val salesOrderNumber: String,
                         val customerClaimReferenceNumber: String,
                         val customerAccountNumber: String,
                         val purchaseOrder: String,
                         val customer: String,
                         val homeOwnerFirstName: String,
                         val homeOwnerLastName: String,
                         val homeOwnerAddressOne: String,
                         val homeOwnerAddressTwo: String,
                         val homeOwnerCity: String,
                         val homeOwnerState: String,
                         val homeOwnerPostalCode: String,
                         val homeOwnerRegion: String,
                         val homeOwnerCountry: String,
                         val claimId: String,
                         val claimSummariesPONumber: String,
                         val status: String,
                         val state: String,
                         val partReturnStatus: String,
                         val branchId: String,
                         val createdDateTime: String,
                         val creditMemo: String,
                         val unitModelNumber: String,
                         val manufacturer: String,
                         val dateInstalled: String,
                         val failedPartModelNumber: String,
                         val failedPartSerialNumber: String,
                         val dateReplaced: String,
                         val failedPartToReturn: String,
                         val replacementModel: String,
                         val replacementSerial: String,
                         val warrantyHistoryStatusList: List<WarrantyHistoryStatus>,
                         val descriptionOfFailure: String,
                         val descriptionOfFailureValue: String
) {

    // Builds the display name from the two homeowner name fields. When the first name is empty,
    // only the last name is used, so no leading space appears; for example, first "" and last
    // "Smith" gives "Smith", while "Ann" and "Smith" gives "Ann Smith". The check is isNotEmpty,
    // not isNotBlank, so a first name of a single space still produces "  Smith" with two spaces.
    // If the last name is empty but the first is not, the result keeps a trailing space, as in
    // "Ann ". The value is computed once at construction from the constructor fields and is not a
    // constructor parameter, so it takes no part in equals, hashCode, toString or copy arguments;
    // a copy with a new name recomputes it from the copied fields.
    val homeOwnerFullName = if(homeOwnerFirstName.isNotEmpty()) "$homeOwnerFirstName $homeOwnerLastName" else homeOwnerLastName

}
