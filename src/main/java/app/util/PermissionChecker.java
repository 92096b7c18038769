/*
 * Wraps the support-library permission calls around the application context and keeps the outcome
 * of the last location request. A screen calls requestLocationPermission, gets the system result
 * in its own callback and must forward it here before wasLocationGranted reflects it. The three
 * subjects carry location events apart from any permission state.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests runtime permissions. Location is requested with request code 200, which the
 * screens' onRequestPermissionsResult handle.
 */
public class PermissionChecker {
    public static final int LOCATION_REQUEST_CODE = 200;
    private final Context context;
    /**
     * False until a location result has been forwarded.
     */
    private boolean lastLocationRequestGranted;
    /**
     * Location events the branch screens listen to: a fix is wanted (ask for the permission), the
     * last fix was dropped, or the lookup should run again.
     */
    public final rx.subjects.PublishSubject<Object> locationFoundSubject = rx.subjects.PublishSubject.create();
    /**
     * PublishSubject replays nothing, so a subscriber sees only events sent after it subscribes.
     */
    public final rx.subjects.PublishSubject<Object> locationClearedSubject = rx.subjects.PublishSubject.create();
    public final rx.subjects.PublishSubject<Object> locationRetrySubject = rx.subjects.PublishSubject.create();

    public PermissionChecker(Context context) {
        // Holding the application context means the checker keeps no Activity alive and can
        // outlive any screen.
        this.context = context.getApplicationContext();
    }

    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean check(String permission) {
        return hasPermission(permission);
    }

    public void requestLocationPermission(Activity activity) {
        // Both location permissions go in one request, fine first.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                LOCATION_REQUEST_CODE);
    }

    /**
     * Records the outcome of a location request made by requestLocationPermission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_REQUEST_CODE) {
            // Only the first result, the fine location, decides. An empty result array counts as
            // denied.
            lastLocationRequestGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Returns the stored outcome, not the live state; hasPermission asks the system each time.
     */
    public boolean wasLocationGranted() {
        return lastLocationRequestGranted;
    }
}
