package app.claims

/**
 * Implemented by types that expose a list of warranty error items.
 */
interface PartsHolder {
    val parts: List<WarrantyErrorItem>
}
