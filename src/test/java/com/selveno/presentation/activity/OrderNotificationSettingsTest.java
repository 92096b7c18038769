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

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.landingpage.ExpressOrderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTestRunner;

/** Job 30: order-status notifications, for one order (from the orders card) and for all orders. */
@RunWith(AppTestRunner.class)
public class OrderNotificationSettingsTest {

    private JsonElement savedTypes;

    @Before
    public void signIn() {
        OrderTestSupport.signIn();
        savedTypes = AppTestRunner.server().data.object("orders").get("notification_types").deepCopy();
        com.google.gson.JsonArray stored = AppTestRunner.server().data.memory("subscriptions");
        while (stored.size() > 0) stored.remove(0);
    }

    @After
    public void tearDown() {
        AppTestRunner.server().data.object("orders").add("notification_types", savedTypes);
        GlobalContext.INSTANCE.stopKoin();
    }

    private static boolean sent(String request) {
        return AppTestRunner.server().requests().stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void swipedOrderRowSubscribesThatOrderToItsNotifications() {
        ExpressOrderActivity landing = Robolectric.buildActivity(ExpressOrderActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Orders"))).setup().get();
        assertTrue(OrderTestSupport.until(() -> {
            LinearLayout rows = landing.findViewById(R.id.ordersContainer);
            return rows != null && rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.notifyAction) != null;
        }));
        LinearLayout row = (LinearLayout) ((LinearLayout) landing.findViewById(R.id.ordersContainer)).getChildAt(0);
        String orderId = ((android.widget.TextView) row.findViewById(R.id.orderId)).getText().toString();
        long now = SystemClock.uptimeMillis();
        row.findViewById(R.id.notifyAction).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));

        assertTrue(OrderTestSupport.until(() -> landing.getSupportFragmentManager().findFragmentByTag("AddNotificationDialogFragment") != null));
        Dialog dialog = ((DialogFragment) landing.getSupportFragmentManager().findFragmentByTag("AddNotificationDialogFragment")).getDialog();
        assertNotNull(dialog);
        assertEquals(3, ((LinearLayout) dialog.findViewById(R.id.notificationContainer)).getChildCount());
        dialog.findViewById(R.id.saveButton).performClick();

        assertTrue(OrderTestSupport.until(() -> landing.getString(R.string.notificationSaveSuccess).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sent("PUT /api/v1/notification/orders/statuses"));
        JsonObject stored = null;
        for (JsonElement s : AppTestRunner.server().data.memory("subscriptions")) {
            if (orderId.equals(s.getAsJsonObject().get("entity").getAsString())) stored = s.getAsJsonObject();
        }
        assertNotNull("no subscription stored for order " + orderId, stored);
        for (JsonElement option : stored.getAsJsonArray("notification_options")) {
            assertTrue(option.getAsJsonObject().get("is_subscribed").getAsBoolean());
        }
    }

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
        settings.findViewById(R.id.save_button).performClick();

        assertTrue(OrderTestSupport.until(settings::isFinishing));
        assertEquals(settings.getString(R.string.notification_settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("PUT /api/v1/notification/user/statuses"));
    }

    @Test
    public void optionsWithoutAnyChannelAskForConfirmationBeforeSaving() {
        for (JsonElement type : AppTestRunner.server().data.object("orders").getAsJsonArray("notification_types")) {
            type.getAsJsonObject().addProperty("is_subscribed", false);
        }
        ExpressOrderStatusNotificationSettingsActivity settings = openSettings();
        settings.findViewById(R.id.save_button).performClick();
        OrderTestSupport.settle();

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(sent("PUT /api/v1/notification/user/statuses"));
        assertFalse(settings.isFinishing());
    }
}
