/*
 * Holds a payment repository in a type that is a LoadingController.
 */
package payments

import payment.domain.PaymentRepository

class PaymentRepositoryHolder(private val paymentsRepository: PaymentRepository) :
    LoadingController
