package app.account.usecase

import io.reactivex.rxjava3.core.Single

/**
 * Supplies search text asynchronously.
 */
interface SearchTextProvider{
    operator fun invoke(): Single<String>
}
