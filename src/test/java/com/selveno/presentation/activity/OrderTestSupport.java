package com.selveno.presentation.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.auth0.android.callback.Callback;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;
import com.authentication.presentation.auth0.AuthenticationActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.data.BaseViewModel;
import app.session.SignIn;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;

/** What the order, curbside and payment tests share: bounded waits, sign-in, started screens. */
public final class OrderTestSupport {

    private OrderTestSupport() {
    }

    /** Idles the main looper until the condition holds (Rx work runs on io threads), at most 10 s. */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            pause();
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Lets running background work finish for half a second, idling the main looper. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            pause();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Signs the stand-in server's customer in through the app's own path: the login link opens the
     * hosted login and Auth0 (not rebuilt) hands its credentials to the app's callback; the app
     * then loads the customer and the account it works on.
     */
    @SuppressWarnings("unchecked")
    public static void signIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        AndroidKeyStore.install();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);

        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Login"))).setup().get();
        assertTrue(until(() -> shadowOf(login).peekNextStartedActivity() != null));
        try {
            Object manager = WebAuthProvider.getManagerInstance$auth0_release();
            Field field = manager.getClass().getDeclaredField("callback");
            field.setAccessible(true);
            ((Callback<Credentials, ?>) field.get(manager)).onSuccess(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        until(() -> user.getCustomerInfo() != null && user.getAccountId() != -1);
        assertTrue("the customer was not loaded: " + user.getCustomerInfo() + " account " + user.getAccountId()
                + " signed in " + user.isLoggedIn(), user.getCustomerInfo() != null && user.getAccountId() != -1);
        // Screens opened next start afresh.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The next started activity of the given class, after waiting for it. */
    public static Intent started(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(screen.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
