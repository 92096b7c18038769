package app.util

import android.content.Context
import config.AppConfig

class AccountNavigator {

    fun openAccountLogin(context: Context) {
        // The login path is also passed to the launcher, with a referer query, titled "Account".
        val url = "${AppConfig.BASE_URL}/customer/account/login/"
        WebPageLauncher.openWebPage(context, url, "/customer/account/login/?referer=", "Account")
    }

}
