/*
 * Runs the security provider install and converts its result or failure into an int for
 * GmsAvailabilityChecker.
 */
package app.playservices;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import com.google.android.gms.security.ProviderInstaller;

/** Maps the installer outcome to a status code: 0 installed, 1 repairable, 2 not available. */
class GmsStatusMapper {

    static int resolveStatus(Context context) {
        try {
            // installIfNeeded returns normally only when the provider is in place. Exceptions
            // other than the two caught ones are not handled here and reach the caller.
            ProviderInstaller.installIfNeeded(context);
            return 0;
        } catch (GooglePlayServicesRepairableException e) {
            return 1;
        } catch (GooglePlayServicesNotAvailableException e) {
            return 2;
        }
    }
}
