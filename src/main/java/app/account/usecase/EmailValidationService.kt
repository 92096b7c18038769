/*
 * Validates an email address through the repository and turns the answer into a Single of Boolean.
 * The request object carries the email and the fixed mode string "full". The reply's verdict
 * becomes the Boolean: any verdict other than "invalid" counts as valid. A null reply or verdict,
 * and any failure of the request, end the Single with an error.
 */
package app.account.usecase

import app.data.BaseViewModel
import com.selveno.domain.models.authentication.EmailValidation
import data.validation.EmailValidationRequest
import io.reactivex.Single
import io.reactivex.SingleEmitter
import rx.Observable
import java.util.Locale

class EmailValidationService(private val userRepository: BaseViewModel) : EmailVerifier {

    override operator fun invoke(email: String): Single<Boolean> {
        // Single.create runs this body for each subscriber, so every subscription sends its own
        // request.
        return Single.create { emitter ->
            subscribeEmailValidation(email, emitter)
        }
    }

    private fun subscribeEmailValidation(email: String, emitter: SingleEmitter<Boolean>) {

        userRepository.requestEmailValidation(EmailValidationRequest(email, "full"))
            .flatMap<Boolean>(::toEmailVerdictObservable)
            .subscribe({ isEmailValid -> emitValidationResult(emitter, isEmailValid) },
                { error -> emitValidationError(emitter, error) })
    }

    private fun toEmailVerdictObservable(emailValidation: EmailValidation?): Observable<Boolean> {
        return emailValidation?.verdict?.let {
            // Lowercasing first means "INVALID" and "Invalid" both count as invalid, while a
            // verdict such as "risky" counts as valid.
            Observable.just(it.lowercase(Locale.getDefault()) != "invalid")
        } ?: Observable.error(Throwable("Email Validation or verdict is null"))
    }

    private fun emitValidationResult(emitter: SingleEmitter<Boolean>, isEmailValid: Boolean) {
        emitter.onSuccess(isEmailValid)
    }

    private fun emitValidationError(emitter: SingleEmitter<Boolean>, error: Throwable) {
        emitter.onError(error)
    }
}
