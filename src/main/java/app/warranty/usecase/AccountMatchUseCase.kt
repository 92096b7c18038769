/*
 * Contract for a yes or no check of account numbers, emitted as a Single.
 */
package app.warranty.usecase

import io.reactivex.Single

interface AccountMatchUseCase {
    operator fun invoke(): Single<Boolean>
}
