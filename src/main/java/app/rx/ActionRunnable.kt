/*
 * Adapts a Kotlin no-argument lambda to an RxJava Action by invoking it on run.
 */
package app.rx

import io.reactivex.functions.Action

private class ActionRunnable(private val action: () -> Unit) : Action {
    override fun run() = action.invoke()
}
