/*
 * Drives the stock flow end to end and reads the server's recorded state afterwards through
 * StockScreens. The flow signs in, picks a list on the stock landing page, opens its
 * scan-and-stock screen, hands the scanner a decoded barcode, and confirms a count on the screen
 * the scanner starts. It then sends the list's order. Items are looked up by list_item_id, and
 * requests and jobs are counted by list_id, so each check is on what was posted rather than only
 * on what was shown. PostingFilter is installed as a shadow for every test here.
 */
package com.selveno.presentation.activity;

import static com.selveno.presentation.activity.StockScreens.open;
import static com.selveno.presentation.activity.StockScreens.shows;
import static com.selveno.presentation.activity.StockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import testsupport.AppTestRunner;
import testsupport.PostingFilter;

/** Scan an item of a stock list, count it, and send the list's replenishment order. */
@RunWith(AppTestRunner.class)
@Config(shadows = PostingFilter.class)
public class ScanAndStockTest {

    /**
     * Runs before each test, so every screen opens for a signed-in user.
     */
    @Before
    public void signIn() {
        StockScreens.signIn();
    }

    /**
     * Fetches the item's current server record on every call, so a value read after an action
     * reflects what that action posted.
     */
    private static JsonObject item(int listItemId) {
        return StockScreens.stock("items", "list_item_id", String.valueOf(listItemId));
    }

    /** The scanner in scan-and-stock mode, handed the barcode text as its decoder returns it. */
    private static Intent scan(ScanAndStockFragmentActivity list, String barcode) throws Exception {
        // scanMenuItem is private and read by reflection. It must be visible, or the list has
        // hidden the scan icon, which is the case the window ordering in the order tests avoids.
        MenuItem item = ReflectionHelpers.getField(list, "scanMenuItem");
        assertTrue(item.isVisible());
        ((MenuItemImpl) item).invoke();
        // Waits for the scanner that the menu item started, and builds it.
        ScannerActivity scanner = open(ScannerActivity.class);
        // Switches the scanner to auto mode before any result arrives. The helper then expects the
        // scanner to have started its next screen for a result, and returns that intent.
        scanner.findViewById(R.id.auto_mode_button).performClick();
        // The private barcodeCallback is the scanner's decode handler. Calling it directly
        // delivers the barcode text as a UPC-A result with no raw bytes or result points, so no
        // camera is needed.
        Field callback = ScannerActivity.class.getDeclaredField("barcodeCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(scanner)).barcodeResult(
                new BarcodeResult(new Result(barcode, null, null, BarcodeFormat.UPC_A), null));
        return shadowOf(scanner).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aScannedItemIsCountedAndTheListsOrderReachesTheServer() throws Exception {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Main warehouse"));
        tap(landing, "Main warehouse");
        // On a device the toolbar's menu is made in the first frame, long before the list arrives
        // (a list shown before the menu exists hides the scan icon): the window is shown and its
        // menu made before the list starts loading.
        ActivityController<ScanAndStockFragmentActivity> screen = Robolectric.buildActivity(
                ScanAndStockFragmentActivity.class, OrderTestSupport.started(ScanAndStockFragmentActivity.class)).create().visible();
        // Idling the main looper for 100 ms between visible() and start() lets the toolbar build
        // its menu before the list begins loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // postCreate(null) is called by hand because the controller is driven step by step instead
        // of through setup().
        ScanAndStockFragmentActivity list = screen.start().postCreate(null).resume().get();
        assertTrue(shows(list, "GF96-80"));

        // The intent the scanner started opens a second ScanAndStockFragmentActivity, which is the
        // confirm screen for the scanned item.
        ScanAndStockFragmentActivity confirm = Robolectric.buildActivity(ScanAndStockFragmentActivity.class,
                scan(list, "012345000104")).setup().get();
        assertTrue(shows(confirm, "GF96-80"));
        // A count at or below the minimum fills in what brings the item back to its maximum (4).
        ((EditText) confirm.findViewById(R.id.pickTotalInput)).setText("0");
        assertEquals("4", ((EditText) confirm.findViewById(R.id.availableQtyInput)).getText().toString());
        // Waiting until the confirm screen is finishing lets its save reach the server before the
        // record is read. The typed count gives qty_in_stock 0, and the filled-in quantity gives
        // qty_ordered 4.
        confirm.findViewById(R.id.cancelScannerModeButton).performClick();
        assertTrue(OrderTestSupport.until(confirm::isFinishing));
        assertEquals(0, item(3202).get("qty_in_stock").getAsInt());
        assertEquals(4, item(3202).get("qty_ordered").getAsInt());

        // The action button turns the list into the order summary. layout then measures it so that
        // selectButton can take the click.
        list.findViewById(R.id.actionButton).performClick();
        assertTrue(shows(list, "Order summary"));
        StockScreens.layout(list);
        list.findViewById(R.id.selectButton).performClick();
        // Waiting for the landing page to start again marks the order as sent.
        OrderTestSupport.started(StockPageActivity.class);
        // A count of 2, against the 1 the empty-order test leaves, means this order added exactly
        // one request for list 302.
        assertEquals(2, StockScreens.count("requests", "list_id", "302"));
    }

    @Test
    public void aQuantityTypedInTheOrderSummaryIsTheOneOrdered() throws Exception {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Main warehouse"));
        tap(landing, "Main warehouse");
        ActivityController<ScanAndStockFragmentActivity> screen = Robolectric.buildActivity(
                ScanAndStockFragmentActivity.class, OrderTestSupport.started(ScanAndStockFragmentActivity.class)).create().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ScanAndStockFragmentActivity list = screen.start().postCreate(null).resume().get();
        assertTrue(shows(list, "GF96-80"));

        ScanAndStockFragmentActivity confirm = Robolectric.buildActivity(ScanAndStockFragmentActivity.class,
                scan(list, "012345000104")).setup().get();
        assertTrue(shows(confirm, "GF96-80"));
        ((EditText) confirm.findViewById(R.id.pickTotalInput)).setText("0");
        confirm.findViewById(R.id.cancelScannerModeButton).performClick();
        assertTrue(OrderTestSupport.until(confirm::isFinishing));
        assertEquals(4, item(3202).get("qty_ordered").getAsInt());

        list.findViewById(R.id.actionButton).performClick();
        assertTrue(shows(list, "Order summary"));
        StockScreens.layout(list);
        // The summary offers the 4 to order; the user orders 3 instead.
        ((EditText) list.findViewById(R.id.summaryRecyclerView).findViewById(R.id.quantityInput)).setText("3");
        list.findViewById(R.id.selectButton).performClick();
        OrderTestSupport.started(StockPageActivity.class);
        assertEquals(2, StockScreens.count("requests", "list_id", "302"));
        // The order adds what it orders to the item's ordered quantity: 4 + 3.
        assertEquals(7, item(3202).get("qty_ordered").getAsInt());
    }

    @Test
    public void anOrderWithNothingToOrderIsNotSent() {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Main warehouse"));
        tap(landing, "Main warehouse");
        ScanAndStockFragmentActivity list = open(ScanAndStockFragmentActivity.class);
        assertTrue(shows(list, "GF96-80"));

        // With nothing counted, the action shows the empty-order toast and the summary does not
        // open.
        list.findViewById(R.id.actionButton).performClick();
        assertTrue(OrderTestSupport.until(() -> "Your order is empty".equals(ShadowToast.getTextOfLatestToast())));
        // The count for list 302 stays at 1, so no order request was posted.
        assertEquals(1, StockScreens.count("requests", "list_id", "302"));
    }

    @Test
    public void aTrucksFirstScannedUsageOpensAJobHoldingIt() throws Exception {
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Truck 12 - Jordan"));
        tap(landing, "Truck 12 - Jordan");
        TruckListActivity truck = open(TruckListActivity.class);
        // The job count for list 301 is read before scanning, because the server may already hold
        // jobs for that list.
        int jobs = StockScreens.count("jobs", "list_id", "301");
        truck.findViewById(R.id.truck_list_scan_button).performClick();
        ScanAndStockFragmentActivity list = open(ScanAndStockFragmentActivity.class);
        assertTrue(shows(list, "CAP-45-5"));

        ScanAndStockFragmentActivity confirm = Robolectric.buildActivity(ScanAndStockFragmentActivity.class,
                scan(list, "012345000106")).setup().get();
        assertTrue(shows(confirm, "CAP-45-5"));
        ((EditText) confirm.findViewById(R.id.availableQtyInput)).setText("2");
        confirm.findViewById(R.id.cancelScannerModeButton).performClick();
        assertTrue(OrderTestSupport.until(confirm::isFinishing));
        assertEquals(jobs + 1, StockScreens.count("jobs", "list_id", "301"));
    }
}
