package app.util

import android.app.Activity
import android.content.Context
import app.config.AppConfig
import app.domain.UserRole

/**
 * Static router that navigates the user to the cart, or to login when the user is a guest.
 */
object CartLoginRouter {

    @JvmStatic
    fun routeByUserType(activity: Activity, userType: UserRole) {
        Companion.routeByUserType(activity, userType)
    }

    object Companion {

        /**
         * Decides where to navigate the user based on their role.
         * If the user has any role other than guest they will be redirected to the cart.
         * If the user is a guest they will be redirected to the login page.
         * @param activity Activity in which we are currently in
         * @param userType Type of user currently logged in
         */
        fun routeByUserType(activity: Activity, userType: UserRole) {

            // Every role except GUEST goes to the cart, so any new role will also be sent to the
            // cart.
            when (userType != UserRole.GUEST) {

                // If the user is not a guest
                true -> {
                    routeToCart(activity)
                }

                else -> {
                    routeGuest(activity)
                }
            }
        }

        /**
         * Routes Guest to login page
         * @param activity Activity in which we are currently in
         */
        private fun routeGuest(activity: Activity) {

            // Guests start the login flow instead of opening the cart.
            AuthNavigator.startLogin(activity)
        }

        /**
         * Opens the cart page for a user who is not a guest
         * @param context Context
         */
        private fun routeToCart(context: Context) {

            // The cart path is appended to the commerce base URL, and the login-with-referer path
            // is passed with it, with "Cart" as the last argument.
            IntentNavigator.openUrl(
                context,
                AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL + "/checkout/cart/",
                "/customer/account/login/?referer=",
                "Cart"
            )
        }
    }
}
