/*
 * Request body for creating a case, mapped by Gson to snake_case keys such as "email_address" and
 * "serial_no". Every field carries @Expose, so it is still written when Gson is set to serialize
 * only exposed fields. Serial number, model number and region code are nullable, and Gson omits
 * them by default when null.
 */
package app.raldalix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateRaldalixCaseRequestBody(
    @Expose
    @SerializedName("email_address")
    val email: String,
    @Expose
    @SerializedName("comment")
    val caseDescription: String,
    @Expose
    @SerializedName("view_name")
    val viewName: String,
    @Expose
    @SerializedName("first_name")
    val firstName: String,
    @Expose
    @SerializedName("last_name")
    val lastName: String,
    @Expose
    @SerializedName("erp_account_number")
    val erpAccountNumber: String,
    @Expose
    @SerializedName("company_name")
    val companyName: String,
    @Expose
    @SerializedName("serial_no")
    val serialNumber: String?,
    @Expose
    @SerializedName("model_no")
    val modelNumber: String?,
    @Expose
    @SerializedName("phone_number")
    val phoneNumber: String,
    @Expose
    @SerializedName("region_code")
    val phoneRegionCode: String?
)
