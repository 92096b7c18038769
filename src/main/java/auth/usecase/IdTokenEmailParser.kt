/*
 * Contract for pulling an email address out of an ID token, delivered through a Single.
 */
package auth.usecase

import io.reactivex.rxjava3.core.Single

interface IdTokenEmailParser {
    fun parseEmail(idToken: String): Single<String>
}
