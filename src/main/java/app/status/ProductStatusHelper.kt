/*
 * Maps an AhriModelStatus to display text. It reads localized strings when a Context is given and
 * falls back to English defaults when it is null.
 */
package app.status

import android.content.Context
import logging.Logger
import com.selveno.domain.models.search.ahri.AhriModelStatus
import koin.locator.ServiceLocator
import resources.StringRes

object ProductStatusHelper {

    @JvmStatic
    fun statusText(context: Context?, ahriModelStatus: AhriModelStatus, page: String): String {
        val resources = context
        return when (ahriModelStatus) {
            AhriModelStatus.AVAILABLE -> resources?.getString(StringRes.ProductStatusActive) ?: "Active"
            // OBSOLETE and DISCONTINUED share the Production Stopped text.
            AhriModelStatus.OBSOLETE,
            AhriModelStatus.DISCONTINUED ->
                resources?.getString(StringRes.ProductStatusProductionStopped)
                    ?: "Production Stopped"
            else -> {
                // Any other status is logged at severity e under the page name before the Unknown
                // text is returned.
                ServiceLocator.get(Logger::class.java).logWithSeverity(
                    page,
                    'e',
                    "Model Status case on $page Page is unknown",
                    true
                )
                resources?.getString(StringRes.ProductStatusUnknown) ?: "Unknown"
            }
        }
    }
}
