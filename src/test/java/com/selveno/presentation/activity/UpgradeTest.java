/*
 * Tests a cold start for a returning user whose stored app version is older than the one
 * installed. The launch should route to the upgrade screen, and that screen's button should open
 * home and finish the upgrade screen. The version and branch are seeded in preferences before
 * launch, because the start routing reads them. Afterwards the test reads the same preferences
 * object to check that the stored version was rewritten and the branch latitude filled in, then
 * checks the server's request log for the user-info update.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.selveno.presentation.AppStartTest;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.util.AppPreferences;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** A device last run on an older version goes through the upgrade screen, then home. */
@RunWith(AppTestRunner.class)
public class UpgradeTest {

    @Test
    public void anOlderStoredVersionRoutesThroughTheUpgradeScreenToHome() {
        AppStartTest.returningUser();
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        // Seeded before launch so the start routing sees a stored version older than the installed
        // one; the asserts below expect 1 and 0 to have replaced it.
        prefs.saveAppVersionNumbers(context, 0, 9, 3);
        prefs.saveMyBranchLocation(context, "101", "SW", 0, 0);   // an older version kept no coordinates

        Intent next = AppStartTest.launch();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());

        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
        upgrade.findViewById(R.id.upgrade_button).performClick();
        // The click's work finishes asynchronously, so the test polls before reading the started
        // intent; peek leaves the intent queued for the get on the next line.
        assertTrue("home opened", Await.until(() -> shadowOf(upgrade).peekNextStartedActivity() != null));
        assertEquals(HomePageActivity.class.getName(), shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
        assertTrue(upgrade.isFinishing());

        // The installed version is stored, so the next start goes straight home.
        Map<String, Object> profile = prefs.getContractorProfileMap(context);
        assertEquals(1, profile.get("major_version"));
        assertEquals(0, profile.get("minor_version"));
        // Polled because re-resolving the branch completes after the upgrade; it passes only once
        // the latitude is a non-zero Double, so the zero latitude seeded above cannot satisfy it.
        assertTrue("branch re-resolved", Await.until(() -> prefs.getMyBranchInfoMap(context).get("my_branch_lat") instanceof Double
                && (Double) prefs.getMyBranchInfoMap(context).get("my_branch_lat") != 0));
        // The whole request list is the failure message, so a miss shows every request the server
        // saw; matching the prefix up to "?" ignores the query parameters.
        assertTrue(AppTestRunner.server().requests().toString(),
                AppTestRunner.server().requests().stream().anyMatch(r -> r.startsWith("PUT /apps/contractor_assist/v1/userinfo?")));
    }
}
