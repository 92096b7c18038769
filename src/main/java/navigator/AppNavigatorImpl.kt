/*
 * Builds explicit intents without extras or flags: getLandingIntent targets WarrantyPageActivity
 * and getHomeIntent targets HomePageActivity. Each uses the context passed to the call, and the
 * caller decides how to start it.
 */
package navigator

import android.content.Context
import android.content.Intent
import app.navigation2.AppNavigator
import com.selveno.presentation.activity.landingpage.HomePageActivity
import com.selveno.presentation.activity.landingpage.WarrantyPageActivity

/**
 * Opens the landing pages; its one caller of getLandingIntent returns to the warranty landing.
 */
class AppNavigatorImpl(private val context: Context) : AppNavigator {

    override fun getLandingIntent(context: Context): Intent {
        return Intent(context, WarrantyPageActivity::class.java)
    }

    override fun getHomeIntent(context: Context): Intent {
        return Intent(context, HomePageActivity::class.java)
    }
}
