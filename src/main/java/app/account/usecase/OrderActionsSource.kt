/*
 * Builds a notification-subscription request from the user's state and submits it through
 * OrderService. It first zips the authentication flag with the user id, so a failure in either
 * Single fails the whole chain before anything is sent. flatMap then chooses the first field of
 * the request. The other fields are the same in both branches.
 */
package app.account.usecase

import app.data.OrderService
import notifications.NotificationSubscriptionRequestBody
import com.selveno.util.SelvenoBUConstants
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.kotlin.Singles

class OrderActionsSource(
    private val ordersRepository: OrderService,
    private val getUserIdUseCase: UserIdProvider,
    private val getUserEmailUseCase: LocaleProvider,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val getRegionCodeUseCase: RegionCodeProvider
) : OrderActionsProvider {
    override fun invoke(): Single<notifications.OrderActionsResult> {
        // The user id is always fetched, even for authenticated users who do not use it.
        return Singles.zip(
            isUserAuthenticatedUseCase(),
            getUserIdUseCase()
        )
            .flatMap { (isAuthenticated, userId) ->
                if (isAuthenticated) {
                    // Authenticated branch: the first field comes from the LocaleProvider's
                    // value(), which is read only at this point. The region code may be null.
                    ordersRepository.submitOrder(
                        NotificationSubscriptionRequestBody(
                            getUserEmailUseCase.value(),
                            "",
                            NotificationSubscriptionRequestBody.STREAM_SOURCE,
                            SelvenoBUConstants.CONDUIT_BU,
                            getRegionCodeUseCase.invoke()
                        )
                    )
                } else {
                    // Guest branch: a user id of "abc" becomes "Guest: abc".
                    ordersRepository.submitOrder(
                        NotificationSubscriptionRequestBody(
                            "Guest: $userId",
                            "",
                            NotificationSubscriptionRequestBody.STREAM_SOURCE,
                            SelvenoBUConstants.CONDUIT_BU,
                            getRegionCodeUseCase.invoke()
                        )
                    )
                }
            }
    }
}
