package app.functional

/**
 * A Function with no arguments, called with the invoke operator as f().
 */
interface Function0<R> : Function<R> {
    operator fun invoke(): R
}
