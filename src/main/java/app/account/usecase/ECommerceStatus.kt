/*
 * Contract exposing one Boolean both as a Single and as a direct value.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface ECommerceStatus {
    operator fun invoke(): Single<Boolean>
    fun value(): Boolean

}
