/*
 * Two Intent factories that take the caller's Context; the implementation decides which screens
 * they open.
 */
package app.navigation2

import android.content.Context
import android.content.Intent

/**
 * Intents of the app's landing screens, for features that leave their own flow.
 */
interface AppNavigator {
    /**
     * A landing page; the caller names the page with a landing type under "bundleKey".
     */
    fun getLandingIntent(context: Context): Intent

    fun getHomeIntent(context: Context): Intent
}
