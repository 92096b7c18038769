package app.util

import android.content.Context
import android.view.MenuItem
import config.AppConfig
import logging.Logger
import org.koin.java.KoinJavaComponent

object QuickListHelper {

    private val TAG = QuickListHelper::class.java.simpleName

    @JvmStatic
    fun getInvalidIndex(): Int = -1

    /**
     * Hides the menu item and logs the reason at verbose level.
     */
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
