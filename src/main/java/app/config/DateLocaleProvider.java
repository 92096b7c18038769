/*
 * Supplies the locale, calendar, version label and upgrade link that callers use to format dates
 * and versions; implementors write four methods, and getAppVersion follows from one of them.
 */
package app.config;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import app.version.VersionInfo;

/**
 * The device's locale, calendar and app version, as the services format dates and versions with
 * them; implemented by app.util.AppUtils.
 */
public interface DateLocaleProvider {
    Locale getLocale(Context context);

    Calendar getCalendar(Context context);

    String getVersionLabel(Context context);

    String getUpgradeUrl(VersionInfo currentVersion, boolean isDark);

    /**
     * The app version shown to the user, the same as getVersionLabel.
     */
    default String getAppVersion(Context context) {
        // Delegates, so overriding getVersionLabel changes both results.
        return getVersionLabel(context);
    }
}
