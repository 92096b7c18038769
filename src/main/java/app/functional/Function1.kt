/*
 * Names a one-argument function type; it extends (P1) -> R, so instances are usable as that type.
 */
package app.functional

interface Function1<P1, R> : (P1) -> R {
    override operator fun invoke(arg1: P1): R
}
