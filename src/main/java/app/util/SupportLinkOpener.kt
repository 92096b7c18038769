package app.util

import android.content.Context

/**
 * Utility for opening the commerce site through the login referrer path.
 */
object SupportLinkOpener {

    @JvmStatic
    fun openSupport(context: Context) {
        Companion.openSupport(context)
    }

    object Companion {

        fun openSupport(context: Context) {

            // Opens the commerce base URL with the login referrer path and an empty final
            // argument.
            IntentNavigator.openUrl(
                context,
                CommerceUrls.commerceUrl(),
                CommerceUrls.loginReferrerPath(),
                ""
            )
        }
    }
}
