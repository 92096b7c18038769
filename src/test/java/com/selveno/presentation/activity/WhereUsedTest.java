/*
 * Exercises the where-used search screen: typing a part number and pressing search either fills a
 * list of models or sets a message text, depending on the input's length and the server's answer.
 * Each test takes a counter from Screens.from before acting and later asks it how many requests
 * matched a given prefix. Results arrive asynchronously, so views and texts are polled with
 * Screens.until. The third test goes back from the result list to the search field and searches
 * again, checking that the new answer replaces the old list.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** The models that use a part. */
@RunWith(AppTestRunner.class)
public class WhereUsedTest {

    /**
     * Builds the screen from a plain explicit intent, so it gets no extras; setup runs it through
     * create, start and resume.
     */
    private static Activity open() {
        return Robolectric.buildActivity(WhereUsedActivity.class, new Intent(RuntimeEnvironment.getApplication(), WhereUsedActivity.class)).setup().get();
    }

    @Test
    public void aPartNumberListsTheModelsThatUseIt() {
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Activity screen = open();
        ((TextView) screen.findViewById(R.id.search_input)).setText("CAP-45-5");
        screen.findViewById(R.id.search_button).performClick();

        // The list view is looked up only after polling because it does not exist until results
        // arrive, as the null checks in the third test also show.
        assertTrue(Screens.until(() -> screen.findViewById(R.id.where_used_list) != null));
        RecyclerView models = screen.findViewById(R.id.where_used_list);
        assertTrue(Screens.until(() -> models.getAdapter() != null && models.getAdapter().getItemCount() == 3));
        // The expected values list each row's texts separated, and ended, by bars; rows 0 and 2
        // pin the first and last of the three models.
        assertEquals("AC13-24|Acme Comfort|2 Ton 13.4 SEER2 Split System Air Conditioner|", Screens.texts(Screens.row(models, 0)));
        assertEquals("HP15-36|Northwind Air|3 Ton 15.2 SEER2 Heat Pump|", Screens.texts(Screens.row(models, 2)));
        // Exactly one request for the part is expected, so both a repeated call and a missing call
        // fail here.
        assertEquals(1, requests.applyAsLong("GET /api/product/CAP-45-5/part_models?"));
    }

    @Test
    public void aShortOrUnusedPartNumberIsAnsweredWithAMessage() {
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Activity screen = open();
        TextView part = screen.findViewById(R.id.search_input);
        TextView message = screen.findViewById(R.id.error_message_text);
        part.setText("CA");
        screen.findViewById(R.id.search_button).performClick();
        // "CA" has two characters, fewer than the message asks for; the message is checked without
        // polling and zero requests confirm that the server was not called.
        assertEquals("Please type at least 3 characters.", message.getText().toString());
        assertEquals(0, requests.applyAsLong("GET /api/product/CA/part_models?"));

        part.setText("TS-7PRO");
        screen.findViewById(R.id.search_button).performClick();
        // A long enough part number reaches the server, and its answer appears as the no-results
        // message, which is polled because it arrives asynchronously.
        assertTrue(Screens.until(() -> "No results found.".equals(message.getText().toString())));
        assertEquals(1, requests.applyAsLong("GET /api/product/TS-7PRO/part_models?"));
    }

    @Test
    public void aSearchAfterBackShowsItsOwnAnswerNotTheLastOne() {
        Activity screen = open();
        ((TextView) screen.findViewById(R.id.search_input)).setText("CAP-45-5");
        screen.findViewById(R.id.search_button).performClick();
        assertTrue(Screens.until(() -> screen.findViewById(R.id.where_used_list) != null));

        // Back from the result list returns to the search field within the same activity; the poll
        // waits until the list is gone and the input is present again.
        screen.onBackPressed();
        assertTrue(Screens.until(() -> screen.findViewById(R.id.where_used_list) == null && screen.findViewById(R.id.search_input) != null));
        ((TextView) screen.findViewById(R.id.search_input)).setText("TS-7PRO");
        screen.findViewById(R.id.search_button).performClick();
        TextView message = screen.findViewById(R.id.error_message_text);
        assertTrue(Screens.until(() -> "No results found.".equals(message.getText().toString())));
        // The list stays absent, so the earlier search's three models are not shown for the second
        // search.
        assertEquals(null, screen.findViewById(R.id.where_used_list));
    }
}
