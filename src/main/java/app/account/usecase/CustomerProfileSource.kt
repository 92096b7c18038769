/*
 * Contract for loading the customer profile as an RxJava Single.
 */
package app.account.usecase

import app.profile.CustomerProfile
import io.reactivex.rxjava3.core.Single

interface CustomerProfileSource {
    operator fun invoke(): Single<CustomerProfile>
}
