/*
 * Ignores the incoming Uri and opens one fixed page, AppConfig.baseUrl followed by
 * customer/account/create/, through app.util.DeepLinkHandler.
 */
package deeplink;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.config.AppConfig;
import app.util.DeepLinkHandler;

/**
 * The "register" route: opens the commerce site's account registration page in the app.
 */
public class RegisterHandler implements RouteHandler {

    public RegisterHandler() {
    }

    @Override
    public void handle(Context context, Uri uri) {
        // The context is cast to Activity before the call, so the router must pass an Activity
        // here.
        DeepLinkHandler.open((Activity) context, AppConfig.baseUrl + "customer/account/create/");
    }
}
