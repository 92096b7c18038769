/*
 * Decodes an ID token as a JWT and emits its name claim as the email. Failures come back as an
 * error Single, never as a thrown exception: one message when the token cannot be decoded and
 * another when the claim is missing or blank.
 */
package auth.usecase

import com.auth0.android.jwt.DecodeException
import com.auth0.android.jwt.JWT
import io.reactivex.rxjava3.core.Single

internal class IdTokenEmailParserImpl : IdTokenEmailParser {
    companion object {
        private const val ID_TOKEN_ERROR_MESSAGE = "Error decoding idToken. More details: "
        private const val ID_NAME_CLAIM_EMPTY_OR_NULL_ERROR =
            "Email field in IdToken is empty or null"
    }

    override fun parseEmail(idToken: String): Single<String> {
        return try {
            // A null claim value becomes an empty string, so the blank check below rejects it as
            // well.
            val email = JWT(idToken).getClaim("name").asString() ?: ""
            if (email.isBlank()) {
                Single.error(Throwable(ID_NAME_CLAIM_EMPTY_OR_NULL_ERROR))
            } else {
                Single.just(email)
            }
        } catch (ex: DecodeException) {
            Single.error(Throwable("$ID_TOKEN_ERROR_MESSAGE${ex.message}"))
        }
    }
}
