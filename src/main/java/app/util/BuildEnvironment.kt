/*
 * Lists staging, debug and release builds, each with its lowercase string value.
 */
package app.util

enum class BuildEnvironment(val value: String) {
    STAGING("staging"),
    DEBUG("debug"),
    RELEASE("release")
}
