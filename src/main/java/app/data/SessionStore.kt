package app.data

import io.reactivex.rxjava3.core.x_2

interface SessionStore {
    /**
     * Emits token values over time, unlike the one-shot getToken.
     */
    fun observeToken(): x_2<String>

    fun getToken(): String

    fun isTokenValid(): Boolean
}
