/*
 * Carries an owner's name from the "name" key; it is null when absent.
 */
package app.raldalix

import com.google.gson.annotations.SerializedName

data class OwnerData(
    @SerializedName("name") val name: String? = null
)
