/*
 * Checks that a signed-out session takes its access token from the guest_token endpoint and reuses
 * it. Repeated calls and token reads issue no new request. A forced refresh fetches exactly one
 * new token, which is then cached like the first.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;

import app.api.ModuleApi;
import auth.session.SessionState;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** The guest token a signed-out user's calls run on (guest_token service of the stand-in). */
@RunWith(AppTestRunner.class)
public class GuestTokenTest {

    private static long issued() {
        // Counts the POST /guest_token requests the server has recorded. Tests compare counts
        // before and after an action rather than absolute values, since startup may already have
        // issued some.
        return AppTestRunner.server().requests().stream().filter(r -> r.startsWith("POST /guest_token")).count();
    }

    @Test
    public void aSignedOutUsersCallsRunOnOneGuestToken() {
        ModuleApi modules = ServiceLocator.get(ModuleApi.class);
        HashMap<String, Object> home = new HashMap<>();
        home.put("view_name", "home");
        // toBlocking().first() waits for the first module reply, so the call has completed before
        // the token is read.
        modules.getModules(home).toBlocking().first();
        Await.settle(); // the start's own calls

        SessionState session = ServiceLocator.get(SessionState.class);
        String token = session.getCachedAccessToken();
        // The token doubles as the assertion message, so a failure prints whatever was cached
        // instead.
        assertTrue(token, token.startsWith("guest-"));
        long before = issued();
        modules.getModules(home).toBlocking().first();
        assertEquals(token, session.getCachedAccessToken());
        // A second call reuses the cached token, with no new guest_token request.
        assertEquals(before, issued());
    }

    @Test
    public void aForcedRefreshFetchesOneFreshGuestTokenThenCachesIt() {
        SessionState session = ServiceLocator.get(SessionState.class);
        String first = session.getToken().blockingGet();
        long before = issued();
        // Reading the token again returns the same value without a request.
        assertEquals(first, session.getToken().blockingGet());
        assertEquals(before, issued());

        // The flag makes the next getToken fetch anew. The assertions that follow show it applies
        // to one fetch only and is not sticky.
        session.setForceToGetFreshToken(true);
        String fresh = session.getToken().blockingGet();
        assertNotEquals(first, fresh);
        assertTrue(fresh.startsWith("guest-"));
        assertEquals(before + 1, issued());
        assertEquals(fresh, session.getToken().blockingGet());
        assertEquals(before + 1, issued());
    }
}
