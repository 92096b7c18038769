/*
 * Formats the share string resource with the store link read from AppPreferences through the
 * service locator.
 */
package app.util;

import android.content.Context;

import com.selveno.presentation.R;

import koin.locator.ServiceLocator;

/**
 * The text of the "share the app" card: an invitation with the app's store link.
 */
public class ShareTextBuilder {
    private static final String DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id=com.es.ECM";

    public static String build(Context context) {
        String storeUrl = ServiceLocator.get(AppPreferences.class).getAppUrlMarket(context);
        // A null or empty stored link falls back to DEFAULT_STORE_URL.
        if (storeUrl == null || storeUrl.isEmpty()) {
            storeUrl = DEFAULT_STORE_URL;
        }
        // The link fills share_body's format argument.
        return context.getString(R.string.share_body, storeUrl);
    }
}
