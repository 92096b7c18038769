/*
 * Shared bounds check that rejects an end index past the collection size.
 */
package app.collections

internal open class IndexChecks {
    companion object {
        @JvmStatic
        fun checkToIndex(toIndex: Int, size: Int) {
            // A toIndex equal to size passes, and only a greater value throws.
            if (toIndex > size)
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
        }
    }
}
