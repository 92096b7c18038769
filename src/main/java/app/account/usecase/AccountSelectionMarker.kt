package app.account.usecase

/**
 * Carries no members; types use it only as a tag.
 */
interface AccountSelectionMarker {
    // Marker interface
}
