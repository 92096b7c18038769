package app.rx

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction

object SingleZipper {

    /**
     * Pairs both results. If either source fails, the zipped Single fails too.
     */
    fun <T : Any, U : Any> zip(s1: SingleSource<T>, s2: SingleSource<U>): Single<Pair<T, U>> =
        Single.zip(s1, s2, BiFunction{ t: T, u: U ->
            Pair(t, u)
        })

}
