/*
 * Gson model carrying one required id under the camelCase key qrPaymentId.
 */
package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeleteQrPaymentRequestBody(
    @SerializedName("qrPaymentId")
    @Expose
    val qrPaymentId: String
)
