package app.util

import android.content.Context
import android.view.MenuItem

object MenuVisibility {

    /**
     * This method changes the visibility of an Options item
     *
     * @param context Context within which this method occurs
     * @param item Menu item to be shown
     */
    @JvmStatic
    fun showMenuItem(context: Context, item: MenuItem) {

        // Delegates to MenuItemShower, which logs the item and then makes it visible.
        MenuItemShower.showItem(context, item)
    }
}
