package com.selveno.presentation.activity.landingpage;

import android.content.Intent;

import com.es.CEdev.activities.landingPages.LandingPageActivity;
import com.selveno.presentation.activity.ExpressOrderStatusNotificationSettingsActivity;

public class ExpressOrderActivity extends LandingPageActivity {

    public ExpressOrderActivity() {
        // The orders page shows the toolbar's notifications item, which opens the order-status
        // notification settings of all orders.
        showNotificationsItem = true;
    }

    @Override public void setupMenuListeners() {
        super.setupMenuListeners();
        notificationsMenuItem.setOnMenuItemClickListener(item -> {
            startActivity(new Intent(this, ExpressOrderStatusNotificationSettingsActivity.class));
            return true;
        });
    }

    /**
     * The label that names this page.
     */
    public String toString() {
        return "order status";
    }
}
