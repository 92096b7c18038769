/*
 * Forwards markNow and its string form to the monotonic nanosecond source.
 */
package timing

object TimeSourceHolder {
    private val source = MonotonicTimeSource

    override fun toString(): String = MonotonicTimeSource.toString()

    fun markNow(): TimeMark = source.markNow()
}
