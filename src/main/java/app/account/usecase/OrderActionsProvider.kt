/*
 * Declares an invokable source that returns an order-actions result as a Single.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface OrderActionsProvider{
    operator fun invoke(): Single<notifications.OrderActionsResult>
}
