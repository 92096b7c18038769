/*
 * Holds the API version, copied from BUConstants when the object is first used.
 */
package app.alnerix

import app.config.BUConstants

object ApiConstants {
    val apiVersion: String = BUConstants.BU_SPECIFIC_CURRENT_API
}
