package app.functional

/**
 * A Function with one argument, called with the invoke operator as f(a).
 */
interface Function1<P1, R> : Function<R> {
    operator fun invoke(arg1: P1): R
}
