/*
 * Holds a payment repository in a type that is a PaymentRepositoryHandle.
 */
package payments

import payment.domain.PaymentRepository

class LegacyPaymentRepositoryHolder(private val paymentsRepository: PaymentRepository) :
    PaymentRepositoryHandle
