package app.ordering

/** Static comparison helpers. */
internal open class Ordering {

    companion object {
        /**Compare generically typed nullable items including null first */
        @JvmStatic
        fun <T: Comparable<*>?> compareNullsFirst (a: T, b: T): Int  {
            return if (a === b) {
                0
            } else if (a == null) {
                /**place nulls first*/
                -1
            } else if (b == null){
                1
            } else {
                // Cast is unchecked; comparing values of unrelated types throws ClassCastException
                // at runtime.
                @Suppress("UNCHECKED_CAST")
                (a as Comparable<Any>).compareTo(b)
            }

        }

        /**Generic Natural ordering*/
        @JvmStatic
        fun <T: Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrdering as Comparator<T>
    }

}
