/*
 * Checks where the router screen sends a view link. Each test builds RouterActivity around an
 * ACTION_VIEW intent through route and reads the activity it started next from Robolectric's
 * shadow. The "register" location becomes an address under AppConfig.baseUrl, carried in the
 * urlString extra. Any other location is rewritten into a link of its own, while a missing, empty
 * or unknown location falls back to the home page. A separate check reads the router's manifest
 * flags to keep it out of the back stack.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selveno.presentation.activity.landingpage.ExpressOrderActivity;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import testsupport.AppTestRunner;

/** The router hands a link's location to its handler; anything it can't route goes home. */
@RunWith(AppTestRunner.class)
public class RouterTest {

    /**
     * Creates, starts and resumes the router for the link, then takes the first activity it
     * started. The result is null if the router started nothing, so a caller that dereferences it
     * fails with a NullPointerException rather than an assertion message.
     */
    private static Intent route(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        RouterActivity router = Robolectric.buildActivity(RouterActivity.class, intent).setup().get();
        return shadowOf(router).getNextStartedActivity();
    }

    @Test
    public void theRegisterRouteOpensAccountRegistration() {
        Intent next = route("LaunchEC://Router?location=register");
        assertEquals(AppConfig.baseUrl + "customer/account/create/", next.getStringExtra("urlString"));
    }

    @Test
    public void theRouterLeavesNoScreenBehindWhatItOpened() throws Exception {
        // Back from the routed screen does not land on the router's empty screen
        android.content.pm.ActivityInfo router = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), RouterActivity.class), 0);
        // Masking with FLAG_NO_HISTORY isolates that one bit, so the check holds whatever other
        // flags the manifest gives the router.
        assertEquals(android.content.pm.ActivityInfo.FLAG_NO_HISTORY, router.flags & android.content.pm.ActivityInfo.FLAG_NO_HISTORY);
    }

    @Test
    public void otherLocationsOpenTheBrandLinkAndAnythingUnroutableGoesHome() {
        // Only links some installed screen handles can be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent orders = route("LaunchEC://Router?location=Orders&q=42");
        assertEquals(Uri.parse("LaunchEC://Orders?q=42"), orders.getData());
        assertEquals(ExpressOrderActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(orders, 0).activityInfo.name);

        // Three unroutable cases: a location no screen handles, no location parameter at all, and
        // an empty one. Each must start the home page by explicit component.
        assertEquals(HomePageActivity.class.getName(), route("LaunchEC://Router?location=Nowhere").getComponent().getClassName());
        assertEquals(HomePageActivity.class.getName(), route("LaunchEC://Router").getComponent().getClassName());
        assertEquals(HomePageActivity.class.getName(), route("LaunchEC://Router?location=").getComponent().getClassName());
    }
}
