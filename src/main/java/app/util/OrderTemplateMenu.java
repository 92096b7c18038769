/*
 * Makes the given menu item visible and logs, at verbose level through a new Logger, which
 * AppConfig environment it was shown for.
 */
package app.util;

import android.content.Context;
import android.view.MenuItem;

import logging.Logger;
import app.config.AppConfig;

public class OrderTemplateMenu {

    private static final String TAG = "y0";

    public static void showOrderTemplateMenu(Context context, MenuItem item) {

        Logger orderTemplateMenuLogger = new Logger(context);
        String logMessage = "Order Template is made visible for " + AppConfig.environment;
        orderTemplateMenuLogger.log(TAG, 'v', logMessage);
        item.setVisible(true);
    }
}
