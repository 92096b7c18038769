/*
 * Robolectric tests for order-status notifications, run on a tall 2400dp screen and signed in
 * through OrderTestSupport before each test. One test swipes a row on the orders card of the
 * express-order landing page, saves the dialog that opens, and expects a PUT to the per-order
 * statuses endpoint. The others open the all-orders settings list through openSettings(), which
 * waits until the list's adapter has items. They flip channel toggles found by walking the
 * laid-out rows, then check a toast, a dialog, a PUT to the user statuses endpoint or the screen
 * finishing. The server's stored "subscriptions" JSON shows what was saved.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.ExpressOrderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** Order-status notifications, for one order (from the orders card) and for all orders. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2400dp")
public class OrderNotificationSettingsTest {

    @Before
    public void signIn() {
        // Every test starts signed in, because both screens load and save through the test server.
        OrderTestSupport.signIn();
    }

    private static boolean sent(String request) {
        // True when the test server has logged the given method and path.
        return OrderTestSupport.sent(request);
    }

    @Test
    public void swipedOrderRowSubscribesThatOrderToItsNotifications() {
        // The deep link opens the landing page. Its orders card and rows load asynchronously.
        ExpressOrderActivity landing = Robolectric.buildActivity(ExpressOrderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Orders"))).setup().get();
        // Polls, showing the "Expressorders" card on each try, until the first row exists with its
        // notify action, since the rows arrive after the page opens.
        assertTrue(OrderTestSupport.until(() -> {
            OrderTestSupport.showCard(landing, "Expressorders");
            LinearLayout rows = landing.findViewById(R.id.ordersContainer);
            return rows != null && rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.notifyAction) != null;
        }));
        LinearLayout row = (LinearLayout) ((LinearLayout) landing.findViewById(R.id.ordersContainer)).getChildAt(0);
        // The order id is read here so it can be matched later against the entity saved on the
        // server.
        String orderId = ((android.widget.TextView) row.findViewById(R.id.orderId)).getText().toString();
        long now = SystemClock.uptimeMillis();
        // The notify action is triggered by a raw ACTION_DOWN at (0, 0) stamped with the current
        // uptime, not by performClick.
        row.findViewById(R.id.notifyAction).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // The dialog fragment is added asynchronously, so the test waits for its tag before
        // reading its dialog.
        assertTrue(OrderTestSupport.until(() -> landing.getSupportFragmentManager().findFragmentByTag("AddNotificationDialogFragment") != null));
        Dialog dialog = ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("AddNotificationDialogFragment")).getDialog();
        assertNotNull(dialog);
        // The dialog lists three notification options for the order.
        assertEquals(3, ((LinearLayout) dialog.findViewById(R.id.notificationContainer)).getChildCount());
        dialog.findViewById(R.id.saveButton).performClick();

        // The success toast shows that the save answer came back before the server's request log
        // and data are checked.
        assertTrue(OrderTestSupport.until(() -> landing.getString(R.string.notificationSaveSuccess).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sent("PUT /api/v1/notification/orders/statuses"));
        String stored = AppTestRunner.server().data.json("subscriptions");
        // The stored JSON is the assertion message, so a failure shows what was actually saved.
        assertTrue(stored, stored.contains("\"entity\":\"" + orderId + "\""));
    }

    /**
     * Builds the settings screen and waits until its list adapter has at least one item, meaning
     * the server's settings have loaded.
     */
    private static ExpressOrderStatusNotificationSettingsActivity openSettings() {
        ExpressOrderStatusNotificationSettingsActivity settings =
                Robolectric.buildActivity(ExpressOrderStatusNotificationSettingsActivity.class).setup().get();
        assertTrue(OrderTestSupport.until(() -> {
            RecyclerView list = settings.findViewById(R.id.notification_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
        return settings;
    }

    @Test
    public void allOrdersSettingsAreSavedAndTheScreenCloses() {
        ExpressOrderStatusNotificationSettingsActivity settings = openSettings();
        // header, 3 options, header, 3 channels
        assertEquals(8, ((RecyclerView) settings.findViewById(R.id.notification_list)).getAdapter().getItemCount());
        // Saved with the options as loaded, which is enough for the save to go through.
        settings.findViewById(R.id.save_button).performClick();

        // The screen finishes only after the save, so the toast and the request log are checked
        // after waiting for that.
        assertTrue(OrderTestSupport.until(settings::isFinishing));
        assertEquals(settings.getString(R.string.notification_settings_saved), ShadowToast.getTextOfLatestToast());
        // All-orders settings go to the user statuses endpoint, not the per-order one used by the
        // swipe test.
        assertTrue(sent("PUT /api/v1/notification/user/statuses"));
    }

    @Test
    public void badTextMessageNumberIsRefusedWithItsMessage() {
        ExpressOrderStatusNotificationSettingsActivity settings = openSettings();
        // Hidden at first; this test checks only this starting state of that button.
        assertEquals(android.view.View.GONE, settings.findViewById(R.id.error_action_button).getVisibility());
        RecyclerView list = settings.findViewById(R.id.notification_list);
        // The rows must be laid out as child views before the loop can find their toggles.
        OrderTestSupport.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.CompoundButton channel = list.getChildAt(i).findViewById(R.id.notificationToggle);
            // Header rows have no toggle, and the loop acts only on the row whose toggle reads
            // "SMS".
            if (channel == null || !"SMS".contentEquals(channel.getText())) continue;
            channel.setChecked(true);
            ((com.es.CEdev.customViews.InputText) list.getChildAt(i).findViewById(R.id.notificationInput)).input.setText("214555");
        }
        // Save with SMS on and a six-digit number.
        settings.findViewById(R.id.save_button).performClick();

        // Checked without waiting: the refusal toast, no PUT and the open screen all follow
        // straight from the click.
        assertEquals(settings.getString(R.string.sms_not_selected_message), ShadowToast.getTextOfLatestToast());
        assertFalse(sent("PUT /api/v1/notification/user/statuses"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void optionsWithoutAnyChannelAskForConfirmationBeforeSaving() {
        ExpressOrderStatusNotificationSettingsActivity settings = openSettings();
        RecyclerView list = settings.findViewById(R.id.notification_list);
        OrderTestSupport.layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.CompoundButton channel = list.getChildAt(i).findViewById(R.id.notificationToggle);
            // Every row that has a toggle is switched off, leaving no channel selected.
            if (channel != null) channel.setChecked(false);
        }
        settings.findViewById(R.id.save_button).performClick();
        // Settled before the checks, so a PUT started by the click would already be in the log.
        OrderTestSupport.settle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sent("PUT /api/v1/notification/user/statuses"));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void leavingWhileTheSettingsAreSavedDoesNotCrash() {
        // The controller is kept so the test can drive the activity's lifecycle itself.
        ActivityController<ExpressOrderStatusNotificationSettingsActivity> screen =
                Robolectric.buildActivity(ExpressOrderStatusNotificationSettingsActivity.class).setup();
        ExpressOrderStatusNotificationSettingsActivity settings = screen.get();
        assertTrue(OrderTestSupport.until(() -> {
            RecyclerView list = settings.findViewById(R.id.notification_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        }));
        // The save is started, then the activity is backed out of and destroyed before the
        // server's answer is processed.
        settings.findViewById(R.id.save_button).performClick();
        // the user leaves before the server answers
        settings.onBackPressed();
        screen.pause().stop().destroy();
        // The settle lets the save's answer arrive after destroy. The test fails if handling it
        // throws.
        OrderTestSupport.settle();

        // Finishing comes from the back press; reaching this line also shows that the late answer
        // did not crash.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theEmailTheSettingsWereSavedWithIsShownAndSavedAgain() {
        // the order-status emails go to the office, not to the address the customer signs in with
        AppTestRunner.server().data.put("orders", "notification_types", "[{\"notification_type\":\"PUSH\",\"key_value\":\"push\",\"is_subscribed\":true},"
                + "{\"notification_type\":\"EMAIL\",\"key_value\":\"office@rivera-hvac.example\",\"is_subscribed\":true},"
                + "{\"notification_type\":\"SMS\",\"key_value\":\"214-555-0147\",\"is_subscribed\":false}]");
        // The settings load the seeded channels, including an email address that differs from the
        // sign-in one.
        ExpressOrderStatusNotificationSettingsActivity settings = openSettings();
        RecyclerView list = settings.findViewById(R.id.notification_list);
        OrderTestSupport.layOut(list);
        // Stays null if no row's toggle reads "EMAIL", which then fails the assertion.
        String shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.CompoundButton channel = list.getChildAt(i).findViewById(R.id.notificationToggle);
            if (channel == null || !"EMAIL".contentEquals(channel.getText())) continue;
            shown = ((com.es.CEdev.customViews.InputText) list.getChildAt(i).findViewById(R.id.notificationInput)).input.getText().toString();
        }
        assertEquals("office@rivera-hvac.example", shown);

        // Saved without edits, so the value sent back is the one the screen loaded and showed.
        settings.findViewById(R.id.save_button).performClick();
        assertTrue(OrderTestSupport.until(settings::isFinishing));
        String stored = AppTestRunner.server().data.json("subscriptions");
        // The loaded address must come back in the saved subscriptions, not be replaced by another
        // value.
        assertTrue(stored, stored.contains("\"key_value\":\"office@rivera-hvac.example\""));
    }
}
