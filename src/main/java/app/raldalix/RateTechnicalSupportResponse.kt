/*
 * Keeps "data" typed as Any, so Gson fills it with whatever JSON shape arrives.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class RateTechnicalSupportResponse(
    @SerializedName("data")
    val data: Any? = null
)
