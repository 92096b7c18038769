package app.raldalix

import com.google.gson.annotations.SerializedName

/* This contains the name of the case owner */
data class RaldalixCaseOwnerResponse(
    @SerializedName("name")
    val name: String?
)
