/*
 * Tests the specifications screen reached from product details. openSpecs searches for a product,
 * builds the details activity from the result, waits for its model number, clicks the row and
 * returns the intent that click started. Each test builds SpecificationsFragmentActivity from that
 * intent and waits for its text through Screens.texts, whose output the assertions match as runs
 * separated by pipes. One test counts server requests, one recreates the screen, and one follows
 * the report flow into FeedbackActivity.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.presentation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.AppTestRunner;

/** The product details' specifications row opens the stand-alone specifications screen of the product. */
@RunWith(AppTestRunner.class)
public class SpecificationsTest {

    /** The specifications screen of a product, from its details' Specifications row. */
    private static Intent openSpecs(String query) {
        // The intent a search for query leads to; it is used to open
        // ProductDetailsFragmentActivity.
        Intent found = Screens.submit(Screens.openSearch("searchProducts"), query);
        ProductDetailsFragmentActivity details = Robolectric.buildActivity(ProductDetailsFragmentActivity.class, found).setup().get();
        // A non-empty model number means the product has loaded, so the click below happens only
        // after that.
        assertTrue(Screens.until(() -> details.findViewById(R.id.model_number_label) != null
                && ((TextView) details.findViewById(R.id.model_number_label)).getText().length() > 0));
        // The clicked view has the id pickup_layout; the class-name assertion below is what proves
        // it starts the specifications screen.
        details.findViewById(R.id.pickup_layout).performClick();
        Intent intent = Screens.started(details);
        assertEquals(SpecificationsFragmentActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theProductsSpecificationsAreListed() {
        // requests is obtained before openSpecs runs, and the last check expects exactly one GET
        // of product 5004's specs to be counted through it.
        java.util.function.ToLongFunction<String> requests = Screens.from();
        Intent intent = openSpecs("GF96-80");
        Activity specs = Robolectric.buildActivity(SpecificationsFragmentActivity.class, intent).setup().get();
        // The pieces Input BTU, 80000, AFUE and 96 must appear next to each other in this order,
        // so each label is checked together with its value, not just for being present.
        assertTrue(Screens.until(() -> Screens.texts(specs.getWindow().getDecorView()).contains("Input BTU|80000|AFUE|96|")));
        assertTrue(Screens.texts(specs.getWindow().getDecorView()).contains("80,000 BTU 96% AFUE Gas Furnace|"));
        assertEquals(1, requests.applyAsLong("GET /api/product/5004/specs"));
    }

    @Test
    public void theSpecificationsAreStillListedAfterTheScreenTurns() {
        ActivityController<SpecificationsFragmentActivity> screen =
                Robolectric.buildActivity(SpecificationsFragmentActivity.class, openSpecs("GF96-80")).setup();
        // The text must be there before recreate, so the check after it tests the recreated screen
        // and not the first load.
        assertTrue(Screens.until(() -> Screens.texts(screen.get().getWindow().getDecorView()).contains("Input BTU|80000|")));
        // turning the phone recreates the screen from its saved state
        screen.recreate();
        assertTrue(Screens.until(() -> Screens.texts(screen.get().getWindow().getDecorView()).contains("Input BTU|80000|")));
    }

    @Test
    public void aSecondTapOnReportSendsTheReport() {
        Activity specs = Robolectric.buildActivity(SpecificationsFragmentActivity.class, openSpecs("GF96-80")).setup().get();
        assertTrue(Screens.until(() -> Screens.texts(specs.getWindow().getDecorView()).contains("Input BTU|80000|")));
        Button report = specs.findViewById(R.id.reportButton);
        // The first tap only turns the button into Send report and starts nothing.
        report.performClick();
        assertEquals("Send report", report.getText().toString());
        ((CheckBox) specs.findViewById(R.id.missingSpecsCheckBox)).setChecked(true);
        report.performClick();
        Intent sent = Screens.started(specs);
        assertEquals("IncorrectSpecs", sent.getStringExtra("pageComingFromName"));
        assertTrue(sent.getBooleanExtra("reportMissingSpecificationsIsSelected", false));
        // the feedback page opens with the report's product
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class, sent).setup().get();
        // The feedback page, built only from the sent intent, must name GF96-80, so the product
        // has to travel in that intent.
        assertTrue(Screens.until(() -> Screens.texts(feedback.getWindow().getDecorView()).contains("Sent about GF96-80 from the Android app")));
    }
}
