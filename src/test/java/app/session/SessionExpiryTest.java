/*
 * Robolectric tests of how a signed-in session ends, using credentials built by SignIn and a key
 * store installed before each test. A short-lived token with no refresh token expires into a guest
 * session. A token whose refresh can't reach the sign-in service keeps the sign-in and sends
 * nothing on logoutSubject. Credentials that can no longer be decrypted end the session, emit
 * exactly one logout event and leave calls on a guest bearer token.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.services.ContractorAssistController;
import auth.session.SessionState;
import koin.locator.ServiceLocator;
import testsupport.AndroidKeyStore;
import testsupport.AppTestRunner;
import testsupport.Await;

/** A signed-in session ends when its token expires or its stored credentials fail. */
@RunWith(AppTestRunner.class)
public class SessionExpiryTest {

    @Before
    public void setUp() {
        // Installed before every test, because saved credentials are encrypted with Android key
        // store keys, and Robolectric has no such store by default.
        AndroidKeyStore.install();
    }

    @Test
    public void anExpiredSignInWithoutRefreshTokenFallsBackToTheGuestToken() {
        SessionState session = ServiceLocator.get(SessionState.class);
        // A 1.5 s lifetime lets expiry happen within the test's wait, and with no refresh token
        // there is nothing to renew it with.
        session.saveCredentials(SignIn.credentials("access-short", 1_500, null));
        assertTrue(session.isAuthenticated());
        assertEquals("access-short", session.getCachedAccessToken());

        assertTrue(Await.until(() -> !session.isAuthenticated()));
        // The cached token is replaced, not just the authenticated flag cleared.
        assertNotEquals("access-short", session.getCachedAccessToken());
        assertTrue(session.getToken().blockingGet().startsWith("guest-"));
    }

    @Test
    public void anExpiredTokenThatCannotBeRenewedForWantOfNetworkKeepsTheSignIn() {
        SessionState session = ServiceLocator.get(SessionState.class);
        ContractorAssistController controller = ServiceLocator.get(ContractorAssistController.class);
        // This time a refresh token exists, so expiry leads to a renewal attempt rather than a
        // sign-out.
        session.saveCredentials(SignIn.credentials("access-short", 1_500, "refresh-88001"));
        List<Object> expired = new ArrayList<>();
        controller.logoutSubject.subscribe(expired::add);
        // A null cached token shows the expired access token has been dropped while the sign-in
        // itself remains.
        assertTrue(Await.until(() -> session.getCachedAccessToken() == null));

        // Renewing it needs the sign-in service, which can't be reached
        assertEquals("failed", controller.getBearerToken(true).onErrorReturnItem("failed").blockingGet());
        // A renewal that fails for lack of network must not count as a sign-out: the user stays
        // authenticated and no logout event is sent.
        assertTrue(session.isAuthenticated());
        assertTrue(expired.isEmpty());
    }

    @Test
    public void credentialsThatCanNoLongerBeReadEndTheSessionAsExpired() throws Exception {
        SessionState session = ServiceLocator.get(SessionState.class);
        ContractorAssistController controller = ServiceLocator.get(ContractorAssistController.class);
        // A one-hour lifetime ensures that only the key loss, not expiry, can end this session.
        session.saveCredentials(SignIn.credentials("access-88001", 3_600_000, "refresh-88001"));
        List<Object> expired = new ArrayList<>();
        controller.logoutSubject.subscribe(expired::add);

        // The device's keys are reset (a lock-screen change), so the stored credentials can't be decrypted
        KeyStore keys = KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        // Collections.list copies the aliases first, so entries are deleted from a fixed list
        // rather than a live enumeration.
        for (String alias : Collections.list(keys.aliases())) keys.deleteEntry(alias);

        // The forced bearer request reads the credentials, fails, and ends the session, producing
        // exactly one logout event.
        assertEquals("failed", controller.getBearerToken(true).onErrorReturnItem("failed").blockingGet());
        assertFalse(session.isAuthenticated());
        assertEquals(1, expired.size());
        // After the sign-out, the same call succeeds with a guest token prefixed by Bearer.
        assertTrue(controller.getBearerToken(true).blockingGet().startsWith("Bearer guest-"));
    }
}
