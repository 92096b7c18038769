/*
 * Postal address; only the second line may be null.
 */
package payment.qr

data class Address(
    val addressLineOne: String,
    val addressLineTwo: String?,
    val city: String,
    val region: String,
    val postcode: String
)
