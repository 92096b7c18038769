/*
 * Nanosecond time source backed by the monotonic System.nanoTime, not wall-clock time.
 */
package timing

import java.util.concurrent.TimeUnit

object MonotonicTimeSource : TimeSourceBase(TimeUnit.NANOSECONDS) {
    override fun read() = System.nanoTime()

    override fun toString(): String = "TimeSource(System.nanoTime())"
}
