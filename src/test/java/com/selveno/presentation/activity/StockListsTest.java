/*
 * Robolectric tests that drive the stock landing page, a truck's list screen and a list's order
 * history through the StockScreens helpers, checking what each screen shows. Each test signs in,
 * opens the landing page, taps a row by its text and then gets the screen that opened with open.
 * Two tests cut the network through the ConnectivityManager shadow to check the offline message.
 * One also keeps an ActivityController so it can pause and resume the same truck screen and repeat
 * its reload on return.
 */
package com.selveno.presentation.activity;

import static com.selveno.presentation.activity.StockScreens.open;
import static com.selveno.presentation.activity.StockScreens.shows;
import static com.selveno.presentation.activity.StockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.tabs.TabLayout;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestRunner;
import testsupport.Await;

/** The stock lists card, a truck list with its jobs and requests, a list's order history. */
@RunWith(AppTestRunner.class)
public class StockListsTest {

    /**
     * Runs before every test, so each one starts signed in.
     */
    @Before
    public void signIn() {
        StockScreens.signIn();
    }

    @Test
    public void theCardListsTheStockListsAndATruckShowsItsJobsAndRequests() {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Main warehouse"));
        tap(landing, "Truck 12 - Jordan");

        TruckListActivity truck = open(TruckListActivity.class);
        assertTrue(shows(truck, "Maple Ave retrofit"));
        assertTrue(shows(truck, "Oak St service"));
        ((TabLayout) truck.findViewById(R.id.truck_list_tabs_layout)).getTabAt(1).select();
        assertTrue(shows(truck, "Waiting to be picked"));
    }

    @Test
    public void aTruckWithoutJobsShowsThatItHasNone() {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Truck 7 - Casey"));
        tap(landing, "Truck 7 - Casey");

        TruckListActivity truck = open(TruckListActivity.class);
        assertTrue(shows(truck, "No pending jobs"));
        // The job list is set to GONE rather than left empty, so the no-jobs message stands alone.
        assertEquals(View.GONE, truck.findViewById(R.id.pending_job_items).getVisibility());
    }

    /**
     * Walks the view tree depth first and returns true at the first ProgressBar whose isShown
     * holds, which needs it and every ancestor to be visible. A visible spinner inside a hidden
     * group does not count.
     */
    private static boolean spinnerShown(View view) {
        if (view instanceof ProgressBar && view.isShown()) return true;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (spinnerShown(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    @Test
    public void aRetryWithoutNetworkLeavesTheTrucksJobsScreenFreeToUse() {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Truck 12 - Jordan"));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, so the truck screen's load fails
        // and shows the offline message.
        shadowOf(network).setActiveNetworkInfo(null);
        tap(landing, "Truck 12 - Jordan");

        TruckListActivity truck = open(TruckListActivity.class);
        assertTrue(shows(truck, "technical issues or you are offline"));
        truck.findViewById(R.id.retryButton).performClick();
        assertTrue(shows(truck, "technical issues or you are offline"));
        // After the failed retry no spinner may stay visible anywhere in the window, or it would
        // cover the screen.
        assertFalse(spinnerShown(truck.getWindow().getDecorView()));
    }

    @Test
    public void theOrderHistoryOfAListShowsOnlyItsOwnOrders() {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Main warehouse"));
        // find returns the text's own view, which sits inside the row; climbing parents until one
        // holds row_first_section reaches the row whose first section opens the history.
        View row = StockScreens.find(landing, "Main warehouse");
        while (row.findViewById(R.id.row_first_section) == null) row = (View) row.getParent();
        row.findViewById(R.id.row_first_section).performClick();

        StockOrderHistoryDetailActivity history = open(StockOrderHistoryDetailActivity.class);
        assertTrue(shows(history, "Completed requests"));
        RecyclerView.Adapter<?> rows = ((RecyclerView) history.findViewById(R.id.shopping_list)).getAdapter();
        int orders = 0;
        // Only rows of view type 1 are counted as orders; rows of any other type are not counted.
        for (int i = 0; i < rows.getItemCount(); i++) if (rows.getItemViewType(i) == 1) orders++;
        // The on-screen orders must equal the server's requests for list 302, so an order from
        // another list shown here would fail the match.
        assertEquals(StockScreens.count("requests", "list_id", "302"), orders);
        // The history screen hides its action button.
        assertEquals(View.GONE, history.findViewById(R.id.action_button).getVisibility());
    }

    @Test
    public void aTruckScreenWhoseStockListsCannotLoadOnALaterReturnStaysOpen() {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Truck 12 - Jordan"));
        tap(landing, "Truck 12 - Jordan");
        // Building the activity from the intent the tap started gives a controller, so the test
        // can pause and resume this same instance.
        ActivityController<TruckListActivity> truck = Robolectric.buildActivity(TruckListActivity.class,
                OrderTestSupport.started(TruckListActivity.class)).setup();
        assertTrue(shows(truck.get(), "Maple Ave retrofit"));
        // The user leaves the screen and comes back: its stock lists load again. On the next
        // return the phone is offline and that load fails.
        truck.pause().resume();
        // Lets the reload started by resume finish while the phone is still online.
        Await.settle();

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        truck.pause().resume();
        Await.settle();
        // The screen must still be open and showing the offline message after the failed reload.
        assertTrue(shows(truck.get(), "technical issues or you are offline"));
    }

    @Test
    public void theStockListsShowAgainWhenTheLandingOpensAgain() {
        // Opening the landing page a second time must load the stock lists again, not show an
        // empty card.
        assertTrue(shows(StockScreens.stockLanding(), "Main warehouse"));
        assertTrue(shows(StockScreens.stockLanding(), "Main warehouse"));
    }
}
