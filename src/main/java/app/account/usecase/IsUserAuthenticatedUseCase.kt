/*
 * Declares an authentication check with a reactive form and a synchronous form.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface IsUserAuthenticatedUseCase{
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean
}
