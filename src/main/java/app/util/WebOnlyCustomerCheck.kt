package app.util

import app.account.usecase.ECommerceStatus
import org.koin.java.KoinJavaComponent

/**
 * Static utility for checking web-only customer status.
 */
object WebOnlyCustomerCheck {

    /**
     * The default argument looks up ECommerceStatus from Koin on every call; pass one in to skip
     * the lookup.
     */
    @JvmStatic
    fun isNotWebOnlyCustomer(isUserAWebOnlyCustomer: ECommerceStatus = KoinJavaComponent.get(ECommerceStatus::class.java)): Boolean {

        // Not a web-only customer when the check reports false
        return !isUserAWebOnlyCustomer.value()
    }
}
