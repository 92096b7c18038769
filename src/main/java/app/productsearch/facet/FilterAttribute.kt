/*
 * One applied filter from the response: display label, selected value and attribute name, all
 * nullable.
 */
package app.productsearch.facet

import com.google.gson.annotations.SerializedName

data class FilterAttribute(
    @SerializedName("display_name")
    val displayName: String? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("name")
    val name: String? = null
)
