/*
 * Contract for a refresh action taking no arguments and giving no result.
 */
package app.warranty.usecase

interface RefreshAction {
    operator fun invoke()
}
