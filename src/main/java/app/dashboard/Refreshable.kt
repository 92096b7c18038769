/*
 * One method with no arguments and no result; what a refresh reloads is left to each
 * implementation.
 */
package app.dashboard

/**
 * A home card that reloads its content when the feed is shown again.
 */
interface Refreshable {
    fun refresh()
}
