/*
 * Turns dialog listener callbacks into a CompletableObserver result: start() fails the observer
 * with an error, while stop() completes it normally.
 */
package com.dalratro.presentation.dialogs

import app.api.Listener
import io.reactivex.rxjava3.core.CompletableObserver

class OutOfRangeResultListener constructor(private val validateRange: CompletableObserver) : Listener {

    override fun start() {
        validateRange.onError(Throwable("User did not want to try again"))
    }

    override fun stop() {
        validateRange.onComplete()
    }


}
