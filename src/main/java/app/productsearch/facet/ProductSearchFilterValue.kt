/*
 * A single option inside a filter group, with its result count, name and optional category id.
 */
package app.productsearch.facet

import com.google.gson.annotations.SerializedName

data class ProductSearchFilterValue(
    @SerializedName("count")
    val count: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("cat_id")
    val catId: String? = null,

)
