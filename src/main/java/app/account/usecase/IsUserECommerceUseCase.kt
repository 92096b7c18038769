/*
 * Declares an e-commerce check with a reactive form and a synchronous form.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface IsUserECommerceUseCase{
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean
}
