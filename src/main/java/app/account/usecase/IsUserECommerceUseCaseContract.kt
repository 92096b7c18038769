/*
 * Declares a second e-commerce check contract with the same reactive and synchronous pair.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface IsUserECommerceUseCaseContract{
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean
}
