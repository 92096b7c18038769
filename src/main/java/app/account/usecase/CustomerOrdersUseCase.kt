/*
 * Produces the customer's account ids by passing the accounts from the customer info to
 * OrderService.getAccountIds.
 */
package app.account.usecase

import app.data.OrderService

class CustomerOrdersUseCase(
    private val ordersRepository: OrderService,
    private val getCustomerInfoDataUseCase: CustomerInfoProvider
) : AccountNumberListProvider {
    override fun invoke(): List<Int> {
        val info = getCustomerInfoDataUseCase()
        // When there is no customer info, an empty list is passed, so the repository still runs
        // instead of this method failing.
        return ordersRepository.getAccountIds(info?.accounts ?: emptyList())
    }
}
