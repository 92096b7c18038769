/*
 * Tests the conference room opened from a LaunchEC link that carries the case id in its q
 * parameter. Home is opened first and its config card is shown until AppConfig.extraConfigValue is
 * set; only then is the room started. Joining writes entries carrying the case id to the server's
 * "usage" data, and finishing the room starts the rating screen for that case. The second test
 * checks that a second room's entries land only on its own case, using logged to count entries per
 * case.
 */
package selveno.raldalix.presentation.ui.conferenceroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import com.selveno.presentation.activity.landingpage.HomePageActivity;
import selveno.raldalix.presentation.ui.rating.RateTechnicalSupportActivity;
import testsupport.AppTestRunner;
import testsupport.Await;

/** The conference link joins the case's room, logs the call on the case and asks for a rating after it. */
@RunWith(AppTestRunner.class)
public class ConferenceRoomTest {

    @Test
    public void joinsTheCaseRoomAndAsksForARatingAfterwards() {
        OrderTestSupport.signIn();
        // home's config card names the video server
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // showCard runs inside the poll, retrying until the config value has been read.
        assertTrue("config read", OrderTestSupport.until(() -> {
            OrderTestSupport.showCard(home, "config");
            return !AppConfig.extraConfigValue.isEmpty();
        }));
        // The case id travels in the q query parameter of the deep link; setup runs the room to
        // resumed.
        ActivityController<ConferenceRoomActivity> call = Robolectric.buildActivity(ConferenceRoomActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://ConferenceRoom?q=5003x00001FgHiJ"))).setup();
        // the conference's join events are logged on the case
        assertTrue("call logged", OrderTestSupport.until(() -> AppTestRunner.server().data.json("usage").contains("5003x00001FgHiJ")));

        call.get().finish();
        // Finishing the room starts the rating screen with the case id and a flag set to true for
        // coming from a video conference.
        Intent rating = OrderTestSupport.started(RateTechnicalSupportActivity.class);
        assertEquals("5003x00001FgHiJ", rating.getStringExtra("raldalix_salesforce_case_id"));
        assertTrue(rating.getBooleanExtra("raldalix_from_video_conference", false));
    }

    @Test
    public void aLaterCallIsNotLoggedOnAnEarlierCallsCase() {
        OrderTestSupport.signIn();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertTrue("config read", OrderTestSupport.until(() -> {
            OrderTestSupport.showCard(home, "config");
            return !AppConfig.extraConfigValue.isEmpty();
        }));
        ActivityController<ConferenceRoomActivity> first = Robolectric.buildActivity(ConferenceRoomActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://ConferenceRoom?q=5003x00001FgHiJ"))).setup();
        assertTrue("call logged", OrderTestSupport.until(() -> AppTestRunner.server().data.json("usage").contains("5003x00001FgHiJ")));
        // Settling lets pending join writes land, so the baseline counts read next stay stable.
        Await.settle();
        int earlier = logged("5003x00001FgHiJ");
        int later = logged("5003x00001AbCdE");
        // leaving: two more comments on the first case
        first.get().finish();
        // Leaving adds exactly two entries on the first case; the poll waits for equality, so an
        // overshoot would never pass.
        assertTrue("first call ended", OrderTestSupport.until(() -> logged("5003x00001FgHiJ") == earlier + 2));
        // The first room is driven through destroy before the second one starts.
        first.pause().stop().destroy();

        Robolectric.buildActivity(ConferenceRoomActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://ConferenceRoom?q=5003x00001AbCdE"))).setup();
        // The second room's entries are expected on its own case, two beyond its baseline.
        assertTrue("second call logged", OrderTestSupport.until(() -> logged("5003x00001AbCdE") == later + 2));
        Await.settle();
        // After settling, the first case still holds only its earlier count plus two, so nothing
        // from the second call was logged there.
        assertEquals(earlier + 2, logged("5003x00001FgHiJ"));
    }

    /** The call comments the stand-in server holds for a case. */
    private static int logged(String caseId) {
        // Re-parses the whole usage array on each call and counts entries whose case id field
        // equals caseId; entries without that field are skipped by the null check.
        int count = 0;
        for (com.google.gson.JsonElement entry : com.google.gson.JsonParser.parseString(AppTestRunner.server().data.json("usage")).getAsJsonArray()) {
            com.google.gson.JsonElement id = entry.getAsJsonObject().get("salesforce_case_id");
            if (id != null && caseId.equals(id.getAsString())) count++;
        }
        return count;
    }
}
