/*
 * Asks the payment repository for the form URL on each call.
 */
package payments

import payment.domain.PaymentRepository

class FormUrlProviderImpl(private val paymentsRepository: PaymentRepository) : FormUrlProvider {
    override fun invoke(): String = paymentsRepository.getFormUrl()
}
