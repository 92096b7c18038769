/*
 * True only when the dual connection check passes, the user is logged in and customer info exists;
 * evaluation stops at the first false.
 */
package auth.usecase

import app.data.BaseViewModel

internal class M2EnabledUserCheckImpl(
    private val repository: BaseViewModel,
    private val hasDualMagentoConnectionUseCase: DualMagentoConnectionCheck
) : M2EnabledUserCheck {
    override fun invoke(): Boolean {
        return hasDualMagentoConnectionUseCase.invoke() && repository.isUserLoggedIn() && (repository.getCustomerInfo() != null)
    }
}
