/*
 * Builds Auth0 Credentials for tests. Each carries an unsigned ID token whose exp claim matches
 * the access token's expiry, so the app sees consistent expiry data. onboarded brings the app to
 * the registered, branch-chosen state that a sign-in starts from, waiting on each step before the
 * next.
 */
package app.session;

import android.provider.Settings;
import android.util.Base64;

import com.auth0.android.result.Credentials;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.robolectric.RuntimeEnvironment;

import app.data.BaseViewModel;
import app.data.SessionStore;
import app.services.BranchInformationController;
import koin.locator.ServiceLocator;
import testsupport.Await;

/**
 * Credentials shaped as Auth0 hands them to the app after a hosted or passwordless login (the
 * sign-in service itself is not rebuilt): an ID token naming the customer of the stand-in server.
 */
public final class SignIn {

    /**
     * The name claim placed in every ID token built here.
     */
    public static final String EMAIL = "pat.rivera@rivera-hvac.example";

    private SignIn() { }

    public static Credentials credentials(String accessToken, long lifetimeMillis, String refreshToken) {
        // Expiry counts from the moment of the call, so a lifetime of 1_500 ms expires 1.5 s
        // later.
        Date expiresAt = new Date(System.currentTimeMillis() + lifetimeMillis);
        // exp is in seconds, hence the division; an expiry at 5_000 ms gives exp 5.
        String claims = "{\"sub\":\"auth0|88001\",\"name\":\"" + EMAIL + "\",\"exp\":" + expiresAt.getTime() / 1000 + "}";
        // Header and claims are base64url encoded and joined by dots. The third part is empty
        // because alg none carries no signature.
        String idToken = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims) + ".";
        // Arguments follow this constructor's order: id token, access token, type, refresh token
        // (null is allowed, as the tests pass it), expiry and scope.
        return new Credentials(idToken, accessToken, "Bearer", refreshToken, expiresAt, "openid profile email offline_access");
    }

    private static String part(String json) {
        // URL_SAFE, NO_WRAP and NO_PADDING give the unpadded, single-line base64url form that JWT
        // parts use.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The state a user reaches the sign-in in: onboarding registered the device (its user id tags
     * the session) and chose a preferred branch (the signed-in session compares its region).
     */
    public static void onboarded() {
        // a device has an ANDROID_ID, which registers it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a7d0c9b3f2a41");
        // Marks the app as signed out before waiting on device registration.
        ServiceLocator.get(BaseViewModel.class).setLoggedIn(false);
        SessionStore device = ServiceLocator.get(SessionStore.class);
        // Waits until the SessionStore token is something other than "0".
        Await.until(() -> !"0".equals(device.getToken()));
        BranchInformationController branches = ServiceLocator.get(BranchInformationController.class);
        // Requests branch "101", then waits until a preferred branch is set.
        branches.requestPreferredBranch("101");
        Await.until(() -> branches.getPreferredBranch() != null);
    }
}
