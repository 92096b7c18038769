/*
 * The status is true only when the user is authenticated, the account number list is empty and the
 * e-commerce check is true.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

class ECommerceStatusImpl(
    private val authenticationUseCase: IsUserAuthenticatedUseCase,
    private val accountNumberListUseCase: AccountNumberListProvider,
    private val eCommerceUseCase: IsUserECommerceUseCaseContract
) : ECommerceStatus {
    override fun invoke(): Single<Boolean> {
        // Single.just computes the value at call time, not when the Single is subscribed.
        return Single.just(value())
    }

    override fun value(): Boolean {
        return  authenticationUseCase.value() && accountNumberListUseCase.invoke().isEmpty() && eCommerceUseCase.value()
    }
}
