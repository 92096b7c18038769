/*
 * Static entry points that forward analytics calls to the AnalyticsController looked up from
 * ServiceLocator on every call, so the class keeps no state of its own. All the screen methods end
 * in trackScreen, and all the event methods end in trackEvent, which first normalizes the name
 * with eventName.
 */
package analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

import app.services.AnalyticsController;
import koin.locator.ServiceLocator;

/**
 * The app's static analytics calls. Screens go to AnalyticsController's screen-view event; other
 * events, the user id and the launch go to its Firebase Analytics instance.
 */
public final class Analytics {

    private static final int MAX_EVENT_NAME_LENGTH = 40;

    private Analytics() {
    }

    private static AnalyticsController controller() {
        return ServiceLocator.get(AnalyticsController.class);
    }

    public static void trackScreen(String screen) {
        controller().logScreenView(screen);
    }

    public static void logScreen(String screen) {
        trackScreen(screen);
    }

    public static void trackScreenView(String screen) {
        trackScreen(screen);
    }

    public static void logScreenView(String screen) {
        trackScreen(screen);
    }

    public static void trackEvent(String event) {
        // Each event is sent with no parameters.
        controller().firebaseAnalytics.logEvent(eventName(event), null);
    }

    public static void track(String event) {
        trackEvent(event);
    }

    public static void logEvent(String event) {
        trackEvent(event);
    }

    public static void logCustomEvent(String event) {
        trackEvent(event);
    }

    public static void trackActivity(String event) {
        trackEvent(event);
    }

    public static void setUser(String userId) {
        controller().firebaseAnalytics.setUserId(userId);
    }

    public static void trackLaunch() {
        // Sends Firebase's predefined app-open event, which bypasses eventName.
        controller().firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    /**
     * Firebase event names take letters, digits and underscores, up to 40 characters:
     * "Raldalix Image Viewed" becomes "raldalix_image_viewed".
     */
    static String eventName(String event) {
        // A run of disallowed characters becomes a single underscore, so "Cart - Add" becomes
        // "cart_add". The event must not be null.
        String name = event.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9_]+", "_");
        // A result of 45 characters keeps only its first 40.
        return name.length() > MAX_EVENT_NAME_LENGTH ? name.substring(0, MAX_EVENT_NAME_LENGTH) : name;
    }
}
