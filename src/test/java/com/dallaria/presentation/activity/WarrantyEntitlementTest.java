/*
 * Tests the entitlement search screen as the home card opens it: the share intent from
 * NavigationIntents, pointed at the entitlement search fragment. search fills the serial and
 * last-name fields and presses the button. A known serial adds a results fragment whose view shows
 * the unit's model and product section. An unknown serial shows the not-found message in the
 * result panel.
 */
package com.dallaria.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** Warranty entitlement look-up by serial number, from the home card Warranty_Entitlement. */
@RunWith(AppTestRunner.class)
public class WarrantyEntitlementTest {

    /** The screen as the home card opens it (LandingFeedAdapter type 114 -> createShareIntent). */
    private static WarrantyFragmentActivity openFromHomeCard() {
        // The home card's intent is reused and pointed at the entitlement search through the
        // currentFragment extra.
        Intent intent = ServiceLocator.get(NavigationIntents.class).createShareIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("currentFragment", "entitlementSearch");
        return Robolectric.buildActivity(WarrantyFragmentActivity.class, intent).setup().get();
    }

    private static void search(WarrantyFragmentActivity screen, String serial, String lastName) {
        ((EditText) screen.findViewById(R.id.searchInput)).setText(serial);
        ((EditText) screen.findViewById(R.id.lastNameInput)).setText(lastName);
        screen.findViewById(R.id.searchButton).performClick();
    }

    private static String requested() {
        // All requests as one string, for substring checks; it also serves as the assertion
        // message, so a failure lists the requests made.
        return String.valueOf(AppTestRunner.server().requests());
    }

    @Test
    public void aSerialNumberShowsItsCoverage() {
        // Uncaught faults from Rx callbacks now fail this test with their own cause.
        WarrantyScreens.failOnUncaught();
        WarrantyFragmentActivity screen = openFromHomeCard();
        search(screen, "AC24100731", "Moreno");

        // Results arrive asynchronously and are shown by adding a fragment under this tag.
        assertTrue(Await.until(() -> screen.getSupportFragmentManager().findFragmentByTag("EntitlementResultsFragment") != null));
        assertTrue(requested(), requested().contains("serial_num=AC24100731"));
        Fragment results = screen.getSupportFragmentManager().findFragmentByTag("EntitlementResultsFragment");
        // the details page of the result: the unit's model and its registered coverage
        assertTrue(Await.until(() -> results.getView().findViewById(R.id.modelText) != null));
        // The unit's model is checked by substring, since the text may carry more than the model
        // code.
        assertTrue(((TextView) results.getView().findViewById(R.id.modelText)).getText().toString().contains("AC13-24"));
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.productSectionFrame).getVisibility());
    }

    @Test
    public void anUnknownSerialNumberSaysSo() {
        WarrantyFragmentActivity screen = openFromHomeCard();
        // An empty last name is enough to reach the not-found path.
        search(screen, "ZZ000000", "");

        View panel = screen.findViewById(R.id.resultPanel);
        // The panel turns visible only once the search has answered, so it is awaited before the
        // message is read.
        assertTrue(Await.until(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.errorNotFound), ((TextView) screen.findViewById(R.id.messageText)).getText().toString());
    }
}
