/*
 * Checks the signed-in customer's express orders: the landing card's list, the details opened by
 * the OrderDetails deep link, the status line for each kind of order, and an unknown id.
 * openDetails opens an order through NavigationIntents from the service locator, builds the
 * details activity from the intent that was started, and waits until view ma shows the id. It is
 * package-visible so that the review tests can reuse it.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.ExpressOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;

import static com.selveno.presentation.activity.OrderTestSupport.started;
import static com.selveno.presentation.activity.OrderTestSupport.text;

/** Track the express orders of the signed-in customer and see an order's details. */
@RunWith(AppTestRunner.class)
public class ExpressOrderTrackingTest {

    @Before
    public void signIn() {
        OrderTestSupport.signIn();
    }

    static ExpressOrderDetailsActivity openDetails(String orderId) {
        // A plain activity is only the starting context for the navigation call.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.get(NavigationIntents.class).openScreenWithFlag(screen, orderId, false);
        ExpressOrderDetailsActivity details = Robolectric.buildActivity(ExpressOrderDetailsActivity.class,
                started(ExpressOrderDetailsActivity.class)).setup().get();
        // The id appearing in ma means the order has been fetched and bound.
        assertTrue(OrderTestSupport.until(() -> orderId.equals(text(details, R.id.ma))));
        return details;
    }

    @Test
    public void orderDetailsLinkListsTheOrdersAndOpensTheNamedOne() {
        ExpressOrderActivity landing = Robolectric.buildActivity(ExpressOrderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://OrderDetails?q=5120003"))).setup().get();

        // The orders card lists the orders of the customer's accounts from the last month.
        OrderTestSupport.until(() -> {
            // The card is shown again on each poll because the rows arrive asynchronously.
            OrderTestSupport.showCard(landing, "Expressorders");
            LinearLayout rows = landing.findViewById(R.id.ordersContainer);
            // The wait ends only on exactly five rows, the orders from the last month.
            return rows != null && rows.getChildCount() == 5;
        });
        // The wait's result is not checked, so this assert reports a failure, with every text on
        // screen as its message.
        assertEquals(OrderTestSupport.texts(landing.getWindow().getDecorView()), 5,
                ((LinearLayout) landing.findViewById(R.id.ordersContainer)).getChildCount());
        LinearLayout rows = landing.findViewById(R.id.ordersContainer);
        // A TreeSet sorts the ids and drops duplicates, so the check does not depend on row order;
        // a repeated id would show up as fewer than five.
        java.util.Set<String> ids = new java.util.TreeSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ids.add(((TextView) rows.getChildAt(i).findViewById(R.id.orderId)).getText().toString());
        }
        assertEquals("[5120001, 5120002, 5120003, 5120004, 5120005]", ids.toString());

        // The link's order is fetched and opened: a shipped freight order with its tracking.
        ExpressOrderDetailsActivity details = Robolectric.buildActivity(ExpressOrderDetailsActivity.class,
                started(ExpressOrderDetailsActivity.class)).setup().get();
        // The q parameter of the deep link names the order that these details must show.
        assertTrue(OrderTestSupport.until(() -> "5120003".equals(text(details, R.id.ma))));
        assertEquals("Shipped", text(details, R.id.ti));
        assertEquals("LSF778120", text(details, R.id.va));
        // The sd section is visible for this shipped order.
        assertEquals(View.VISIBLE, details.findViewById(R.id.sd).getVisibility());
    }

    @Test
    public void statusLineFollowsTheShippingMethodAndTheLastLifeCycleStep() {
        // Delivery whose last step, "Shipped", is done: the shipped label.
        ExpressOrderDetailsActivity shipped = openDetails("5120003");
        assertEquals(shipped.getString(R.string.U7), text(shipped, R.id.qa));
        // Pickup whose last step is done: the picked-up label, and the signature's name.
        ExpressOrderDetailsActivity pickedUp = openDetails("5120004");
        assertEquals(pickedUp.getString(R.string.T7), text(pickedUp, R.id.qa));
        assertEquals("Pat Rivera", text(pickedUp, R.id.ra));
        // Open pickup whose last step is pending: the promise-date label.
        ExpressOrderDetailsActivity open = openDetails("5120001");
        assertEquals(open.getString(R.string.S9), text(open, R.id.qa));
    }

    @Test
    public void unknownOrderShowsTheLoadErrorAndNoDetails() {
        // An id with no matching order must produce an error toast and leave the details empty.
        ServiceLocator.get(NavigationIntents.class).openScreenWithFlag(Robolectric.buildActivity(Activity.class).setup().get(), "9999999", false);
        ExpressOrderDetailsActivity missing = Robolectric.buildActivity(ExpressOrderDetailsActivity.class,
                started(ExpressOrderDetailsActivity.class)).setup().get();
        assertTrue(OrderTestSupport.until(() -> ShadowToast.getLatestToast() != null));
        // The toast text is the h7 string formatted with the requested id.
        assertEquals(missing.getString(R.string.h7, "9999999"), ShadowToast.getTextOfLatestToast());
        // ma stays empty because no order was bound.
        assertEquals("", text(missing, R.id.ma));
    }
}
