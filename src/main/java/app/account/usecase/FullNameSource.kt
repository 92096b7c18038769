/*
 * Contract giving the user's full name as a Single or as a nullable value.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface FullNameSource {
    operator fun invoke(): Single<String>
    fun value(): String?
}
