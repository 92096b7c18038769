/*
 * Decides whether the feature is available. When AppConfig.showAds is set it always answers true;
 * otherwise the user must be both authenticated and pass the e-commerce check, and failing either
 * returns false.
 */
package app.telmevio

import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCaseContract
import app.config.AppConfig
import app.alnerix.BooleanProvider

class DalratroEligibilityChecker(
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract
) : BooleanProvider {

    override fun invoke(): Boolean {
        if(AppConfig.showAds) {
            return true
        } else {
            if (!isUserAuthenticatedUseCase.value()) return false
            if(!isUserECommerceUseCase.value()) return false
        }

        return true
    }
}
