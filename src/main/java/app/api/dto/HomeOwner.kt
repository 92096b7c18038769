/*
 * Holds the homeowner's first and last name and a nested address object, all declared non-null.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class HomeOwner(
    @SerializedName("address")
    val address: RheemWarrantyAddress,
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String
)
