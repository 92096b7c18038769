package app.raldalix

import com.google.gson.annotations.SerializedName

/**
 * name is filled from the "name" key; it may be null.
 */
data class FeedUserResponse(
    @SerializedName("name")
    var name: String?
)
