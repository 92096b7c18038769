/*
 * Robolectric tests for the truck stock-list export screen. exports() counts POST requests to the
 * export endpoint in the test server's log. Two tests sign in, open the stock landing page and tap
 * the export entry, then work with the export screen that tap started, either as launched or after
 * it is rebuilt. The other two build the screen directly from the navigation intent, with an empty
 * list bundle and no sign-in in the test. Success is shown by the screen finishing after one more
 * export request.
 */
package com.selveno.presentation.activity;

import static com.selveno.presentation.activity.StockScreens.open;
import static com.selveno.presentation.activity.StockScreens.shows;
import static com.selveno.presentation.activity.StockScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.es.CEdev.customViews.SimpleDateFieldForm;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import app.domain.LandingType;
import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

/** Export a stock report for the chosen lists and dates. */
@RunWith(AppTestRunner.class)
public class StockExportTest {

    private static long exports() {
        // Matches by prefix, so the count covers any export POST whatever follows the path.
        return AppTestRunner.server().requests().stream().filter(r -> r.startsWith("POST /api/v1/dmi/ror/export")).count();
    }

    @Test
    public void theReportIsAskedForAndTheScreenCloses() {
        StockScreens.signIn();
        StockPageActivity landing = StockScreens.stockLanding();
        // The landing must show the seeded truck list before the export entry is tapped.
        assertTrue(shows(landing, "Truck 12 - Jordan"));
        tap(landing, "Export truck lists report");

        // The export screen that the tap started.
        TruckStockListExportActivity export = open(TruckStockListExportActivity.class);
        long before = exports();
        export.findViewById(R.id.exportButton).performClick();
        // Finishing is the signal that the export answer came back.
        assertTrue(OrderTestSupport.until(export::isFinishing));
        assertEquals(before + 1, exports());
    }

    @Test
    public void datesAreCheckedBeforeTheServerIsAsked() {
        // The screen is built straight from the navigation intent, skipping the landing page and
        // sign-in.
        Intent intent = ServiceLocator.get(NavigationIntents.class).createStockListExportIntent(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        // The key holds an empty list, so this screen has no stock lists chosen.
        bundle.putParcelableArrayList("replenishmentStockListItem", new ArrayList<>());
        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
        TruckStockListExportActivity export = Robolectric.buildActivity(TruckStockListExportActivity.class, intent).setup().get();
        SimpleDateFieldForm start = export.findViewById(R.id.startDateField);
        long before = exports();

        start.selectedDate = Calendar.getInstance();
        // A start date of tomorrow is in the future, so the click shows a dialog instead of
        // exporting.
        start.selectedDate.add(Calendar.DAY_OF_MONTH, 1);
        export.findViewById(R.id.exportButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Tomorrow minus 93 days gives a start date 92 days before today, which the screen also
        // refuses.
        start.selectedDate.add(Calendar.DAY_OF_MONTH, -93);
        export.findViewById(R.id.exportButton).performClick();
        OrderTestSupport.settle();
        // Neither click led to an export request, and the screen stays open.
        assertEquals(before, exports());
        assertFalse(export.isFinishing());
    }

    @Test
    public void anInvalidSessionSignsTheUserOutToTheStockLanding() {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createStockListExportIntent(RuntimeEnvironment.getApplication());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("replenishmentStockListItem", new ArrayList<>());
        intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
        TruckStockListExportActivity export = Robolectric.buildActivity(TruckStockListExportActivity.class, intent).setup().get();

        // The test does not sign in, so the export reaches the invalid-session path.
        export.findViewById(R.id.exportButton).performClick();
        Intent next = OrderTestSupport.started(StockPageActivity.class);
        // The landing opens on its stocks tab, going by the landing type in the "bundleKey"
        // bundle.
        assertEquals(LandingType.STOCKS, next.getBundleExtra("bundleKey").getSerializable("landingTypeKey"));
    }

    /** The screen rebuilt after a rotation still lists the chosen stock lists and exports them. */
    @Test
    public void theListsStayAfterTheScreenIsRebuilt() {
        StockScreens.signIn();
        StockPageActivity landing = StockScreens.stockLanding();
        assertTrue(shows(landing, "Truck 12 - Jordan"));
        tap(landing, "Export truck lists report");
        // Built from the intent that the tap started, so it carries the chosen lists.
        ActivityController<TruckStockListExportActivity> screen =
                Robolectric.buildActivity(TruckStockListExportActivity.class, OrderTestSupport.started(TruckStockListExportActivity.class)).setup();
        // recreate() destroys and rebuilds the activity, as after a configuration change such as
        // rotation.
        screen.recreate();

        TruckStockListExportActivity export = screen.get();
        // The chosen list must still show on the rebuilt screen.
        assertTrue(shows(export, "Truck 12 - Jordan"));
        long before = exports();
        export.findViewById(R.id.exportButton).performClick();
        assertTrue(OrderTestSupport.until(export::isFinishing));
        // The rebuilt screen makes exactly one export request before it finishes.
        assertEquals(before + 1, exports());
    }
}
