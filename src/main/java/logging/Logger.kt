/*
 * Writes tagged messages to logcat and, when asked, to the Crashlytics log, filtered by a LogLevel
 * threshold fixed at construction. Every public entry point, whatever its name, ends in log(tag,
 * level letter, message, report). The letter picks the logcat priority and is mapped to a LogLevel
 * for the threshold test, while the report flag is honoured whatever that test decides. The
 * enum-based helpers debug, info and error check the threshold first, then go through the open
 * write method, which a subclass can replace.
 */
package logging

import android.content.Context
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The app's logger (bound once in Koin). Each message has a tag and a level letter ('v', 'd', 'i',
 * 'w', 'e'); it goes to logcat when its level passes, and a message marked for report is also
 * added to the crash reporter's log.
 */
open class Logger(val level: LogLevel) {

    /**
     * The context is not used; a logger built this way passes every level, since every letter maps
     * to DEBUG or above.
     */
    constructor(context: Context) : this(LogLevel.DEBUG)

    /**
     * Compares by declaration order: with a threshold of INFO, DEBUG is dropped while INFO and
     * ERROR pass. A NONE threshold drops everything, since no message level is ever NONE.
     */
    private fun isLevelEnabled(logLevel: LogLevel): Boolean = level <= logLevel

    private fun logIfEnabled(logLevel: LogLevel, msg: String) =
        if (isLevelEnabled(logLevel)) {
            // write goes back through log, which repeats the same threshold test before printing.
            write(logLevel, msg)
        } else {
            Unit
        }

    open fun write(level: LogLevel, msg: String) {
        log(DEFAULT_TAG, levelLetter(level), msg)
    }

    fun debug(msg: String) = logIfEnabled(LogLevel.DEBUG, msg)

    fun error(msg: String) = logIfEnabled(LogLevel.ERROR, msg)

    fun info(msg: String) = logIfEnabled(LogLevel.INFO, msg)

    fun isLoggable(lvl: LogLevel) = (level <= lvl)

    /**
     * Writes one message; report also adds it to the crash reporter's log.
     */
    @JvmOverloads
    fun log(tag: String?, level: Char, message: String?, report: Boolean = false) {
        val logTag = tag ?: DEFAULT_TAG
        val text = message ?: "null"
        // The letter is mapped before the test, so 'w' and unknown letters count as ERROR and 'v'
        // counts as DEBUG.
        if (isLoggable(logLevel(level))) {
            Log.println(priority(level), logTag, text)
        }
        // Reporting does not depend on the threshold, so a message filtered out of logcat still
        // reaches Crashlytics.
        if (report) {
            reportToCrashlytics(logTag, level, text)
        }
    }

    /**
     * The same message with the level letter first.
     */
    @JvmOverloads
    fun log(level: Char, tag: String?, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun e(tag: String?, level: Char, message: String?, report: Boolean = false) = log(tag, level, message, report)

    /**
     * A warning with its numeric code in front of the message.
     */
    fun logWarning(code: Int, tag: String?, message: String?) = log(tag, 'w', "$code: $message")

    @JvmOverloads
    fun logError(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    /**
     * An error from one place (where) under a tag.
     */
    @JvmOverloads
    fun logError(tag: String?, where: String?, message: String?, report: Boolean = false) =
        log(tag, ERROR, "$where: $message", report)

    @JvmOverloads
    fun logDetailed(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    /**
     * Differs from the plain overload only in reporting by default.
     */
    @JvmOverloads
    fun logAndReport(tag: String?, level: Char, message: String?, report: Boolean = true) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logRemote(tag: String?, level: Char, message: String?, report: Boolean = true) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logWithFlag(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logWithFlag(level: Char, tag: String?, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logEvent(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logWithReport(tag: String?, level: Char, message: String?, report: Boolean = true) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logWithSeverity(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logInfo(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun logDebug(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun sendLogToHandler(tag: String?, level: Char, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    @JvmOverloads
    fun sendLog(level: Char, tag: String?, message: String?, report: Boolean = false) =
        log(tag, level, message, report)

    /**
     * A message under the default tag.
     */
    fun sendLog(level: Char, message: String?) = log(DEFAULT_TAG, level, message)

    /**
     * Takes two arguments, so it is separate from the one-argument companion mapping that log
     * calls.
     */
    fun logLevel(level: Char, message: String?) = log(DEFAULT_TAG, level, message)

    fun report(level: Char, tag: String?, message: String?, report: Boolean) = log(tag, level, message, report)

    fun report(tag: String?, where: String?, message: String?, report: Boolean) =
        log(tag, ERROR, "$where: $message", report)

    fun logTagged(tag: String?, where: String?, message: String?, report: Boolean) =
        log(tag, ERROR, "$where: $message", report)

    /**
     * Each entry reads letter/tag: message, for example e/General: boom.
     */
    private fun reportToCrashlytics(tag: String, level: Char, message: String) {
        try {
            FirebaseCrashlytics.getInstance().log("$level/$tag: $message")
        } catch (notStarted: IllegalStateException) {
            // Firebase was not initialised in this process; the logcat line stands alone.
            Log.w(DEFAULT_TAG, "crash reporter unavailable: " + notStarted.message)
        }
    }

    companion object {
        const val VERBOSE = 'v'
        const val DEBUG = 'd'
        const val INFO = 'i'
        const val WARNING = 'w'
        const val WARN = WARNING
        const val ERROR = 'e'
        const val LEVEL_DEBUG = DEBUG
        const val LEVEL_WARNING = WARNING
        const val LEVEL_ERROR = ERROR
        const val DEFAULT_LEVEL = VERBOSE
        const val severityError = ERROR

        const val DEFAULT_TAG = "ContractorAssist"
        const val TAG = DEFAULT_TAG
        const val TAG_GENERAL = "General"

        /**
         * Maps the letter to a logcat priority; 'a' gives ASSERT, and any letter outside v, d, i,
         * w and a prints as ERROR.
         */
        private fun priority(level: Char): Int = when (level) {
            'v' -> Log.VERBOSE
            'd' -> Log.DEBUG
            'i' -> Log.INFO
            'w' -> Log.WARN
            'a' -> Log.ASSERT
            else -> Log.ERROR
        }

        /**
         * Gives the threshold class for a letter: 'v' and 'd' are DEBUG, 'i' is INFO, and every
         * other letter, warnings included, is ERROR.
         */
        private fun logLevel(level: Char): LogLevel = when (level) {
            'v', 'd' -> LogLevel.DEBUG
            'i' -> LogLevel.INFO
            else -> LogLevel.ERROR
        }

        /**
         * Reverse mapping used by write; a NONE level would print under the error letter.
         */
        private fun levelLetter(level: LogLevel): Char = when (level) {
            LogLevel.DEBUG -> DEBUG
            LogLevel.INFO -> INFO
            else -> ERROR
        }
    }
}
