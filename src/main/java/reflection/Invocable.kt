/*
 * Describes something callable by its parameters, return type, type parameters, visibility and
 * modifier flags; call takes positional arguments and callBy takes a map of arguments.
 */
package reflection

interface Invocable<R> : Annotatable {
    val parameters: List<Any?>
    val returnType: TypeRef
    val typeParameters: List<Any?>

    val visibility: Visibility
    val isAbstract: Boolean
    val isFinal: Boolean
    val isOpen: Boolean
    val isSuspend: Boolean
    fun call(vararg args: Any?): R
    fun callBy(args: Map<Any?, Any?>): R
}
