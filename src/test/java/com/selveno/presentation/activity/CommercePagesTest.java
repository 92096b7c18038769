/*
 * Checks where the cart menu item leads when it is tapped from a model's parts list. A guest goes
 * to the sign-in screen. A signed-in customer goes to a web view whose first load is the site's
 * login URL, with the cart URL carried as a Base64 referer. Every test starts with tapCart, which
 * builds the parts screen from a submitted search, fires the toolbar's cart action and returns the
 * intent it started. Tests that expect the cart call OrderTestSupport.signIn first. One test
 * follows the login redirect by hand, reusing the web view's extra headers, to read the cart page
 * the server renders.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import testsupport.AppTestRunner;

/** The cart menu opens the commerce site's cart inside the app, through its login for a signed-in customer. */
@RunWith(AppTestRunner.class)
public class CommercePagesTest {

    /** Taps the cart in the menu of a screen (a model's parts list) and gives what it opened. */
    private static Intent tapCart() {
        // Submitting the model number from the search screen gives the intent that opens its parts
        // list.
        Intent intent = Screens.submit(Screens.openSearch("searchBom"), "AC13-24");
        Activity parts = Robolectric.buildActivity(SearchDetailFragmentActivity.class, intent).setup().get();
        // The cart is triggered through the toolbar menu's action, not a view click, so the
        // activity's own menu handling decides where it goes.
        Screens.find(parts.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(R.id.menu_cart, 0);
        // The tests read only the target class and extras of this started intent.
        return Screens.started(parts);
    }

    @Test
    public void aGuestIsSentToSignInInsteadOfTheCart() {
        // With no signIn call, the guest path is taken.
        Intent next = tapCart();
        assertEquals(com.selveno.presentation.activity.landingpage.AuthenticationPageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theCartMenuOpensTheCartPageThroughTheSitesLogin() throws Exception {
        OrderTestSupport.signIn();
        Intent cart = tapCart();
        assertEquals(WebViewActivity.class.getName(), cart.getComponent().getClassName());
        String page = cart.getStringExtra("urlString");
        // The expected page is the test server's base URL followed by checkout/cart/.
        assertEquals(testsupport.AppTestRunner.server().baseUrl() + "checkout/cart/", page);

        Activity web = Robolectric.buildActivity(WebViewActivity.class, cart).setup().get();
        WebView view = Screens.find(web.getWindow().getDecorView(), WebView.class);
        // The web view loads asynchronously, so the test waits for a recorded load before reading
        // its URL.
        assertTrue(Screens.until(() -> Shadows.shadowOf(view).getLastLoadedUrl() != null));
        // Builds the expected referer the same way the app is checked to: Base64 of the URL's
        // UTF-8 bytes with no line wrapping, then URL-encoded, because Base64 output can contain
        // +, / and =.
        String referer = URLEncoder.encode(Base64.encodeToString(page.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        String loaded = Shadows.shadowOf(view).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("/customer/account/login/?referer=" + referer + "&utm_source=mobile-app"));
        // utm_medium is checked on its own because its place in the query is not fixed.
        assertTrue(loaded, loaded.contains("utm_medium=Cart"));
    }

    @Test
    public void theCartPageListsWhatTheCustomerAdded() throws Exception {
        OrderTestSupport.signIn();
        // The returned function counts recorded requests by method and path; the test expects
        // exactly one cart POST after the click.
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Activity details = Robolectric.buildActivity(com.lornelix.presentation.activity.ProductDetailsFragmentActivity.class,
                Screens.submit(Screens.openSearch("searchProducts"), "CAP-45-5")).setup().get();
        // Waits until the model number label has text, meaning the product details have loaded,
        // before the quantity and button are used.
        assertTrue(Screens.until(() -> details.findViewById(R.id.model_number_label) != null
                && ((TextView) details.findViewById(R.id.model_number_label)).getText().length() > 0));
        ((EditText) details.findViewById(R.id.quantity_field)).setText("2");
        // On this screen, the availability button is what sends the cart item POST awaited below.
        details.findViewById(R.id.check_availability_button).performClick();
        assertTrue(Screens.until(() -> requests.applyAsLong("POST /api/v1/ecommerce/cart/item") == 1));

        Activity web = Robolectric.buildActivity(WebViewActivity.class, tapCart()).setup().get();
        WebView view = Screens.find(web.getWindow().getDecorView(), WebView.class);
        assertTrue(Screens.until(() -> Shadows.shadowOf(view).getLastLoadedUrl() != null));
        // the page as the web view loads it: the site's login with the app's token, on to the cart
        java.util.Map<String, String> headers = Shadows.shadowOf(view).getLastAdditionalHttpHeaders();
        // The login URL must answer with a 302 redirect; open turns off redirect following so the
        // status and Location header stay visible.
        HttpURLConnection login = open(Shadows.shadowOf(view).getLastLoadedUrl(), headers);
        assertEquals(302, login.getResponseCode());
        // Follows the Location with the same headers, so the app's token reaches the cart request
        // too.
        HttpURLConnection cart = open(login.getHeaderField("Location"), headers);
        String page = new String(cart.getInputStream().readAllBytes(), "UTF-8");
        // (the stand-in keeps the customer's cart across tests: other tests' items may stand beside it)
        assertTrue(page, page.matches("(?s).*<li>CAP-45-5 - Dual Run Capacitor 45/5 MFD 440V - Qty ([2-9]|[1-9]\\d+)</li>.*"));
    }

    @Test
    public void theCartPageStillLoadsAfterTheScreenTurns() {
        OrderTestSupport.signIn();
        // The controller is kept so that the screen can be recreated later.
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class, tapCart()).setup();
        WebView view = Screens.find(screen.get().getWindow().getDecorView(), WebView.class);
        assertTrue(Screens.until(() -> Shadows.shadowOf(view).getLastLoadedUrl() != null));
        // turning the phone recreates the screen from its saved state
        screen.recreate();
        // After recreate, screen.get() returns the new activity, so the web view is looked up
        // again; the old reference belongs to the destroyed instance.
        WebView turned = Screens.find(screen.get().getWindow().getDecorView(), WebView.class);
        assertTrue(Screens.until(() -> Shadows.shadowOf(turned).getLastLoadedUrl() != null));
    }

    /**
     * Only sets up the connection; the request goes out when the caller asks for the response code
     * or input stream, with redirects off and every header copied over.
     */
    private static HttpURLConnection open(String url, java.util.Map<String, String> headers) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setInstanceFollowRedirects(false);
        for (java.util.Map.Entry<String, String> h : headers.entrySet()) http.setRequestProperty(h.getKey(), h.getValue());
        return http;
    }
}
