/*
 * Answers two cached questions: whether the Play Services classes are on the classpath, and
 * whether a Play Store app package is installed. getAvailabilityStatus checks the first before
 * calling Play Services, and GmsAvailabilityChecker also relies on it.
 */
package app.playservices;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

/** Checks Google Play availability and caches the results. */
public class PlayStoreChecker {

    /**
     * Both caches are null until first asked, then keep the first answer for the rest of the
     * process.
     */
    private static Boolean gmsClassPresentCache;
    private static Boolean playStoreInstalledCache;

    /** Returns the Play Services availability status code, or -1 if the GMS classes are not present */
    public static int getAvailabilityStatus(@NonNull Context context) {
        if (!isGmsClassPresent()) {
            return -1;
        }
        return PlayServicesStatus.getAvailabilityCode(context);
    }

    public static boolean isGmsClassPresent() {
        if (gmsClassPresentCache == null) {
            try {
                // The never-taken throw lets the catch of the checked ClassNotFoundException
                // compile.
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                int version = com.google.android.gms.common.GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
                gmsClassPresentCache = true;
            } catch (ClassNotFoundException e) {
                gmsClassPresentCache = false;
            }
        }
        return gmsClassPresentCache;
    }

    public static boolean isPlayStoreInstalled(@NonNull Context context) {
        if (playStoreInstalledCache == null) {
            // The || stops at the first package found, so the second name is looked up only when
            // the first is absent.
            playStoreInstalledCache =
                    isPackageInstalled(context, "com.android.vending")
                            || isPackageInstalled(context, "com.google.market");
        }
        return playStoreInstalledCache;
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
