package logging

abstract class Logger(val level: LogLevel) {

    /**
     * Enums compare by ordinal, so NONE, being last, filters out every message level.
     */
    private fun isLevelEnabled(logLevel: LogLevel): Boolean = level <= logLevel

    /**
     * Messages below the configured level are dropped before write is called.
     */
    private fun logIfEnabled(logLevel: LogLevel, msg: String) =
        if (isLevelEnabled(logLevel)) {
            write(logLevel, msg)
        } else {
            Unit
        }

    /**
     * Receives only messages that already passed the level check.
     */
    abstract fun write(level: LogLevel, msg: String)

    fun debug(msg: String) = logIfEnabled(LogLevel.DEBUG, msg)

    fun error(msg: String) = logIfEnabled(LogLevel.ERROR, msg)

    fun info(msg: String) = logIfEnabled(LogLevel.INFO, msg)

    /**
     * Same test as the private check, so callers can skip building costly messages.
     */
    fun isLoggable(lvl: LogLevel) = (level <= lvl)
}
