/*
 * Describes a unit by model and serial number, owner and install date, plus whether the install
 * date may be modified and up to which date.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner

/**
 * installationDate, read from key install_data, is the only nullable field; the maximum allowed
 * date stays an unparsed String.
 */
data class  UnitInformationModelResponse(
    @SerializedName("install_data")
    val installationDate: String?,
    @SerializedName("model_number")
    val brokenModelNumber: String,
    @SerializedName("owner")
    val ownerDetails: Owner,
    @SerializedName("serial_number")
    val brokenSerialNumber: String,

    @SerializedName("is_allow_installation_date_modifications")
    val isInstallationDateModifyAllowed: Boolean,
    @SerializedName("maximum_modified_installation_date")
    val maximumDateInstallDateIsAllowed : String


)
