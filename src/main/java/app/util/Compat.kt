package app.util

import android.content.Context
import android.content.res.Configuration

object Compat {

    @JvmStatic
    fun isDarkMode(context: Context?): Boolean {
        return Companion.darkMode(context)
    }

    object Companion {
        fun darkMode(context: Context?): Boolean {

            // A null context, resources or configuration gives false, so an unknown state counts
            // as light mode.
            return (context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES)
        }
    }
}
