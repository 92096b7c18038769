/*
 * Sends Koin's internal log messages to Android Log under the "[Koin]" tag.
 */
package app.logging

import android.util.Log
import org.koin.core.logger.Logger
import org.koin.core.logger.Level as LogLevel

class AndroidLogger(level: LogLevel) : Logger(level) {
    private val TAG = "[Koin]"

    private fun logOnLevel(msg: String, level: LogLevel) {
        // Any level other than DEBUG, INFO or ERROR is also written with Log.e.
        when (level) {
            LogLevel.DEBUG -> Log.d(TAG, msg)
            LogLevel.INFO -> Log.i(TAG, msg)
            LogLevel.ERROR -> Log.e(TAG, msg)
            else -> Log.e(TAG, msg)
        }
    }

    override fun log(level: LogLevel, msg: String) {
        // Levels are compared by enum order, so messages below the configured level are dropped.
        if (this.level > level) return
        logOnLevel(msg, level)
    }
    
}
