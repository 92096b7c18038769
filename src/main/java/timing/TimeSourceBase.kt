/*
 * Subclasses supply read(), and markNow wraps the current reading in a time mark with zero offset.
 */
package timing

import java.util.concurrent.TimeUnit

abstract class TimeSourceBase(unit: TimeUnit) {

    protected abstract fun read(): Long

    open fun markNow(): TimeMark = ValueTimeMark(read(), this, Duration.ZERO)

    private class ValueTimeMark(
        reading: Long,
        timeSource: TimeSourceBase,
        offset: Duration
    ) : TimeMark()
}
