/*
 * Immutable user identity record in which only lastName may be null.
 */
package app.profile

data class CustomerProfile(
    val userId: String,
    val firstName: String,
    val lastName: String?,
    val email: String,
)
