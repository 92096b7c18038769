package com.dalratro.presentation.dialogs

import app.api.Listener
import io.reactivex.rxjava3.core.c_2

class OutOfRangeResultListener constructor(private val validateRange: c_2) : Listener {

    /**
     * Declining ends the range check with an error; accepting in stop() completes it.
     */
    override fun start() {
        validateRange.onError(Throwable("User did not want to try again"))
    }

    override fun stop() {
        validateRange.onComplete()
    }


}
