/*
 * Names a zero-argument function type; it extends () -> R, so instances work wherever () -> R is
 * expected.
 */
package app.functional

interface Function0<R> : () -> R {
    override operator fun invoke(): R
}
