/*
 * Checks that routing a sign-out link through DeepLinkHandler ends a signed-in session. The test
 * saves credentials, subscribes to the view model's logout subject and routes the link from a bare
 * activity. It then waits for the logout event and checks that the session fell back to a guest
 * access token. AndroidKeyStore.install runs before each test, ahead of any credential save.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.data.BaseViewModel;
import app.util.DeepLinkHandler;
import auth.session.SessionState;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;
import testsupport.AppTestRunner;
import testsupport.Await;

/** A SignOut card link ends the session; the app runs on a guest token again. */
@RunWith(AppTestRunner.class)
public class SignOutTest {

    @Before
    public void setUp() {
        AndroidKeyStore.install();
    }

    @Test
    public void aSignOutLinkClearsTheCredentialsAndTellsTheScreens() {
        SignIn.onboarded();
        SessionState session = ServiceLocator.get(SessionState.class);
        // Credentials are saved after onboarding, so the session is authenticated before the link
        // is routed.
        session.saveCredentials(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        List<Object> loggedOut = new ArrayList<>();
        // The subscription fills this list, so the assertions below read the first value the
        // logout subject emitted.
        user.logoutSubject.subscribe(loggedOut::add);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        DeepLinkHandler.routeLink(home, "LaunchEC://SignOut", "");

        // The logout may be emitted after routeLink returns, so the list is polled until it holds
        // a value before index 0 is read.
        assertTrue(Await.until(() -> !loggedOut.isEmpty()));
        assertEquals(Boolean.TRUE, loggedOut.get(0));
        assertFalse(session.isAuthenticated());
        // A guest token is expected in place of the saved access token, and only its prefix is
        // checked.
        assertTrue(session.getCachedAccessToken().startsWith("guest-"));
    }
}
