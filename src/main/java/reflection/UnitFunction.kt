/*
 * Names a function-like type whose result is fixed to Unit while it keeps its own type parameter
 * V.
 */
package reflection

interface UnitFunction<V> : FunctionLike<Unit>
