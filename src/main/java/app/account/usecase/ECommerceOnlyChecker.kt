/*
 * Decides whether the user counts as e-commerce only, meaning the account is e-commerce and is not
 * web-only.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Singles

class ECommerceOnlyChecker(
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract,
    private val isUserAWebOnlyCustomerUseCase: ECommerceStatus
) : IsUserECommerceUseCase {

    override fun invoke(): Single<Boolean> {
        // zip waits for both Singles and fails if either one fails; for example (true, false)
        // gives true, while (true, true) gives false.
        return Singles.zip(
            isUserECommerceUseCase(),
            isUserAWebOnlyCustomerUseCase()
        ).map { (isEcom, isWebOnly) ->
            isEcom && !isWebOnly
        }
    }

    override fun value(): Boolean {
        // The && short-circuits, so the web-only value() is only read when the e-commerce value()
        // is true.
        return isUserECommerceUseCase.value() && !isUserAWebOnlyCustomerUseCase.value()
    }
}
