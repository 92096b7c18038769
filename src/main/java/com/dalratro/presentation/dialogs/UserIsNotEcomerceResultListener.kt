/*
 * start() fails the observer with an error, and stop() completes it, the same order as the
 * web-only listener.
 */
package com.dalratro.presentation.dialogs

import app.api.Listener
import io.reactivex.rxjava3.core.CompletableObserver

class UserIsNotEcomerceResultListener constructor(private val positiveAction: CompletableObserver) : Listener {

    override fun start() {
        positiveAction.onError(Throwable("Unreachable"))
    }

    override fun stop() {
        positiveAction.onComplete()
    }


}
