/*
 * Toggles the visibility of the view with id menu_cart in the given activity; showCart and
 * hideCart only choose VISIBLE or GONE.
 */
package cart

import android.app.Activity
import android.view.View
import com.selveno.presentation.R

/**
 * Shows or hides the screen's toolbar cart action (the menu_cart item of the app bar).
 */
object CartManager {
    fun showCart(activity: Activity) = setCartVisible(activity, View.VISIBLE)

    fun hideCart(activity: Activity) = setCartVisible(activity, View.GONE)

    private fun setCartVisible(activity: Activity, visibility: Int) {
        // If the activity has no such view, nothing happens.
        activity.findViewById<View>(R.id.menu_cart)?.visibility = visibility
    }
}
