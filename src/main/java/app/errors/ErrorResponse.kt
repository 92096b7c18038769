package app.errors

import app.warranty3.ErrorMessage
import com.google.gson.annotations.SerializedName

/**
 * The error body of a failed warranty call.
 */
data class ErrorResponse(
    @SerializedName("errors")
    val errors: List<ErrorMessage>?
)
