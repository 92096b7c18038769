/*
 * Gets a web-view intent for the given activity from the service locator. It adds three string
 * extras: the order-history URL built on AppConfig.baseUrl, a login redirect path and a source
 * tag. It then starts the intent from that activity.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;

import app.config.AppConfig;
import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;

/**
 * Opens the invoices tool: the account's order and invoice history on the commerce site, in the
 * in-app web view (signing in first when needed).
 */
public class AppLauncher {
    public static void launch(Activity activity) {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createWebViewIntent(activity);
        intent.putExtra("urlString", AppConfig.baseUrl + "sales/order/history/");
        intent.putExtra("urlRedirect", "/customer/account/login/?referer=");
        intent.putExtra("source", "shop webview");
        activity.startActivity(intent);
    }
}
