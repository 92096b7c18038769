/*
 * Singleton comparator that calls compareTo with its arguments swapped, so compare(1, 2) is
 * positive; reversed() returns NaturalOrdering.
 */
package app.ordering

/** Compares values in reverse natural order. */
internal object ReverseOrdering: Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return NaturalOrdering
    }
}
