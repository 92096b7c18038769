/*
 * Declares no members; of its seven type parameters, only R reaches the supertype.
 */
package app.functional

interface Function6<P1, P2, P3, P4, P5, P6, R> : Function<R>
