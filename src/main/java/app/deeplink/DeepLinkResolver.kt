/*
 * One entry point whose Context and Uri are both nullable, so implementations must handle null.
 */
package app.deeplink

import android.content.Context
import android.net.Uri

/**
 * Handles an incoming deep link.
 */
interface DeepLinkResolver {
    fun handleDeepLink(context: Context?, deeplink: Uri?)
}
