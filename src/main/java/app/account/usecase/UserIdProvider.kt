/*
 * Declares a user-id source with a reactive form and a synchronous form.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface UserIdProvider{
    operator fun invoke(): Single<String>
    fun value(): String
}
