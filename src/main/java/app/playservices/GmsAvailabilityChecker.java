/*
 * Reports whether the security provider installer can run, and with what outcome. It first checks
 * class presence through PlayStoreChecker and, if the classes are present, delegates to
 * GmsStatusMapper. The presence check runs once, and its result is cached in a static field.
 */
package app.playservices;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.google.android.gms.security.ProviderInstaller;

/** Returns 2 when the GMS installer classes are missing, otherwise the installer's status code. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class GmsAvailabilityChecker {

    /**
     * Null until the first check, then holds the cached answer.
     */
    private static Boolean gmsPresent;

    @WorkerThread
    public static int getStatusCode(@NonNull Context context) {
        if (!isGmsPresent()) {
            return 2;
        }
        return GmsStatusMapper.resolveStatus(context);
    }

    private static boolean isGmsPresent() {
        if (gmsPresent == null) {
            if (!PlayStoreChecker.isGmsClassPresent()) {
                gmsPresent = false;
            } else {
                try {
                    // The never-taken throw lets this try declare a catch for the checked
                    // ClassNotFoundException.
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // Reading the field probes whether the installer class is available.
                    String version = ProviderInstaller.PROVIDER_NAME;
                    gmsPresent = true;
                } catch (ClassNotFoundException e) {
                    gmsPresent = false;
                }
            }
        }
        return gmsPresent;
    }
}
