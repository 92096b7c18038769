/*
 * Describes a class as an annotated declaration container with a nullable simple name and an
 * instance check.
 */
package reflection

interface KClassReference<T : Any> : DeclarationContainer, Annotatable {
    val simpleName: String?

    fun isInstance(value: Any?): Boolean

    override fun hashCode(): Int
}
