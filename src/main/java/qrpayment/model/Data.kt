package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * QR payment payload; any section may be null when absent from the JSON.
 */
data class Data(

    @SerializedName(value = "qr_pay_version")
    @Expose
    var qr_pay_version: String? = null,

    @SerializedName(value = "qr_token")
    @Expose
    var qr_token: String? = null,

    @SerializedName(value = "customer")
    @Expose
    var customer: Customer? = null,

    @SerializedName(value = "billto")
    @Expose
    var billto: BillToClass? = null,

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
