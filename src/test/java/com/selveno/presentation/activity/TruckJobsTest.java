/*
 * Robolectric tests for a truck's pending jobs and the stock requests built from them, run with
 * the PostingFilter shadow in place. Each test signs in, reaches a truck screen through the truck
 * helper, presses buttons or types into rows, then reads the server's jobs and requests back
 * through StockScreens to check what was stored. Checks on stored data poll with
 * OrderTestSupport.until, because the write can land after the click returns. Request tests count
 * a list's requests before submitting and expect exactly one more, or the same count when the
 * request is refused.
 */
package com.selveno.presentation.activity;

import static com.selveno.presentation.activity.StockScreens.find;
import static com.selveno.presentation.activity.StockScreens.open;
import static com.selveno.presentation.activity.StockScreens.shows;
import static com.selveno.presentation.activity.StockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;
import testsupport.PostingFilter;

/** Record the usage of a truck's pending job; combine a truck's jobs into a stock request. */
@RunWith(AppTestRunner.class)
@Config(shadows = PostingFilter.class)
public class TruckJobsTest {

    @Before
    public void signIn() {
        StockScreens.signIn();
    }

    /**
     * Opens the stock landing, checks that the named truck row shows, taps it and returns the
     * truck screen it opened; the assert fails the test early if the row never appears.
     */
    private static TruckListActivity truck(String name) {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, name));
        tap(landing, name);
        return open(TruckListActivity.class);
    }

    /**
     * Looks a job up in the server's jobs data by job_id; the tests read a null result as the job
     * no longer existing.
     */
    private static JsonObject job(int jobId) {
        return StockScreens.stock("jobs", "job_id", String.valueOf(jobId));
    }

    /**
     * Scans the job's items for the given list_item_id and returns its job_order_qty, or null when
     * no item matches. For example, once 5 is entered for CAP-45-5, jobQty(801, 3101) returns 5.
     */
    private static Integer jobQty(int jobId, int listItemId) {
        for (JsonElement e : job(jobId).getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("list_item_id").getAsInt() == listItemId) return e.getAsJsonObject().get("job_order_qty").getAsInt();
        }
        return null;
    }

    /** Types a quantity into the row showing the product number and leaves the field. */
    private static void enterQuantity(TruckListForPendingJobActivity screen, String productNum, String qty) {
        // find gives the text view showing the product number; climbing parents until one holds
        // quantityFieldId reaches the row with that product's field.
        View row = find(screen, productNum);
        while (row.findViewById(R.id.quantityFieldId) == null) row = (View) row.getParent();
        EditText field = row.findViewById(R.id.quantityFieldId);
        field.requestFocus();
        field.setText(qty);
        ((ViewGroup) screen.findViewById(R.id.usageListRecycler)).requestFocus();
        // Moving focus to the recycler and then clearing the field's focus makes the field lose
        // focus, so the row's leave-the-field handling runs on the typed text.
        field.clearFocus();
    }

    @Test
    public void theUsageOfAPendingJobIsRecordedItemByItem() {
        TruckListActivity truck = truck("Truck 12 - Jordan");
        assertTrue(shows(truck, "Maple Ave retrofit"));
        tap(truck, "Maple Ave retrofit");
        TruckListForPendingJobActivity job = open(TruckListForPendingJobActivity.class);
        assertTrue(shows(job, "CAP-45-5"));

        enterQuantity(job, "CAP-45-5", "5");
        // The quantity typed for CAP-45-5 must reach item 3101 of job 801 on the server; the poll
        // waits until it reads 5.
        assertTrue(OrderTestSupport.until(() -> Integer.valueOf(5).equals(jobQty(801, 3101))));
        // An emptied quantity of an item already on the job is a quantity of 0: it leaves the job.
        enterQuantity(job, "CON-2P30", "");
        assertTrue(OrderTestSupport.until(() -> jobQty(801, 3102) == null));

        job.findViewById(R.id.saveButton).performClick();
        // Saving closes the job screen, which isFinishing reports.
        assertTrue(OrderTestSupport.until(job::isFinishing));
    }

    @Test
    public void aRequestCombinesTheTrucksJobsAndOrdersWhatIsMissing() {
        TruckListActivity truck = truck("Truck 3 - Morgan");
        // Counting list 304's requests before the submit lets the end check for exactly one new
        // request.
        int requests = StockScreens.count("requests", "list_id", "304");
        truck.findViewById(R.id.truck_list_request_button).performClick();

        TruckListRequestActivity request = open(TruckListRequestActivity.class);
        // Job 803 is already gone from the server once the request screen opens, before anything
        // is submitted.
        assertTrue(OrderTestSupport.until(() -> job(803) == null));
        assertTrue(shows(request, "CAP-45-5"));
        // Clicking summary_delete_button submits the request, after which the stock page is
        // started.
        request.findViewById(R.id.summary_delete_button).performClick();
        // The started stock page marks the submit as done before the request count is read.
        OrderTestSupport.started(StockPageActivity.class);
        assertEquals(requests + 1, StockScreens.count("requests", "list_id", "304"));
        // The combined job stays deleted after the submit.
        assertNull(job(803));
    }

    @Test
    public void aSubmittedRequestClearsTheScreensAboveTheStockPage() {
        truck("Truck 3 - Morgan").findViewById(R.id.truck_list_request_button).performClick();
        TruckListRequestActivity request = open(TruckListRequestActivity.class);
        assertTrue(shows(request, "CAP-45-5"));
        request.findViewById(R.id.summary_delete_button).performClick();
        Intent stock = OrderTestSupport.started(StockPageActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP must be set, so the screens above an existing stock page are
        // closed instead of another stock page being stacked on them.
        assertTrue((stock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aSecondRequestShowsItsOwnListsItems() {
        truck("Truck 7 - Casey").findViewById(R.id.truck_list_request_button).performClick();
        assertTrue(shows(open(TruckListRequestActivity.class), "IGN-41"));

        truck("Truck 3 - Morgan").findViewById(R.id.truck_list_request_button).performClick();
        TruckListRequestActivity request = open(TruckListRequestActivity.class);
        assertTrue(shows(request, "CAP-45-5"));
        // find returns null when no view shows the text, so the second request screen must not
        // carry over IGN-41 from the first truck's list.
        assertNull(find(request, "IGN-41"));
    }

    @Test
    public void aRequestWithNothingToOrderIsRefusedOnScreenAndTheNextIsSubmitted() {
        // Requests of list 303 are counted first; the refused submit must leave the count
        // unchanged.
        int refusedRequests = StockScreens.count("requests", "list_id", "303");
        truck("Truck 7 - Casey").findViewById(R.id.truck_list_request_button).performClick();
        // A controller is kept so the refused screen can be destroyed by hand before the next
        // request opens.
        ActivityController<TruckListRequestActivity> refused = Robolectric.buildActivity(TruckListRequestActivity.class,
                OrderTestSupport.started(TruckListRequestActivity.class)).setup();
        assertTrue(shows(refused.get(), "IGN-41"));
        refused.get().findViewById(R.id.summary_delete_button).performClick();
        // The request stays on screen with the refusal message instead of moving on to the stock
        // page.
        assertTrue(shows(refused.get(), "could not be submitted"));
        assertEquals(refusedRequests, StockScreens.count("requests", "list_id", "303"));
        // The refused screen is destroyed before the next request, which must then still be
        // submitted and add one request to list 304.
        refused.pause().stop().destroy();

        TruckListActivity truck = truck("Truck 3 - Morgan");
        int requests = StockScreens.count("requests", "list_id", "304");
        truck.findViewById(R.id.truck_list_request_button).performClick();
        TruckListRequestActivity request = open(TruckListRequestActivity.class);
        assertTrue(shows(request, "CAP-45-5"));
        request.findViewById(R.id.summary_delete_button).performClick();
        OrderTestSupport.started(StockPageActivity.class);
        assertEquals(requests + 1, StockScreens.count("requests", "list_id", "304"));
    }

    @Test
    public void notesDeletedFromASavedJobAreSavedEmpty() {
        TruckListActivity truck = truck("Truck 12 - Jordan");
        assertTrue(shows(truck, "Maple Ave retrofit"));
        tap(truck, "Maple Ave retrofit");
        TruckListForPendingJobActivity job = open(TruckListForPendingJobActivity.class);
        assertTrue(shows(job, "CAP-45-5"));
        job.findViewById(R.id.truckJobButtonId).performClick();
        ScanAndStockFragmentActivity info = open(ScanAndStockFragmentActivity.class);
        EditText notes = info.findViewById(R.id.notes_input);
        // The job info screen opens with job 801's saved notes already filled in.
        assertEquals("Replaced condenser capacitor and contactor", notes.getText().toString());
        notes.setText("");
        info.findViewById(R.id.next_button).performClick();
        // The emptied notes must reach the server as an empty string instead of keeping the old
        // text.
        assertTrue(OrderTestSupport.until(() -> "".equals(job(801).get("notes").getAsString())));
    }

    @Test
    public void aNewJobWhoseNameWasDeletedAsksForANameAndIsNotSaved() {
        TruckListActivity truck = truck("Truck 12 - Jordan");
        // Jobs of list 301 are counted first so the end can check that no job was added.
        int jobs = StockScreens.count("jobs", "list_id", "301");
        truck.findViewById(R.id.truck_list_scan_truck_job_button).performClick();
        ScanAndStockFragmentActivity info = open(ScanAndStockFragmentActivity.class);
        EditText name = info.findViewById(R.id.job_name_input);
        // Typing a name and then deleting it leaves the field empty after an edit, rather than
        // never touched.
        name.setText("Elm St install");
        name.setText("");
        info.findViewById(R.id.next_button).performClick();
        // Polls until the latest dialog is showing and its texts include the name-required
        // message.
        assertTrue(OrderTestSupport.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && OrderTestSupport.texts(dialog.getWindow().getDecorView()).contains("Job name required");
        }));
        // Settling lets any pending write run before the job count is compared, so a late save
        // would still be caught.
        OrderTestSupport.settle();
        assertEquals(jobs, StockScreens.count("jobs", "list_id", "301"));
    }
}
