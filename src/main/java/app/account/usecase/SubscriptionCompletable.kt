/*
 * Declares an invokable action that returns a Completable.
 */
package app.account.usecase

import io.reactivex.rxjava3.core.Completable

interface SubscriptionCompletable{
    operator fun invoke() : Completable
}
