package payments

import payment.repository.PaymentRepository

/**
 * Wraps a payment repository as a PaymentRepositoryHandle.
 */
class LegacyPaymentRepositoryHolder(private val paymentsRepository: PaymentRepository) :
    PaymentRepositoryHandle
