/*
 * Contract for clearing the stored parts selection, with no result.
 */
package app.warranty.usecase

interface SelectedPartsClearUseCase {
    operator fun invoke()
}
