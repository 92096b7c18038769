/*
 * Converts unit information between entitlement data, the unit information response and the shared
 * WarrantyUnitInformation model; the last two mappings copy the same six fields in both
 * directions.
 */
package app.bom

import app.api.dto.UnitInformationModelResponse
import app.claims.WarrantyUnitInformation
import app.warranty3.EntitlementData

/**
 * Arguments are positional in the order serial, model, install date, owner, modification flag and
 * maximum date. A missing flag defaults to false and a missing maximum date to an empty string.
 */
fun EntitlementData.toUnitInformationModel(): WarrantyUnitInformation {
    return WarrantyUnitInformation(
        serialNumber,
        model,
        installDate,
        owner,
        allowInstallationDateModifications ?: false,
        maximumModifiedInstallationDate ?: ""
    )
}

fun UnitInformationModelResponse.toUnitInformationModel(): WarrantyUnitInformation {
    return WarrantyUnitInformation(
        brokenSerialNumber,
        brokenModelNumber,
        installationDate,
        ownerDetails,
        isInstallationDateModifyAllowed,
        maximumDateInstallDateIsAllowed
    )
}

fun WarrantyUnitInformation.toUnitInformationModelResponse(): UnitInformationModelResponse {
    return UnitInformationModelResponse(
        brokenModelNumber = modelNumber,
        brokenSerialNumber = serialNumber,
        installationDate = installationDate,
        ownerDetails = owner,
        isInstallationDateModifyAllowed = isInstallationDateModifyAllowed,
        maximumDateInstallDateIsAllowed = maximumDateInstallDateIsAllowed
    )
}
