/*
 * Holds a warranty postal address and phone number, mapped to JSON keys such as address_1 and
 * postcode.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

/**
 * The properties are var, so they can change after construction. In Kotlin calls, addressThree and
 * country default to empty and region to null.
 */
data class RheemWarrantyAddress(
    @SerializedName("address_1")
    var addressOne: String,
    @SerializedName("address_2")
    var addressTwo: String,
    @SerializedName("address_3")
    var addressThree: String = "",
    @SerializedName("city")
    var city: String,
    @SerializedName("country")
    var country: String = "",
    @SerializedName("phone")
    var phone: String,
    @SerializedName("postcode")
    var postalCode: String,
    @SerializedName("state")
    var state: String,
    @SerializedName("region")
    var region: String? = null
)
