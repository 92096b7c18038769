/*
 * Single entry point for back navigation, delegating to the activity's own back handling.
 */
package util

import android.app.Activity

/**
 * Screen navigation shared by the stock screens.
 */
object NavigationUtils {

    /**
     * Leaves the current screen as the back key would.
     */
    @JvmStatic
    fun navigateBack(activity: Activity) {
        activity.onBackPressed()
    }
}
