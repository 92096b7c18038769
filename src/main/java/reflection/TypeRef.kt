/*
 * Marks a type reference that carries annotations and declares nothing else.
 */
package reflection

interface TypeRef : Annotatable
