/*
 * Declares no members; of its nine type parameters, only R reaches the supertype.
 */
package app.functional

interface Function8<P1, P2, P3, P4, P5, P6, P7, P8, R> : Function<R>
