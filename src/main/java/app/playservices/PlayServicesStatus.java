/*
 * Thin static wrappers around the GoogleApiAvailability singleton that pass the context or status
 * code straight through.
 */
package app.playservices;

import android.content.Context;

import androidx.annotation.NonNull;

/** Facade for Play Services availability checks. */
public class PlayServicesStatus {

    public static int getAvailabilityCode(@NonNull Context context) { return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context); }

    /**
     * Takes a status code such as the one from getAvailabilityCode.
     */
    public static boolean isUserResolvable(int statusCode) { return com.google.android.gms.common.GoogleApiAvailability.getInstance().isUserResolvableError(statusCode); }
}
