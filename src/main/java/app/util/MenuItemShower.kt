package app.util

import android.content.Context
import android.view.MenuItem
import app.config.AppConfig
import logging.Logger
import org.koin.java.KoinJavaComponent

object MenuItemShower {

    private val tag = MenuItemShower::class.java.simpleName

    /**
     * This method changes the visibility of an Options item
     *
     * @param context Context within which this method occurs
     * @param item Menu item to be shown
     */
    @JvmStatic
    fun showItem(context: Context, item: MenuItem) {

        val logger: Logger = KoinJavaComponent.get(Logger::class.java)
        // Logs at verbose level before showing the item; a missing title is logged as "null".
        logger.log(tag, 'v', item.title.toString() + " is made visible for " + AppConfig.appLabel)

        item.isVisible = true
    }
}
