/*
 * Contract for resetting the saved claim draft, with no result.
 */
package app.warranty.usecase

interface ClaimDraftResetUseCase {
    operator fun invoke()
}
