/*
 * Builds the Single that asks the payment repository for a hosted-form token. Authentication
 * status decides the path: signed-in users send their profile's id, email and names, while guests
 * send the stored user id and the email passed in. The Single is returned unsubscribed, so nothing
 * is requested until a caller subscribes.
 */
package payments

import io.reactivex.rxjava3.core.Single
import app.account.usecase.CustomerProfileSource
import app.account.usecase.EmailSaver
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.UserIdProvider
import payment.domain.PaymentRepository
import payment.qr.PaymentSummary

class HostedFormTokenProviderImpl(
    private val paymentsRepository: PaymentRepository,
    private val getCustomerProfileUseCase: CustomerProfileSource,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val getUserIdUseCase: UserIdProvider,
    private val saveUserEmailUseCase: EmailSaver
) : HostedFormTokenProvider {

    override fun requestHostedFormToken(
        paymentSummary: PaymentSummary,
        email: String?
    ): Single<String> {
        val tokenSingle: Single<String> = isUserAuthenticatedUseCase()
            .flatMap { isUserAuthenticated ->
                if (isUserAuthenticated) {
                    // This branch ignores the email argument and sends the profile email instead.
                    getCustomerProfileUseCase()
                        .flatMap { customerProfile ->
                            paymentsRepository.getHostedFormTokenForAuthenticatedUser(
                                paymentSummary = paymentSummary,
                                userId = customerProfile.userId,
                                userEmail = customerProfile.email,
                                userFirstName = customerProfile.firstName,
                                userLastName = customerProfile.lastName
                            )
                        }
                } else {
                    getUserIdUseCase()
                        .flatMap { userId ->
                            paymentsRepository.getHostedFormTokenForGuestUser(
                                paymentSummary = paymentSummary,
                                userId = userId,
                                email = email
                            )
                        }
                }
            }

        // Saving happens when the method is called, before the token request is subscribed and
        // whether or not it ever succeeds.
        email?.let { saveUserEmailUseCase.saveEmail(email) }

        return tokenSingle
    }
}
