package app.account.usecase

import app.build.BuildFlags
import app.payment.PaymentStatus

/**
 * Matches only paid or captured statuses, and only when debug logging is enabled.
 */
class SearchFilterMatcher : OrderSearchFilter {
    override fun matches(status: PaymentStatus?): Boolean {
        // A null status makes both checks false, so null never matches.
        return (status?.isPaid() == true
            || status?.isCaptured() == true)
            && BuildFlags.debugLogging
    }
}
