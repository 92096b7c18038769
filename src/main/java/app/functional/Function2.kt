/*
 * Names a two-argument function type; it extends (P1, P2) -> R, so instances are usable as that
 * type.
 */
package app.functional

interface Function2<P1, P2, R> : (P1, P2) -> R {
    override operator fun invoke(arg1: P1, arg2: P2): R
}
