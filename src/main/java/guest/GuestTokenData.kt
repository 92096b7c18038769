/*
 * Maps the four guest token JSON keys to nullable strings for Gson, with expiry values kept as
 * unparsed text.
 */
package guest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so keys missing from the JSON stay null.
 */
data class GuestTokenData(
    @SerializedName("auth-token")
    @Expose
    val authToken: String? = null,
    @SerializedName("auth-expire")
    @Expose
    val authExpire: String? = null,
    @SerializedName("token")
    @Expose
    val token: String? = null,
    @SerializedName("expire")
    @Expose
    val expire: String? = null
)
