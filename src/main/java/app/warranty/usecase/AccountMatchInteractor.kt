/*
 * Emits true when any number from the vendor IDs provider equals the customer's primary account
 * number or one of the other account numbers, and false otherwise. The check runs at once and its
 * result is wrapped in a Single.
 */
package app.warranty.usecase

import app.account.usecase.CustomerInfoProvider
import io.reactivex.Single

class AccountMatchInteractor(
        private val getCustomerInfoDataUseCase: CustomerInfoProvider,
        private val getPoNumberErpNumbersUseCase: VendorIdsProvider
) : AccountMatchUseCase {

    override fun invoke(): Single<Boolean> {
        with(getCustomerInfoDataUseCase.invoke()) {
            val accountNums = mutableListOf<String>(this?.primaryAccount?.accountNum.toString())
            this?.accounts?.forEach { account ->
                accountNums.add(account.accountNum.toString())
            }
            // Returns at the first match, so the remaining vendor numbers are not checked.
            getPoNumberErpNumbersUseCase.invoke().forEach { erpNumber ->
                if (accountNums.contains(erpNumber)) {
                    return Single.just(true)
                }
            }
        }
        return Single.just(false)
    }
}
