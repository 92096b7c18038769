/*
 * Gives any implementing declaration a read-only list of its annotations.
 */
package reflection

interface Annotatable {
    val annotations: List<Annotation>
}
