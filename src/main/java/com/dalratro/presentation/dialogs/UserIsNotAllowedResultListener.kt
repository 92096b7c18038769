/*
 * Reverses the pattern of the other listeners: start() completes the observer and stop() fails it
 * with an error.
 */
package com.dalratro.presentation.dialogs

import app.api.Listener
import io.reactivex.rxjava3.core.CompletableObserver

class UserIsNotAllowedResultListener constructor(private val positiveAction: CompletableObserver) : Listener {

    override fun start() {
        positiveAction.onComplete()
    }

    override fun stop() {
        positiveAction.onError(Throwable("User decided to call branch."))
    }


}
