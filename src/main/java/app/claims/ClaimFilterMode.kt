package app.claims

/**
 * ClaimFilterMode
 *
 * Denotes the type of Warranty Claims filter mode
 *
 */
 enum class ClaimFilterMode {
    /**
     * Filter on whether failed parts must be returned.
     */
    FailedPartReturn,
    Status,
    SearchBy
}
