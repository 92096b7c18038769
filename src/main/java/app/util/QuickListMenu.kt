package app.util

import android.content.Context
import android.view.MenuItem

/**
 * These are thin static wrappers over QuickListHelper for Java callers.
 */
object QuickListMenu {

    /**
     * A method wrapper to count the number of quick list items.
     *
     * @return An integer representing the number of items in the quick list.
     */
    @JvmStatic
    fun quickListCount(): Int {

        return QuickListHelper.quickListCount()
    }

    /**
     * A method wrapper for hiding the quick list.
     *
     * @param context A context representing the activity in which the quick list is located.
     * @param quickList A reference to the quick list itself.
     */
    @JvmStatic
    fun showQuickList(context: Context, quickList: MenuItem) {

        QuickListHelper.hideQuickList(context, quickList)
    }
}
