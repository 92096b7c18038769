/*
 * Adapts a Kotlin one-argument lambda to an RxJava Consumer by passing each accepted value to it.
 */
package app.rx

import io.reactivex.functions.Consumer

private class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) = function.invoke(value)
}
