/*
 * Answers the sign-in tenant in process by replacing the Auth0 account's networking client: load()
 * serves requests for the tenant's host and passes every other host to the client it replaced. A
 * test drives the browser step itself: isLoginPage recognizes the authorize page, and answer
 * builds the redirect back to the app, recording each issued code with its request's nonce in
 * codes. The token endpoint then trades such a code (once), the fixed one-time code, or any
 * refresh token for credentials. Their ID token is an RS256 JWT signed with a key pair made per
 * instance, and the JWKS path publishes that key's public half so the SDK can verify it.
 */
package testsupport;

import android.net.Uri;

import com.auth0.android.Auth0;
import com.auth0.android.request.NetworkingClient;
import com.auth0.android.request.RequestOptions;
import com.auth0.android.request.ServerResponse;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in service (the Auth0 tenant of com_auth0_domain), which is not rebuilt: its
 * hosted login page (answered by the start command's `signin` / `signin refuse`), its token endpoint
 * (authorization code and passwordless one-time code) and its signing keys. Installed as the app's
 * Auth0 account's networking client: calls to the tenant's domain are answered here, others go on
 * to the network. The one user is the stand-in server's customer (stubs/server/data/account.json);
 * its access tokens are taken by the stand-in server as that customer's.
 */
public final class LoginService implements NetworkingClient {

    public static final String EMAIL = "pat.rivera@rivera-hvac.example";
    private static final String SUBJECT = "auth0|88001";
    /** The one-time code the passwordless login "sends" by email. */
    public static final String CODE = "246810";

    private final Auth0 account;
    private final NetworkingClient network;
    /**
     * Made fresh for each instance, so tokens signed by one instance verify only against that same
     * instance's JWKS answer.
     */
    private final KeyPair key;
    /** Codes handed out by the login page, with the nonce of the request each answers. */
    private final Map<String, String> codes = new HashMap<>();

    private LoginService(Auth0 account) {
        this.account = account;
        // The client the account had before install replaces it; requests for other hosts go to
        // it.
        network = account.getNetworkingClient();
        try {
            // Names the SunRsaSign provider explicitly, so the JDK's RSA provider is used whatever
            // others are registered.
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            rsa.initialize(2048);
            key = rsa.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the tenant reachable for this account (the device can't reach the real one). */
    public static LoginService install(Auth0 account) {
        LoginService service = new LoginService(account);
        account.setNetworkingClient(service);
        return service;
    }

    /** True for a page of the tenant's hosted login (its /authorize page). */
    public boolean isLoginPage(Uri page) {
        // Compares hosts with the account's domain ignoring case and requires a path starting with
        // /authorize; a null page or path gives false.
        return page != null && Uri.parse(account.getDomainUrl()).getHost().equalsIgnoreCase(page.getHost())
                && page.getPath() != null && page.getPath().startsWith("/authorize");
    }

    /** Where the login page sends the browser when the user signs in (refuse: declines). */
    public Uri answer(Uri page, boolean refuse) {
        // The result goes to the redirect_uri the app put in the authorize URL, keeping any query
        // that URI already has.
        Uri.Builder redirect = Uri.parse(page.getQueryParameter("redirect_uri")).buildUpon();
        if (refuse) {
            redirect.appendQueryParameter("error", "access_denied").appendQueryParameter("error_description", "Wrong email or password.");
        } else {
            // A random 32-character hex code: a UUID's 36 characters minus its four hyphens.
            String code = UUID.randomUUID().toString().replace("-", "");
            synchronized (codes) {
                // The nonce may be null when the request had none; the exchange then adds no nonce
                // claim to the ID token.
                codes.put(code, page.getQueryParameter("nonce"));
            }
            redirect.appendQueryParameter("code", code);
        }
        String state = page.getQueryParameter("state");
        // State is echoed unchanged, on both success and refusal, so the SDK can match the answer
        // to its request.
        if (state != null) redirect.appendQueryParameter("state", state);
        return redirect.build();
    }

    @Override
    public ServerResponse load(String url, RequestOptions options) throws IOException {
        Uri uri = Uri.parse(url);
        // Requests for any other host go to the original client untouched.
        if (!Uri.parse(account.getDomainUrl()).getHost().equalsIgnoreCase(uri.getHost())) return network.load(url, options);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, Object> p = options.getParameters();
        if (path.equals("/.well-known/jwks.json")) {
            RSAPublicKey pub = (RSAPublicKey) key.getPublic();
            // A JWKS with one RSA key whose kid matches the header sign writes; modulus and
            // exponent are unsigned big-endian bytes in base64url without padding.
            return json(200, map("keys", Collections.singletonList(map("kty", "RSA", "use", "sig", "alg", "RS256", "kid", "stand-in",
                    "n", b64(unsigned(pub.getModulus())), "e", b64(unsigned(pub.getPublicExponent()))))));
        }
        // Starting passwordless login always succeeds and sends nothing; the only code accepted
        // later is CODE.
        if (path.equals("/passwordless/start")) return json(200, map("email", p.get("email")));
        if (path.equals("/oauth/token")) {
            String grant = String.valueOf(p.get("grant_type"));
            if (grant.equals("authorization_code")) {
                String nonce;
                boolean known;
                synchronized (codes) {
                    // Checked with containsKey before remove because a stored nonce can be null,
                    // so remove's result alone cannot tell an unknown code. Removing makes each
                    // code single-use: a second exchange gets 403 invalid_grant.
                    known = codes.containsKey(String.valueOf(p.get("code")));
                    nonce = codes.remove(String.valueOf(p.get("code")));
                }
                if (!known) return json(403, map("error", "invalid_grant", "error_description", "Invalid authorization code"));
                return json(200, credentials(nonce, true));
            }
            // endsWith matches the passwordless OTP grant type whatever URI prefix comes before
            // it.
            if (grant.endsWith("passwordless/otp")) {
                // The email is compared ignoring case, the code exactly.
                if (!EMAIL.equalsIgnoreCase(String.valueOf(p.get("username"))) || !CODE.equals(String.valueOf(p.get("otp")))) {
                    return json(403, map("error", "invalid_grant", "error_description", "Wrong email or verification code."));
                }
                return json(200, credentials(null, true));
            }
            // Any refresh token is accepted, and the answer carries no new refresh token.
            if (grant.equals("refresh_token")) return json(200, credentials(null, false));
        }
        // Other tenant paths, and token requests with another grant type, get a JSON 404.
        return json(404, map("error", "not_found", "error_description", "Not found: " + path));
    }

    private Map<String, Object> credentials(String nonce, boolean withRefresh) {
        // Claims are in seconds since the epoch: exp is 36,000 s (ten hours) after iat, while
        // expires_in gives the access token 86,400 s (one day).
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = map("iss", account.getDomainUrl(), "sub", SUBJECT, "aud", account.getClientId(),
                "name", EMAIL, "email", EMAIL, "iat", now, "exp", now + 36_000);
        if (nonce != null) claims.put("nonce", nonce);
        Map<String, Object> out = map("access_token", "stand-in-" + UUID.randomUUID(), "token_type", "Bearer", "expires_in", 86_400,
                "scope", "openid profile email offline_access", "id_token", sign(claims));
        if (withRefresh) out.put("refresh_token", "refresh-" + UUID.randomUUID());
        return out;
    }

    /**
     * Builds a compact JWS: base64url(header) "." base64url(claims), signed with SHA256withRSA
     * over those ASCII bytes, then "." base64url(signature).
     */
    private String sign(Map<String, Object> claims) {
        Gson gson = new Gson();
        String body = b64(gson.toJson(map("alg", "RS256", "typ", "JWT", "kid", "stand-in")).getBytes(StandardCharsets.UTF_8))
                + "." + b64(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
        try {
            Signature rs256 = Signature.getInstance("SHA256withRSA", "SunRsaSign");
            rs256.initSign(key.getPrivate());
            rs256.update(body.getBytes(StandardCharsets.US_ASCII));
            return body + "." + b64(rs256.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ServerResponse json(int status, Object body) {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", Collections.singletonList("application/json; charset=utf-8"));
        return new ServerResponse(status, new ByteArrayInputStream(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8)), headers);
    }

    /**
     * Keys at even positions, values at odd; LinkedHashMap keeps the JSON fields in the order
     * written. An odd count throws at pairs[i + 1].
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        // toByteArray adds a leading zero byte when the top bit is set, as it always is for a
        // 2048-bit modulus (257 bytes); this returns the 256 magnitude bytes.
        return b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
