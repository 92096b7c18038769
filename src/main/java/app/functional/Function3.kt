/*
 * Its invoke is an operator, so f(a, b, c) works, but it does not extend the (P1, P2, P3) -> R
 * type.
 */
package app.functional

interface Function3<P1, P2, P3, R> : Function<R> {
    operator fun invoke(arg1: P1, arg2: P2, arg3: P3): R
}
