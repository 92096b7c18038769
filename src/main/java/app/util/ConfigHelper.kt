/*
 * Gives Java callers static access to UserSession's first, second and third values, returning each
 * as a nullable String just as UserSession supplies it.
 */
package app.util

import android.content.Context
import app.data.UserSession

object ConfigHelper {

    @JvmStatic
    fun getFirstConfigValue(context: Context): String? {
        return UserSession.getFirstValue()
    }

    @JvmStatic
    fun getSecondConfigValue(context: Context): String? {
        return UserSession.getSecondValue()
    }

    @JvmStatic
    fun getThirdConfigValue(context: Context): String? {
        return UserSession.getThirdValue()
    }
}
