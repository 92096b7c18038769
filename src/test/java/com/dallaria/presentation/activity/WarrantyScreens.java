/*
 * Helpers the warranty tests share: a sign-in through the hosted login performed by hand, a way to
 * make uncaught faults fail the test, and searches over started intents and view trees. signIn
 * registers a browser and opens the login screen. It then calls the callback that the Auth0
 * manager holds with test credentials and waits until the customer info is loaded.
 */
package com.dallaria.presentation.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.authentication.presentation.auth0.AuthenticationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.data.BaseViewModel;
import app.session.SignIn;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;
import testsupport.Await;

/** What the warranty tests share: the signed-in contractor of the stand-in, and Rx faults surfaced. */
public final class WarrantyScreens {

    /**
     * Private, so the class holds only static helpers and is never instantiated.
     */
    private WarrantyScreens() {
    }

    /**
     * Faults thrown on the main looper by Rx callbacks fail the test with their own cause (the
     * Crashlytics handler the app installs would hide it).
     */
    public static void failOnUncaught() {
        // The handler is set on the thread running the test; runtime exceptions are rethrown as
        // they are, and any other Throwable, Errors included, is wrapped in a RuntimeException.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        });
    }

    /** Signs the stand-in's contractor in through the app's hosted login (LaunchEC://Login). */
    @SuppressWarnings("unchecked")
    public static void signIn() throws Exception {
        // Installed first so that faults raised during sign-in already fail the test.
        failOnUncaught();
        AndroidKeyStore.install();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        // Any VIEW intent for a web URL resolves to this browser activity, so the hosted login can
        // be started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        SignIn.onboarded();
        Activity login = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Login"))).setup().get();
        // The hosted login starts asynchronously; once its intent is queued, the manager holds the
        // pending callback.
        assertTrue(Await.until(() -> shadowOf(login).peekNextStartedActivity() != null));
        Object manager = WebAuthProvider.getManagerInstance$auth0_release();
        // The manager's callback field is private, so it is read by reflection to deliver
        // credentials without a browser round trip.
        Field callback = manager.getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        ((Callback<Credentials, ?>) callback.get(manager))
                .onSuccess(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        // Finishing the login screen shows the credentials were taken; the customer info loads
        // after that, so the two are awaited in this order.
        assertTrue("signed in", Await.until(login::isFinishing));
        assertTrue("customer", Await.until(() -> user.getCustomerInfo() != null));
    }

    /** The next screen of this class that the activity started (others started before it are skipped). */
    public static Intent started(Activity activity, Class<?> screen) {
        // A one-element array lets the lambda store the match, since the locals it captures must
        // be effectively final.
        Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName(), Await.until(() -> {
            Intent i;
            // Each poll takes started intents off the queue in order and stops at the first match,
            // so intents for other screens before it are consumed and lost to later calls.
            while (found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null) {
                // Intents without an explicit component are skipped.
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** The view showing exactly this text (first found, depth first), or null. */
    public static android.view.View withText(android.view.View root, String text) {
        // contentEquals compares the characters of the view's CharSequence, so styled text with
        // the same characters also matches; only the whole text counts, not a substring.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
