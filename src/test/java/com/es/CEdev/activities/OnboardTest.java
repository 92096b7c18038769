/*
 * Walks a new install through onboarding by ZIP code. The next button leads from the intro to the
 * location page, the ZIP option reveals the postal code field, an invalid code shows the status
 * popup, and a valid one gets a nearest branch saved. The same next button is tapped at every
 * step, since it advances whichever page is current. The last tap opts into push, which must open
 * home and send the device registration and the preferred branch to the fake server.
 */
package com.es.CEdev.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.AppPreferences;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** A new install finds its branch by ZIP code, registers the device and opens home. */
@RunWith(AppTestRunner.class)
public class OnboardTest {

    @Test
    public void zipCodeOnboardingSavesTheNearestBranchAndRegistersTheDevice() {
        // Every device has an Android id; the registration is keyed on it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        View next = onboard.findViewById(R.id.btn_on_location);
        next.performClick();                                   // intro -> location page
        onboard.findViewById(R.id.btn_zip).performClick();     // "use a ZIP code instead"
        EditText zip = onboard.findViewById(R.id.edt_code_postal);
        // The postal code field is visible only after the ZIP option has been chosen.
        assertEquals(View.VISIBLE, zip.getVisibility());

        zip.setText("7520");                                   // not a US or Canadian code
        next.performClick();
        // A rejected code keeps the user on the page, with the popup showing the invalid postal
        // code message.
        assertEquals(View.VISIBLE, onboard.findViewById(R.id.status_popup_layout).getVisibility());
        assertEquals(onboard.getString(R.string.invalid_postal_code),
                ((TextView) onboard.findViewById(R.id.text_status_pop_up)).getText().toString());

        zip.setText("75202");
        next.performClick();                                   // geocode, nearest branch, push page
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        // String.valueOf turns a null id into "null", so the "-1" check cannot throw before the
        // null and empty checks that follow it run.
        assertTrue("branch saved", Await.until(() -> !"-1".equals(String.valueOf(prefs.getMyBranchId(onboard)))
                && prefs.getMyBranchId(onboard) != null && !prefs.getMyBranchId(onboard).isEmpty()));
        String branchId = prefs.getMyBranchId(onboard);

        next.performClick();                                   // opt into push: register the device
        // The start is polled with peek so the intent stays queued for the getNextStartedActivity
        // call that follows.
        assertTrue("home opened", Await.until(() -> shadowOf(onboard).peekNextStartedActivity() != null));
        Intent home = shadowOf(onboard).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());

        // Registration is matched on method and path prefix, so its query parameters do not affect
        // the match.
        assertTrue("device registered", AppTestRunner.server().requests().stream()
                .anyMatch(r -> r.startsWith("POST /apps/contractor_assist/v1/userinfo?")));
        // The preferred branch request must carry the id saved earlier as branch_id, tying the
        // server call to the branch the ZIP code picked.
        assertTrue("preferred branch sent", Await.until(() -> AppTestRunner.server().requests().stream()
                .anyMatch(r -> r.startsWith("PUT /apps/contractor_assist/v1/userinfo/preferred_branch?") && r.contains("branch_id=" + branchId))));
    }
}
