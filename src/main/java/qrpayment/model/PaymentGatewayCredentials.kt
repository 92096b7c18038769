/*
 * Plain, non-data Gson model holding a nullable host, username and transactionKey, so it has no
 * generated equals or toString.
 */
package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentGatewayCredentials(
    @SerializedName("host")
    @Expose
    var host: String? = null,
    @SerializedName("username")
    @Expose
    var username: String? = null,
    @SerializedName("transactionKey")
    @Expose
    var transactionKey: String? = null
)
