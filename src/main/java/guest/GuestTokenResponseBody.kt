/*
 * Wraps the guest token fields found under the JSON key data, which stays null when that key is
 * absent.
 */
package guest

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GuestTokenResponseBody(
    @SerializedName("data")
    @Expose
    val data: GuestTokenData? = null
)
