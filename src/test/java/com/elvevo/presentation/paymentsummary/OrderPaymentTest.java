/*
 * Robolectric tests of paying an order from the curbside pickup screen, through its payment
 * summary, to the hosted card form in a web view. Each test signs in and fixes the device location
 * and clock, then opens the summary of order 5120002 via the pay-first dialog. The server's
 * merchant.approves_payments flag decides whether the payment is approved, and tearDown sets it
 * back to null. Tests that edit the orders data reset it in a finally block.
 */
package com.elvevo.presentation.paymentsummary;

import static com.selveno.presentation.activity.OrderTestSupport.started;
import static com.selveno.presentation.activity.OrderTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.dalratro.presentation.CurbsidePickupTest;
import com.dalratro.presentation.activities.DalratroPickupActivity;
import com.elvevo.presentation.webpage.WebViewActivity;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import payment2.PaymentJsBridge;
import testsupport.AppTestRunner;

/** Pay an order: its QR payment, the payment summary, then the hosted card form. */
@RunWith(AppTestRunner.class)
public class OrderPaymentTest {

    @Before
    public void setUp() {
        OrderTestSupport.signIn();
        // 0.0005 degrees of latitude is roughly 55 m north of the branch; the curbside flow runs
        // from this location and clock.
        CurbsidePickupTest.atLocation(CurbsidePickupTest.BRANCH_LAT + 0.0005, CurbsidePickupTest.BRANCH_LON);
        CurbsidePickupTest.at(CurbsidePickupTest.MONDAY_MORNING);
    }

    @After
    public void tearDown() {
        // Only the approval test sets the flag to "true"; null here means later tests, such as the
        // declined case, get no approval.
        AppTestRunner.server().data.put("account", "merchant.approves_payments", "null");
    }

    /** From the curbside list: an order that must be paid first offers to pay it, which opens its summary. */
    private static PaymentSummaryActivity openSummaryOfAnOrderThatMustBePaid() {
        DalratroPickupActivity pickup = CurbsidePickupTest.checkInFrom(CurbsidePickupTest.openHome());
        ((CheckBox) CurbsidePickupTest.orderRow(pickup, "5120002").findViewById(R.id.dalratro_pickup_checkbox)).setChecked(true);
        // The failure message lists every shown dialog, to show what appeared instead.
        assertTrue("no pay-first dialog: " + ShadowDialog.getShownDialogs(), until(() -> payFirstDialog() != null));
        // The positive action accepts paying first, which starts the payment summary.
        DialogActionExtKt.getActionButton(payFirstDialog(), WhichButton.POSITIVE).performClick();

        // The started intent is only recorded, so the summary is built by hand from it.
        PaymentSummaryActivity summary = Robolectric.buildActivity(PaymentSummaryActivity.class,
                started(PaymentSummaryActivity.class)).setup().get();
        assertTrue(until(() -> {
            RecyclerView orders = summary.findViewById(R.id.ordersList);
            // The adapter is set late; exactly one row means the summary holds just the checked
            // order.
            return orders.getAdapter() != null && orders.getChildCount() == 1;
        }));
        return summary;
    }

    @Test
    public void approvedPaymentOpensTheHostedCardFormForTheOrderTotal() {
        AppTestRunner.server().data.put("account", "merchant.approves_payments", "true");
        PaymentSummaryActivity summary = openSummaryOfAnOrderThatMustBePaid();
        // 46.13 is the order's total in the default orders data.
        assertTrue(((TextView) summary.findViewById(R.id.totalAmount)).getText().toString().contains("46.13"));

        summary.findViewById(R.id.continueButton).performClick();
        WebViewActivity form = Robolectric.buildActivity(WebViewActivity.class, started(WebViewActivity.class)).setup().get();
        // The form screen carries a token in its intent; the page loaded into the web view must
        // embed that same token and post to the server's payment/payment path.
        String token = form.getIntent().getStringExtra("payment_form_token");
        assertNotNull(token);
        WebView webView = findWebView(form.getWindow().getDecorView());
        String page = shadowOf(webView).getLastLoadData().data;
        assertTrue(page.contains("value=\"" + token + "\""));
        assertTrue(page.contains("action=\"" + AppTestRunner.server().baseUrl() + "payment/payment\""));

        // The form page closes with a cancelled order: the payment screen just closes.
        ((PaymentJsBridge) shadowOf(webView).getJavascriptInterface("androidInterface")).paymentClose("Order Cancelled");
        assertTrue(form.isFinishing());
    }

    @Test
    public void aLargeAmountWithCentsIsShownToTheCent() {
        // Rewrites total_owed of order 5120002 to 140000.01 in a copy of the orders JSON and
        // stores it back; the finally block restores the data.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(AppTestRunner.server().data.json("orders")).getAsJsonObject();
        for (com.google.gson.JsonElement order : data.getAsJsonArray("orders")) {
            if (order.getAsJsonObject().get("order_id").getAsString().equals("5120002")) order.getAsJsonObject().addProperty("total_owed", 140000.01);
        }
        AppTestRunner.server().data.put("orders", "orders", data.getAsJsonArray("orders").toString());
        try {
            PaymentSummaryActivity summary = openSummaryOfAnOrderThatMustBePaid();
            // The exact string rules out grouping separators, exponent notation and rounding, both
            // in the total and in the order's row.
            assertEquals("Total: 140000.01", ((TextView) summary.findViewById(R.id.totalAmount)).getText().toString());
            RecyclerView orders = summary.findViewById(R.id.ordersList);
            assertEquals("Total: 140000.01", ((TextView) orders.getChildAt(0).findViewById(R.id.orderTotalText)).getText().toString());
        } finally {
            AppTestRunner.server().data.reset("orders");
        }
    }

    @Test
    public void declinedPaymentShowsTheErrorAndOpensNoForm() {
        PaymentSummaryActivity summary = openSummaryOfAnOrderThatMustBePaid();
        summary.findViewById(R.id.continueButton).performClick();

        assertTrue(until(() -> summary.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("ErrorDialogFragment"))));
        // The payment request still goes out; it is the declined answer that stops the flow.
        assertTrue(OrderTestSupport.sent("POST /xml/v1/request.api"));
        android.content.Intent next;
        // Drains every recorded start, so no WebViewActivity may have been started at any point.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(WebViewActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    private static MaterialDialog payFirstDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first MaterialDialog still on screen, or null until one is shown.
            if (dialog instanceof MaterialDialog && dialog.isShowing()) return (MaterialDialog) dialog;
        }
        return null;
    }

    private static WebView findWebView(View view) {
        // Depth-first search of the view tree; null when no web view is found.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
