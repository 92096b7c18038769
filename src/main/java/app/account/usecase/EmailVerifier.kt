/*
 * Declares an invokable check on an email string that returns a Single of Boolean.
 */
package app.account.usecase

import io.reactivex.Single

interface EmailVerifier{
    operator fun invoke(email: String): Single<Boolean>
}
