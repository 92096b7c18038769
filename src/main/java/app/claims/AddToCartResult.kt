package app.claims

/**
 * Carries only whether the add-to-cart step succeeded.
 */
data class AddToCartResult(
    val isAddToCartSuccessful: Boolean
)
