/*
 * Result of one submitted item; isRequiredCustomerReturn alone is nullable.
 */
package app.claims

data class RheemSubmittedItem(
    val brokenPartNumber: String,
    val isRequiredCustomerReturn: Boolean?,
    val salesOrderNumber: String,
    val vendorClaimNumber: String
)
