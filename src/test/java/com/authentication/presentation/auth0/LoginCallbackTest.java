/*
 * Opens LoginCallbackReceiverActivity with different callback paths and reads the first activity
 * it starts. Forgot-password and register map to web pages under AppConfig.baseUrl, passed as the
 * urlString extra. Any other path goes to the home page with a HOME landing type.
 */
package com.authentication.presentation.auth0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selveno.presentation.activity.WebViewActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.config.AppConfig;
import app.domain.LandingType;
import testsupport.AppTestRunner;

/** The hosted login's callback link opens the commerce page it names, or home. */
@RunWith(AppTestRunner.class)
public class LoginCallbackTest {

    private static LoginCallbackReceiverActivity open(String link) {
        // Each call builds a fresh activity, so each started intent is read from that activity's
        // own shadow.
        return Robolectric.buildActivity(LoginCallbackReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void forgotPasswordLinkOpensTheCommercePageAndCloses() {
        LoginCallbackReceiverActivity callback = open("LaunchEC://LoginCallback/forgot-password");

        Intent next = shadowOf(callback).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConfig.baseUrl + "customer/account/forgotpassword/", next.getStringExtra("urlString"));
        // The receiver finishes right after starting the page.
        assertTrue(callback.isFinishing());
    }

    @Test
    public void registerLinkOpensSignUpAndAnyOtherLinkGoesHome() {
        Intent register = shadowOf(open("LaunchEC://LoginCallback/register")).getNextStartedActivity();
        assertEquals(AppConfig.baseUrl + "customer/account/create/", register.getStringExtra("urlString"));

        Intent home = shadowOf(open("LaunchEC://LoginCallback/done")).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
        // The landing type sits in a nested bundle under bundleKey, not directly in the intent's
        // extras.
        assertEquals(LandingType.HOME, home.getBundleExtra("bundleKey").getSerializable("landingTypeKey"));
    }
}
