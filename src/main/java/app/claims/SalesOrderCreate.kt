package app.claims

/**
 * Carries only whether the add-to-cart step succeeded.
 */
data class SalesOrderCreate(
    val isAddToCartSuccessful: Boolean
)
