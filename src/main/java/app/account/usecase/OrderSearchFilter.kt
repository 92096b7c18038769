/*
 * Declares a predicate over a possibly null payment status.
 */
package app.account.usecase

import payments.PaymentStatus

interface OrderSearchFilter{
    fun matches(status: PaymentStatus?): Boolean
}
