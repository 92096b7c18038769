/*
 * Defines four availability states: available, obsolete, discontinued, and unknown.
 */
package app.domain

enum class AvailabilityStatus {

    AVAILABLE,
    OBSOLETE,
    DISCONTINUED,
    UNKNOWN
}
