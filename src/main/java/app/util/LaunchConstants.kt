/*
 * Returns a fixed launch event name, the same for every Context.
 */
package app.util

import android.content.Context

object LaunchConstants {
    @JvmStatic
    fun getLaunchEventName(context: Context): String = "LaunchEC"
}
