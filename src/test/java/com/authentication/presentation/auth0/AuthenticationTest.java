/*
 * Tests the sign-in screen's two routes: the browser-hosted login and, for employee links, Auth0's
 * passwordless Lock. Each test opens AuthenticationActivity with a login link and then plays the
 * provider's part. It either calls the callback the app registered, read by reflection, or resumes
 * WebAuthProvider with a callback intent. Results are read from SessionState, the view model and
 * the dialogs shown. setUp registers a browser activity before every test so the hosted login can
 * be started.
 */
package com.authentication.presentation.auth0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.auth0.android.callback.Callback;
import com.auth0.android.lock.AuthenticationCallback;
import com.auth0.android.lock.PasswordlessLock;
import com.auth0.android.provider.WebAuthProvider;
import com.auth0.android.result.Credentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.data.BaseViewModel;
import app.session.SignIn;
import auth.session.SessionState;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;
import testsupport.AppTestRunner;
import testsupport.Await;

/** Signing in through Auth0's hosted login (or the passwordless Lock for employees). */
@RunWith(AppTestRunner.class)
public class AuthenticationTest {

    /**
     * The redirect URI the hosted login must carry; the refused-login test builds its error
     * callback on it.
     */
    private static final String CALLBACK = "launchec://login.contractorassist.example/android/com.selveno.presentation/callback";

    @Before
    public void setUp() {
        AndroidKeyStore.install();
        // A browser on the device, which the hosted login opens
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        browser.activityInfo.name = "com.google.android.apps.chrome.Main";
        // Any VIEW intent for a web URL now resolves to this browser activity, which the hosted
        // login needs in order to launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
    }

    private static AuthenticationActivity open(String link) {
        // Builds the activity and takes it through create, start and resume, with the link as its
        // VIEW data.
        return Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    /** The hosted login Auth0 opens in the browser (started off the main thread). */
    private static Intent hostedLogin(AuthenticationActivity screen) {
        // The login intent is started off the main thread, so peek polls without consuming it, and
        // getNextStartedActivity then takes it from the queue.
        assertTrue(Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent hosted = shadowOf(screen).getNextStartedActivity();
        // The started component is Auth0's own AuthenticationActivity, not the app's screen of the
        // same simple name.
        assertEquals("com.auth0.android.provider.AuthenticationActivity", hosted.getComponent().getClassName());
        return hosted;
    }

    private static Object field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's own class are found; an inherited field throws
        // NoSuchFieldException here.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void signInOpensTheHostedLoginAndKeepsTheCredentialsItReturns() throws Exception {
        SignIn.onboarded();
        AuthenticationActivity screen = open("LaunchEC://Login");

        Intent hosted = hostedLogin(screen);
        // The authorize URI travels as an extra, and its query carries the parameters the app
        // configured for the login.
        Uri authorize = hosted.getParcelableExtra("com.auth0.android.EXTRA_AUTHORIZE_URI");
        assertEquals("login.contractorassist.example", authorize.getHost());
        assertEquals(CALLBACK, authorize.getQueryParameter("redirect_uri"));
        assertEquals("openid profile email offline_access", authorize.getQueryParameter("scope"));
        assertEquals("login", authorize.getQueryParameter("prompt"));

        // The login page answers: Auth0 hands the credentials to the callback the app gave it
        Callback<Credentials, ?> auth0 = (Callback<Credentials, ?>) field(WebAuthProvider.getManagerInstance$auth0_release(), "callback");
        // The manager holds the callback the app gave to the pending login, so calling onSuccess
        // on it delivers credentials the way a finished login would.
        auth0.onSuccess(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));

        // The screen finishes once the credentials are handled, so this is awaited before the
        // session is read.
        assertTrue(Await.until(screen::isFinishing));
        SessionState session = ServiceLocator.get(SessionState.class);
        assertTrue(session.isAuthenticated());
        // blockingGet waits for the token and expects the access token passed to onSuccess above.
        assertEquals("access-88001", session.getToken().blockingGet());
        assertEquals(SignIn.EMAIL, session.getEmailFromIdToken().blockingGet());
        // then the signed-in session loads the customer the token belongs to
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        // Customer info arrives asynchronously after sign-in, so it is awaited before the customer
        // id is checked.
        assertTrue(Await.until(() -> user.getCustomerInfo() != null));
        assertEquals("88001", user.getCustomerId());
    }

    @Test
    public void aRefusedLoginShowsTheErrorAndACancelJustCloses() {
        SignIn.onboarded();
        AuthenticationActivity refused = open("LaunchEC://Login");
        hostedLogin(refused);
        // A refused login comes back as a callback carrying error parameters, with the description
        // URL-encoded.
        WebAuthProvider.resume(new Intent(Intent.ACTION_VIEW,
                Uri.parse(CALLBACK + "?error=access_denied&error_description=Wrong%20email%20or%20password")));
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The screen stays open while the error dialog shows, and only pressing its OK button
        // finishes it.
        assertFalse(refused.isFinishing());
        assertEquals("OK", DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).getText().toString());
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.POSITIVE).performClick();
        assertTrue(refused.isFinishing());

        // Cleared so that the first part's dialog cannot affect the null check at the end.
        ShadowDialog.reset();
        AuthenticationActivity closed = open("LaunchEC://Login");
        hostedLogin(closed);
        // An intent with no data is taken as a cancelled login: the screen closes and no dialog is
        // shown.
        WebAuthProvider.resume(new Intent());
        assertTrue(Await.until(closed::isFinishing));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anEmployeeLinkSignsInThroughThePasswordlessLock() throws Exception {
        SignIn.onboarded();
        AuthenticationActivity screen = open("LaunchEC://Login?type=employee");

        // For an employee link, the first activity started is not Auth0's hosted login.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotEquals("com.auth0.android.provider.AuthenticationActivity", next.getComponent().getClassName());
        // passwordlessLock is a private field of the screen, read by reflection to reach the
        // Lock's options and its callback.
        PasswordlessLock lock = (PasswordlessLock) field(screen, "passwordlessLock");
        assertNotNull(lock);
        assertEquals("openid profile email offline_access", lock.getOptions().getAuthenticationParameters().get("scope"));
        assertTrue(lock.getOptions().isClosable());

        ((AuthenticationCallback) field(lock, "callback")).onAuthentication(SignIn.credentials("access-emp", 3_600_000, null));

        // Once the Lock's callback has the credentials (here without a refresh token), the session
        // is authenticated right away, while the screen finishes asynchronously.
        assertTrue(ServiceLocator.get(SessionState.class).isAuthenticated());
        assertTrue(Await.until(screen::isFinishing));
        // then the signed-in session loads the customer, as after the hosted login
        assertTrue(Await.until(() -> ServiceLocator.get(BaseViewModel.class).getCustomerInfo() != null));
    }
}
