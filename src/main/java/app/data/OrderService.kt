/*
 * Contract for order calls: mapping accounts to integer ids, fetching one express order, and
 * submitting a request that yields order action results, as RxJava 3 Singles.
 */
package app.data

import com.selveno.domain.models.orders.ExpressOrder
import com.selveno.domain.models.userInfo.Account
import io.reactivex.rxjava3.core.Single
import notifications.NotificationSubscriptionRequestBody
import notifications.OrderActionsResult

interface OrderService {
    fun getAccountIds(accounts: List<Account>): List<Int>

    fun fetchExpressOrder(
        orderId: String,
        showLoading: Boolean,
        accountId: Int?,
    ): Single<ExpressOrder>

    /**
     * The order request is sent as a notification subscription body.
     */
    fun submitOrder(request: NotificationSubscriptionRequestBody): Single<OrderActionsResult>
}
