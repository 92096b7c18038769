/*
 * Contract for reading the session token, directly or as a Single, and checking its validity.
 */
package app.data

import io.reactivex.rxjava3.core.Single

interface SessionStore {
    fun observeToken(): Single<String>

    fun getToken(): String

    fun isTokenValid(): Boolean
}
