package app.claims

import com.google.gson.annotations.SerializedName

/**
 * The claim filter fields (part return statuses, claim statuses, search-by fields) answered by the
 * warranty claims service.
 */
data class FilterFieldDescriptor(
    @SerializedName("data")
    val data: List<FilterFieldDescriptorData>
)
