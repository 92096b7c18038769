/*
 * Gson model for a bill-to address that maps snake_case JSON keys such as address_1 onto camelCase
 * properties. Every field is nullable and null by default. @Expose only matters for Gson instances
 * that exclude unannotated fields.
 */
package qrpayment.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BillToClass(

    @SerializedName(value = "address_1")
    @Expose
    var address1: String? = null,

    @SerializedName(value = "address_2")
    @Expose
    var address2: String? = null,

    @SerializedName(value = "city")
    @Expose
    var city: String? = null,

    @SerializedName(value = "region")
    @Expose
    var region: String? = null,

    @SerializedName(value = "postcode")
    @Expose
    var postcode: String? = null
)
