/*
 * Opens the account login page under the configured commerce URL through IntentNavigator, labelled
 * "Account".
 */
package app.util

import android.content.Context
import app.config.AppConfig

class AccountNavigator {

    fun openAccountLogin(context: Context) {
        val url = "${AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL}/customer/account/login/"
        IntentNavigator.openUrl(context, url, "/customer/account/login/?referer=", "Account")
    }

}
