/*
 * Levels run from most to least verbose, and Logger compares them by this declaration order.
 */
package logging

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR,
    NONE,
}
