/*
 * Declares a phone-number source with a reactive form, invoke(), and a synchronous form, value().
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface CustomerPhoneProvider{
    operator fun invoke(): Single<String>
    fun value(): String
}
