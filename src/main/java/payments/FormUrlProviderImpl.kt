package payments

import payment.repository.PaymentRepository

/**
 * Reads the URL from the repository on every call.
 */
class FormUrlProviderImpl(private val paymentsRepository: PaymentRepository) : FormUrlProvider {
    override fun invoke(): String = paymentsRepository.getFormUrl()
}
