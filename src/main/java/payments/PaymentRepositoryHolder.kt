package payments

import payment.repository.PaymentRepository

/**
 * Wraps a payment repository as a LoadingController.
 */
class PaymentRepositoryHolder(private val paymentsRepository: PaymentRepository) :
    LoadingController
