/*
 * One filter group the server offers: attribute key, result count, label, sequence, and the
 * options read from the JSON key value.
 */
package app.productsearch.facet

import com.google.gson.annotations.SerializedName

data class ProductSearchFilter(
    @SerializedName("attr_name")
    val attributeName: String? = null,

    @SerializedName("count")
    val count: Int? = null,

    @SerializedName("display_name")
    val displayName: String? = null,

    @SerializedName("sequence")
    val sequence: Int? = null,

    @SerializedName("value")
    val values: MutableList<ProductSearchFilterValue>? = null

)
