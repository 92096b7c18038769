/*
 * Checks the sign-in prompt flow. With the user onboarded, AuthNavigator.checkAuth on a bare
 * activity starts the authentication page. The "Sign in" card on that page starts an intent that
 * the package manager resolves to the login activity. withText walks the view tree to find the
 * shown label, so the test needs no view ids for the card.
 */
package com.selveno.presentation.activity.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.authentication.presentation.auth0.AuthenticationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.session.SignIn;
import app.util.AuthNavigator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** An Authentication link opens the sign-in page, whose card leads to the login. */
@RunWith(AppTestRunner.class)
public class AuthenticationPageTest {

    /**
     * Depth-first search that returns the first shown TextView whose text equals the given text
     * exactly, or null; isShown skips hidden views carrying the same label, which matters because
     * the page is polled until the text appears.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theSignInPageLeadsToTheLogin() {
        SignIn.onboarded();
        // A plain Activity is enough as the starting screen, since the test only reads which
        // activity checkAuth starts from it.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AuthNavigator.checkAuth(home);
        Intent prompt = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticationPageActivity.class.getName(), prompt.getComponent().getClassName());

        AuthenticationPageActivity page = Robolectric.buildActivity(AuthenticationPageActivity.class, prompt).setup().get();
        View root = page.getWindow().getDecorView();
        assertTrue(Await.until(() -> withText(root, "Sign in") != null));
        // The label itself may not be the clickable view, so the loop climbs parents until it
        // reaches one with a click listener.
        View card = withText(root, "Sign in");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();

        Intent login = shadowOf(page).getNextStartedActivity();
        assertNotNull(login);
        // Resolving through the package manager checks which activity would answer the intent,
        // whether or not the intent names a component.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(login, 0);
        assertEquals(AuthenticationActivity.class.getName(), target.activityInfo.name);
    }
}
