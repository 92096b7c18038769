/*
 * Supplies a lower date bound as a formatted timestamp string, computed by AppUtils from the date
 * it returns for the given context.
 */
package app.telmevio

import android.content.Context
import app.alnerix.TokenProvider
import app.util.AppUtils

class MinDalratroDateProvider(
    private val context: Context
) : TokenProvider {

    /**
     * The quoted 'Z' in the pattern is written as a literal character, not a computed zone offset.
     */
    override fun invoke(): String {
        // Shifts the current (or preview) date one month back
        return AppUtils.getAdjustedDateBasedOnCurrentDateByFormat(
            AppUtils.getPreviewDateInDateTimeFormatOrCurrentDateTime(context),
            2,
            -1,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        )
    }
}
