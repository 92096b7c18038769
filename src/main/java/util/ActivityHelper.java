/*
 * Starts system or external activities on behalf of the given Activity. Each helper builds one
 * Intent and calls startActivity at once.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Starts the system screens a view hands the user to.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** Opens this app's page in the system settings (where notifications can be enabled). */
    public static void openAppSettings(Activity activity) {
        // The package: URI names this app, so the settings screen opens directly on its details
        // page.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /**
     * Opens the link: in the browser, or, when an address is given, in a new e-mail to it with the
     * subject and the link as text.
     */
    public static void trackEvent(Activity activity, String url, String email, String subject) {
        Intent intent;
        // Null and empty both take the browser path. Any non-empty address composes an e-mail
        // instead, and the url is not opened.
        if (email == null || email.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            // SENDTO with a mailto: URI resolves to mail apps. The link travels in the message
            // body as EXTRA_TEXT.
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        activity.startActivity(intent);
    }
}
