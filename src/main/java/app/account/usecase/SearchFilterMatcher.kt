/*
 * Matches a payment status that has an amount owed or is unpaid cash, but only while the
 * debugLogging flag is on.
 */
package app.account.usecase

import app.config.AppConfig as BuildFlags
import payments.PaymentStatus

class SearchFilterMatcher : OrderSearchFilter {
    override fun matches(status: PaymentStatus?): Boolean {
        // A null status makes both checks false through == true, so the result is false.
        return (status?.hasAmountOwed() == true
            || status?.isUnpaidCash() == true)
            && BuildFlags.debugLogging
    }
}
