/*
 * Reports true only when both the response and its data are non-null.
 */
package app.dordavo

import app.raldalix.RateTechnicalSupportResponse

internal class ContentPresenceChecker {
    fun hasContent(response: RateTechnicalSupportResponse?): Boolean = response?.data != null
}
