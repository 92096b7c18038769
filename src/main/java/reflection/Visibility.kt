/*
 * Lists the four visibility levels that an Invocable reports through its visibility property.
 */
package reflection

enum class Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE;
}
