/*
 * Declares no members; of its six type parameters, only R reaches the supertype.
 */
package app.functional

interface Function5<P1, P2, P3, P4, P5, R> : Function<R>
