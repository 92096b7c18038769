/*
 * An abstract Application base that gives code holding only the app context the activity stored in
 * currentActivity, and declares a named-event hook that every app must implement. It can also
 * switch on Firebase Analytics for a user id. getCurrentActivity returns the field as it is, so
 * callers must handle null.
 */
package appbase;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Base of the Application: keeps the activity on screen for code that only holds the application
 * context, and lets the debug build start analytics for a user.
 */
public abstract class AppContext extends Application {
    /**
     * The most recently resumed activity; null until one resumes.
     */
    protected Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Receives an application-wide event by name.
     */
    public abstract void handleEvent(String event);

    /**
     * Turns analytics collection on and ties it to the given user.
     */
    public void startAnalytics(String userId) {
        // getInstance is given the application itself, so every screen shares one analytics
        // instance. Collection is switched on before the user id is attached.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setUserId(userId);
    }
}
