package guesttoken

/**
 * Data class to hold both auth and guest token information
 */
data class GuestTokenData(
    val authToken: String,
    val authExpire: String,
    val token: String,
    val expire: String
)
