/*
 * Outer envelope whose "data" key carries the verification results; null when the key is absent.
 */
package app.api.dto

import com.google.gson.annotations.SerializedName

data class NewOrderVerificationResponseBody(
    @SerializedName("data")
    var data: List<NewOrderVerificationResponse>? = null
)
