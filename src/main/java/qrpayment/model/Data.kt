/*
 * Gson model grouping one QR payment payload: version and token strings plus nested customer,
 * bill-to, branch, order list and credentials objects, each nullable. The JSON key billto maps to
 * bilTo and an maps to the credentials. Only branch is a val.
 */
package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Data(

    @SerializedName(value = "qr_pay_version")
    @Expose
    var qrPayVersion: String? = null,

    @SerializedName(value = "qr_token")
    @Expose
    var qrToken: String? = null,

    @SerializedName(value = "customer")
    @Expose
    var customer: Customer? = null,

    @SerializedName(value = "billto")
    @Expose
    var bilTo: BillToClass? = null,

    @SerializedName(value = "branch")
    @Expose
    val branch: Branch? = null,

    @SerializedName(value = "orders")
    @Expose
    var orders: ArrayList<QrOrder>? = null,

    @SerializedName(value = "an")
    @Expose
    var an: PaymentGatewayCredentials? = null
)
