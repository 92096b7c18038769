/*
 * Answers the dual connection check by testing whether either of two Brand2 entry names equals the
 * EC constant.
 */
package auth.usecase

import app.domain.Brand2

internal class EcommerceAccountCheck() :
    DualMagentoConnectionCheck {
    override fun invoke(): Boolean {
        return Brand2.CE.name == EC || Brand2.HM.name == EC
    }

    companion object {
        private const val EC = "EC"
    }
}
