/*
 * Tests the rating screen for a case against the reset "cases" data. Four stars and a note are
 * saved, then polled for through theCase, which finds the case by id so its rating field and feeds
 * can be read. The second test opens the screen with its boolean argument true and saves with no
 * stars; it expects a prompt and no feedback request, then checks that back starts the cases list
 * and finishes the screen.
 */
package selveno.raldalix.presentation.ui.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import selveno.raldalix.presentation.ui.cases.RaldalixCasesHomePageActivity;
import testsupport.AppTestRunner;

/** The rating screen sends the stars and the comment to the case. */
@RunWith(AppTestRunner.class)
public class RateTechnicalSupportTest {

    @Test
    public void sendsTheRatingAndComment() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        // The boolean argument is false here and true in the second test, whose back press leads
        // to the cases list.
        RateTechnicalSupportActivity screen = Robolectric.buildActivity(RateTechnicalSupportActivity.class,
                RateTechnicalSupportActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "5003x00001FgHiJ", false))
                .setup().get();
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4f);
        // The note field is a TextInputLayout, so its EditText is taken to set the text.
        TextView comment = ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(R.id.notesInput)).getEditText();
        comment.setText("Quick and clear help.");
        screen.findViewById(R.id.saveButton).performClick();
        // The rating field is JSON null until the feedback lands, so the poll waits for a non-null
        // value before reading it as an int.
        assertTrue("rating sent", OrderTestSupport.until(() -> !theCase().get("rating__c").isJsonNull()));
        assertEquals(4, theCase().get("rating__c").getAsInt());
        // The note is looked for in the feeds array serialized as a string.
        assertTrue(theCase().get("feeds").toString().contains("Quick and clear help."));
    }

    @Test
    public void noStarsSendNothingAndBackAfterACallGoesToTheCases() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        RateTechnicalSupportActivity screen = Robolectric.buildActivity(RateTechnicalSupportActivity.class,
                RateTechnicalSupportActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "5003x00001FgHiJ", true))
                .setup().get();
        screen.findViewById(R.id.saveButton).performClick();
        OrderTestSupport.settle();
        assertTrue(OrderTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please choose a rating first"));
        assertFalse(OrderTestSupport.sent("/raldalix/case/feedback"));

        // With the boolean true, back starts the cases list and finishes the screen.
        screen.onBackPressed();
        OrderTestSupport.started(RaldalixCasesHomePageActivity.class);
        assertTrue(screen.isFinishing());
    }

    /**
     * Re-parses the whole cases JSON on each call, so every read sees the server's latest data;
     * throws an AssertionError when no case has the id, failing the test.
     */
    private static JsonObject theCase() {
        for (JsonElement c : JsonParser.parseString(AppTestRunner.server().data.json("cases")).getAsJsonArray()) {
            if (c.getAsJsonObject().get("id").getAsString().equals("5003x00001FgHiJ")) return c.getAsJsonObject();
        }
        throw new AssertionError("no case");
    }
}
