/*
 * Handles a quick list the app does not use. getInvalidIndex fixes the sentinel at -1.
 * hideQuickList hides the given menu item and logs at level 'v' that the app named in AppConfig
 * does not need it.
 */
package app.util

import android.content.Context
import android.view.MenuItem
import app.config.AppConfig
import logging.Logger
import org.koin.java.KoinJavaComponent

object QuickListHelper {

    private val TAG = QuickListHelper::class.java.simpleName

    @JvmStatic
    fun getInvalidIndex(): Int = -1

    /**
     * This app keeps no quick list, so its count is the invalid index.
     */
    @JvmStatic
    fun quickListCount(): Int = getInvalidIndex()

    @JvmStatic
    fun hideQuickList(context: Context, quickList: MenuItem) {
        quickList.isVisible = false
        KoinJavaComponent.get<Logger>(Logger::class.java).log(
            TAG,
            'v',
            "QuickList is not needed for ${AppConfig.APP_NAME}"
        )
    }
}
