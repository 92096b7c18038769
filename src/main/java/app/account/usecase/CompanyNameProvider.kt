/*
 * Declares an invokable source that returns the company name as a Single.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Single

interface CompanyNameProvider{
    operator fun invoke(): Single<String>
}
