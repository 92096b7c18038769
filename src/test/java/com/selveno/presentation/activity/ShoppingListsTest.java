/*
 * Covers the shopping-list tab of a truck. Before each test it signs in with reset stock data,
 * opens the landing, taps Truck 12 and selects the second tab; each test then follows one list
 * into its pick, manual-pick or completed screen. Results are read back from the test server's
 * stock data through StockScreens.stock, polled with OrderTestSupport.until because the writes
 * arrive asynchronously. The PostingFilter shadow applies to every test in the class.
 */
package com.selveno.presentation.activity;

import static com.selveno.presentation.activity.StockScreens.open;
import static com.selveno.presentation.activity.StockScreens.shows;
import static com.selveno.presentation.activity.StockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import testsupport.AppTestRunner;
import testsupport.PostingFilter;

/** Pick a truck's shopping list, pick manually, look at a completed list. */
@RunWith(AppTestRunner.class)
@Config(shadows = PostingFilter.class)
public class ShoppingListsTest {

    private TruckListActivity requests;

    @Before
    public void openTheTrucksRequests() {
        StockScreens.signIn();
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Truck 12 - Jordan"));
        tap(landing, "Truck 12 - Jordan");
        // open builds the TruckListActivity the tap started; tab index 1 is then selected, because
        // the rows the tests tap are on that tab.
        requests = open(TruckListActivity.class);
        ((TabLayout) requests.findViewById(R.id.truck_list_tabs_layout)).getTabAt(1).select();
    }

    /**
     * Clicks every visible, unchecked CheckBox under view, recursing through ViewGroups; checked
     * boxes are skipped so a click never unchecks one, and boxes that are not shown are skipped
     * too.
     */
    private static void checkAll(View view) {
        if (view instanceof CheckBox && view.isShown() && !((CheckBox) view).isChecked()) view.performClick();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) checkAll(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void aWaitingListIsPickedItemByItemAndCompleted() {
        assertTrue(shows(requests, "Waiting to be picked"));
        tap(requests, "Waiting to be picked");
        TruckShoppingListToBePickedActivity pick = open(TruckShoppingListToBePickedActivity.class);
        assertTrue(shows(pick, "CAP-45-5"));

        // Checking every box in the recycler view marks each item as picked, after which the
        // confirm button is expected to become enabled.
        checkAll(pick.findViewById(R.id.recycler_view));
        assertTrue(OrderTestSupport.until(() -> pick.findViewById(R.id.confirm_button).isEnabled()));
        pick.findViewById(R.id.confirm_button).performClick();
        assertTrue(OrderTestSupport.until(pick::isFinishing));
        // Once the screen finishes, request 9001 in the server's data must have status "p".
        assertEquals("p", StockScreens.stock("requests", "id", "9001").get("status").getAsString());
    }

    @Test
    public void aManualPickTakesStockFromTheListIntoAManualRequest() {
        assertTrue(shows(requests, "Manual pick"));
        tap(requests, "Manual pick");
        TruckManualPickActivity manual = open(TruckManualPickActivity.class);
        assertTrue(shows(manual, "FS-110"));

        // find returns only the text view holding the product number; the loop climbs its parents
        // until one contains quantityFieldId, which gives the row's own field.
        View row = StockScreens.find(manual, "FS-110");
        while (row.findViewById(R.id.quantityFieldId) == null) row = (View) row.getParent();
        EditText field = row.findViewById(R.id.quantityFieldId);
        // Focusing, typing and then clearing focus is done in the order a user edits a field and
        // leaves it; item 3103's manual_pick_qty is then expected to become 2.
        field.requestFocus();
        field.setText("2");
        field.clearFocus();
        // The null check comes first because the record may lack manual_pick_qty until the edit
        // reaches the server.
        assertTrue(OrderTestSupport.until(() -> StockScreens.stock("items", "list_item_id", "3103").get("manual_pick_qty") != null
                && StockScreens.stock("items", "list_item_id", "3103").get("manual_pick_qty").getAsInt() == 2));
    }

    @Test
    public void anOrderedListShowsWhatWasOrdered() {
        assertTrue(shows(requests, "PO-5521"));
        tap(requests, "PO-5521");
        // A completed list opens its own activity class, and CON-2P30 must appear on it.
        TruckCompletedShoppingListActivity completed = open(TruckCompletedShoppingListActivity.class);
        assertTrue(shows(completed, "CON-2P30"));
    }
}
