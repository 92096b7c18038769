/*
 * Singleton comparator that delegates to each value's compareTo; reversing it yields
 * ReverseOrdering, which swaps the arguments.
 */
package app.ordering

/** Compares values by their natural order. */
internal object NaturalOrdering: Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> {
        return ReverseOrdering
    }
}
