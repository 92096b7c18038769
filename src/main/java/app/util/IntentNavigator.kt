/*
 * Looks up the web-view intent factory from Koin on each call, puts the three extras on its intent
 * and starts that intent from the given context.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.navigation2.NavigationIntents
import org.koin.java.KoinJavaComponent

/**
 * Opens a page of the commerce site in the in-app web view: the url, the path the site returns
 * to after signing in (urlRedirect) and the name of the place that opened it (source).
 */
object IntentNavigator {

    @JvmStatic
    fun openUrl(context: Context, url: String, urlRedirect: String, source: String) {
        val navigator: NavigationIntents = KoinJavaComponent.get(NavigationIntents::class.java)
        val intent: Intent = navigator.createWebViewIntent(context)
        intent.putExtra("urlString", url)
        intent.putExtra("urlRedirect", urlRedirect)
        intent.putExtra("source", source)
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
