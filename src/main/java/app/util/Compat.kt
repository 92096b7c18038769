/*
 * Answers small configuration questions about a context: whether it is in dark mode, whether it
 * lays out right to left, and whether tinting is supported. A null context answers false to each.
 */
package app.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build

object Compat {

    @JvmStatic
    fun isDarkMode(context: Context?): Boolean {
        return Companion.darkMode(context)
    }

    /**
     * Compound drawable tints take effect from Android 6 on.
     */
    @JvmStatic
    fun isTintSupported(context: Context?): Boolean {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Whether the context lays out right to left.
     */
    @JvmStatic
    fun isRtl(context: Context?): Boolean {
        return context?.resources?.configuration?.layoutDirection == android.view.View.LAYOUT_DIRECTION_RTL
    }

    object Companion {
        fun darkMode(context: Context?): Boolean {

            // Masking with UI_MODE_NIGHT_MASK keeps the other uiMode bits out of the comparison. A
            // null context makes the chain null, which is not equal to UI_MODE_NIGHT_YES, so the
            // result is false.
            return (context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES)
        }
    }
}
