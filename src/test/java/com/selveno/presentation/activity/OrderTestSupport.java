/*
 * Shared helpers that poll the Robolectric main looper with 50 ms sleeps, because the app finishes
 * its work on other threads. signIn prepares each test in order. It records where the test's
 * requests begin in the server's log, resets server state, onboards the device, and drives the
 * app's login screen. It then completes the Auth0 callback by reflection and waits for the
 * customer and account to load. The other helpers wait for started activities, lay out lists so
 * their rows exist, and collect view texts for failure messages.
 */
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
import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.util.AppPreferences;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import app.session.SignIn;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;
import testsupport.AppTestRunner;

/** What the order, curbside and payment tests share: bounded waits, sign-in, started screens. */
public final class OrderTestSupport {

    private OrderTestSupport() {
    }

    /** Idles the main looper until the condition holds (Rx work runs on io threads), at most 10 s. */
    public static boolean until(BooleanSupplier condition) {
        // Each round idles the looper before checking, so results posted to the main thread are
        // applied first; 200 rounds of 50 ms give the bound.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            pause();
        }
        // One last idle and check after the final sleep, so a condition that became true during
        // that sleep still counts.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Where this test's requests start in the stand-in's log (one stand-in serves the whole JVM). */
    private static int firstRequest;

    /** Whether this test sent a request whose "METHOD /path?query" contains the text. */
    public static boolean sent(String call) {
        java.util.List<String> requests = AppTestRunner.server().requests();
        // Math.min keeps subList in range if the log is shorter than the recorded start. For
        // example, a start of 12 with 5 entries gives subList(5, 5), which is empty, so the answer
        // is false rather than an exception.
        return requests.subList(Math.min(firstRequest, requests.size()), requests.size()).stream().anyMatch(r -> r.contains(call));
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
            // Restores the interrupt flag that sleep cleared, so the caller can still see it; the
            // waiting loop itself carries on.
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
        // Taken before any request of this test, so sent ignores requests from earlier tests on
        // the same server.
        firstRequest = AppTestRunner.server().requests().size();
        // Each test starts from the stand-in's own orders, with nothing checked in, paid or saved.
        for (String state : new String[]{"orders", "checkins", "qr_payments", "payment_profiles", "subscriptions"}) {
            AppTestRunner.server().data.reset(state);
        }
        onboardedDevice();
        AndroidKeyStore.install();
        // Registers a browser activity for http view intents, so that the login flow's view intent
        // resolves to an activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);

        AuthenticationActivity login = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Login"))).setup().get();
        // Waits until the login screen has started another activity before the callback is read.
        assertTrue(until(() -> shadowOf(login).peekNextStartedActivity() != null));
        try {
            // The provider keeps the pending callback in a private field named callback. It is
            // read by reflection and handed credentials directly, in place of a browser round
            // trip.
            Object manager = WebAuthProvider.getManagerInstance$auth0_release();
            Field field = manager.getClass().getDeclaredField("callback");
            field.setAccessible(true);
            ((Callback<Credentials, ?>) field.get(manager)).onSuccess(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test, with the reflective error as the cause.
            throw new AssertionError(e);
        }
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        // An account id of -1 means the account is not loaded yet. The wait's result is ignored so
        // that the assertion below can report the customer, the account and the login state.
        until(() -> user.getCustomerInfo() != null && user.getAccountId() != -1);
        assertTrue("the customer was not loaded: " + user.getCustomerInfo() + " account " + user.getAccountId()
                + " signed in " + user.isLoggedIn(), user.getCustomerInfo() != null && user.getAccountId() != -1);
        // Screens opened next start afresh.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * A device that went through onboarding: registered with the app's server, the US market agreed
     * to, and branch 101 (found through the app's branch lookup) as its preferred branch.
     */
    public static void onboardedDevice() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        // Sets a fixed app id, user id 7001 and version 1.0.0; the country agreement is sent for
        // the same user, 7001.
        prefs.saveAppId(app, "a1b2c3d4e5f60718");
        prefs.setUserId(app, 7001);
        prefs.saveAppVersionNumbers(app, 1, 0, 0);
        ServiceLocator.get(ContractorAssistController.class).sendCountryAgreement(7001, "1.0.0", "en", "US");
        BranchInformationController branches = ServiceLocator.get(BranchInformationController.class);
        // The lookup answers on the main thread, so it is awaited, not blocked on.
        java.util.List<DataBranchInformation> found = new java.util.ArrayList<>();
        // Errors are swallowed, so a failed lookup shows only as the wait below timing out.
        branches.findNearbyBranches(32.7797, -96.8022, 1).subscribe(answer -> found.addAll(answer.getBranches()), error -> { });
        assertTrue(until(() -> !found.isEmpty()));
        // The first branch found becomes the preferred one; the wait above ensures the list is not
        // empty.
        branches.applyBranchSelection(found.get(0));
        assertNotNull(branches.getPreferredBranch());
    }

    /** The next started activity of the given class, after waiting for it. */
    public static Intent started(Class<? extends Activity> screen) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda hand the intent back.
        Intent[] found = new Intent[1];
        until(() -> {
            Intent next;
            // Each poll drains started activities until one matches. Non-matching ones are dropped
            // for good and the match is consumed, so a second call needs a second start.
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

    /** The texts a view shows, for failure messages. */
    public static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        // Walks the views depth first, following each text with " | "; a group holding "A" and "B"
        // gives "A | B | ".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    /** Lays a list out on a tall screen, so that all its rows are built. */
    public static void layOut(android.view.View list) {
        // An exact 1000 by 20000 px measure and layout, so the list builds rows for its whole
        // height.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(20000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
    }

    /**
     * Scrolls a landing page to its card of the given module and lays that part of the page out
     * (cards are built as the list lays them out).
     */
    public static void showCard(androidx.fragment.app.FragmentActivity landing, String module) {
        androidx.fragment.app.Fragment fragment = landing.getSupportFragmentManager().findFragmentByTag("landingPageFragment");
        // Returns quietly when the page or its adapter is not ready yet, so callers can repeat the
        // call inside until.
        if (!(fragment instanceof com.es.CEdev.coreFragments.GenericPageFragment) || fragment.getView() == null) return;
        com.es.CEdev.coreFragments.GenericPageFragment page = (com.es.CEdev.coreFragments.GenericPageFragment) fragment;
        androidx.recyclerview.widget.RecyclerView list = page.getView().findViewById(com.selveno.presentation.R.id.recyclerView);
        if (list == null || page.contentAdapter == null || page.contentAdapter.layout == null) return;
        java.util.List<com.selveno.domain.models.genericLayout.GenericLayoutData> cards = page.contentAdapter.layout.getData();
        for (int i = 0; i < cards.size(); i++) {
            // Module names match case-insensitively, and only the first matching card is shown.
            if (module.equalsIgnoreCase(cards.get(i).getModuleName())) {
                ((androidx.recyclerview.widget.LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 400);
                return;
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
