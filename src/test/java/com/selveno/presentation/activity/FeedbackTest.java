/*
 * Robolectric tests for the feedback form, which is opened before each test through the app's deep
 * link naming the Ductulator page. Each test fills fields with type() and clicks submit. sent()
 * counts the "/userinfo/feedback" requests the test server has logged, so a test can compare the
 * count before and after a click. Sent posts are read back as the last entry of the server's
 * stored "feedback" JSON array. submitRejected() checks the refusal path: no new request, and a
 * visible error whose text the caller compares with a string resource.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selveno.presentation.R;

import org.junit.Before;

import app.services.BranchInformationController;
import koin.locator.ServiceLocator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;
import testsupport.Await;

/** The feedback form posts to userinfo/feedback, after checking its fields. */
@RunWith(AppTestRunner.class)
public class FeedbackTest {

    /**
     * Set up again by open() before each test; theStarsTheFormOpensWithAreSent swaps in a second
     * activity, and type() and submit clicks then act on that one.
     */
    private FeedbackActivity activity;

    @Before
    public void open() {
        // the branch the user picked at onboarding gives the region the feedback is filed under
        BranchInformationController branches = ServiceLocator.get(BranchInformationController.class);
        // The branch is set before the form is built, so that the region_code checked on a sent
        // post can be there.
        branches.requestPreferredBranch("101");
        // The request for the branch completes asynchronously, so the test waits for a non-null
        // branch instead of reading it at once.
        assertTrue(Await.until(() -> branches.getPreferredBranch() != null));
        // the deep link the app's pages use, naming the page the user came from
        activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Feedback?q=Ductulator"))).setup().get();
        // Lets the activity's pending startup work finish before a test reads or edits its views.
        Await.settle();
    }

    /**
     * Sets the text directly, with no editor action; the form's checks are reached only by
     * clicking submit.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private int sent() {
        // Matches on the end of the logged request string, so the count covers every feedback post
        // in the log, not just the latest one.
        return (int) AppTestRunner.server().requests().stream().filter(r -> r.endsWith("/userinfo/feedback")).count();
    }

    private String submitRejected() {
        // Taken before the click so that any feedback post already in the log does not affect the
        // comparison.
        int before = sent();
        activity.findViewById(R.id.submit_button).performClick();
        Await.settle();
        // An unchanged count means the refusal happened before any network call.
        assertEquals(before, sent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_container).getVisibility());
        return ((TextView) activity.findViewById(R.id.error_text)).getText().toString();
    }

    @Test
    public void feedbackReachesTheServerWithItsSourcePage() {
        type(R.id.email_input, "pat.rivera@example.com");
        type(R.id.message_input, "The duct sizes match my charts");
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(3);
        // The button becomes enabled once an email and a message are filled in.
        assertTrue(activity.findViewById(R.id.submit_button).isEnabled());
        int before = sent();
        activity.findViewById(R.id.submit_button).performClick();
        // The post goes out asynchronously, so the test waits until exactly one more request is
        // logged.
        assertTrue(Await.until(() -> sent() == before + 1));
        JsonArray all = JsonParser.parseString(AppTestRunner.server().data.json("feedback")).getAsJsonArray();
        // The last element is the post this click caused, because the server appends each post to
        // the array.
        JsonObject posted = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("The duct sizes match my charts", posted.get("comment").getAsString());
        // The value comes from the q parameter of the deep link used in open().
        assertEquals("Ductulator", posted.get("view_name").getAsString());
        assertEquals(3, posted.get("rating").getAsInt());
        assertEquals("pat.rivera@example.com", posted.get("email_address").getAsString());
        // Only the key's presence is checked, not its value.
        assertTrue(posted.has("region_code"));
    }

    @Test
    public void invalidFieldsAreRefusedBeforeSending() {
        // the button waits for an email and a message
        assertTrue(!activity.findViewById(R.id.submit_button).isEnabled());
        // The email has no dot after the @, so it is refused. A message is filled in so the button
        // can be clicked.
        type(R.id.email_input, "pat.rivera@example");
        type(R.id.message_input, "Hello");
        assertEquals(activity.getString(R.string.error_invalid_email), submitRejected());
        type(R.id.email_input, "pat.rivera@example.com");
        // The email is now valid, so the error reported is the one for this phone number.
        type(R.id.phone_input, "555-0147");
        assertEquals(activity.getString(R.string.error_invalid_phone), submitRejected());
        // an empty message needs a rating
        type(R.id.phone_input, "");
        type(R.id.message_input, "   ");
        // Forced on so the click reaches the submit-time check, whatever the button's enabling
        // rule makes of a whitespace-only message.
        activity.findViewById(R.id.submit_button).setEnabled(true);
        assertEquals(activity.getString(R.string.error_empty_feedback), submitRejected());
    }

    /** The app-rating prompt opens the form with the stars the user gave; sent as shown when left alone. */
    @Test
    public void theStarsTheFormOpensWithAreSent() {
        // Built from a plain Intent with extras rather than a deep link: the source page name and
        // a preset star count of 2.
        activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent()
                .putExtra("pageComingFromName", "RateApp popup").putExtra("pageDefaultStarts", 2)).setup().get();
        Await.settle();
        type(R.id.email_input, "pat.rivera@example.com");
        type(R.id.message_input, "Hard to find the stock lists");
        int before = sent();
        activity.findViewById(R.id.submit_button).performClick();
        assertTrue(Await.until(() -> sent() == before + 1));
        JsonArray all = JsonParser.parseString(AppTestRunner.server().data.json("feedback")).getAsJsonArray();
        // The preset 2 stars are sent unchanged, since the test never touches the rating bar.
        assertEquals(2, all.get(all.size() - 1).getAsJsonObject().get("rating").getAsInt());
    }
}
