/*
 * Its invoke is an operator, so call syntax works, but it does not extend the four-argument
 * function type.
 */
package app.functional

interface Function4<P1, P2, P3, P4, R> : Function<R> {
    operator fun invoke(arg1: P1, arg2: P2, arg3: P3, arg4: P4): R
}
