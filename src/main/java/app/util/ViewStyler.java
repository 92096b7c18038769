package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.data.BaseViewModel;
import app.data.UserSession;
import koin.locator.ServiceLocator;
import app.navigation2.NavigationIntents;
import resources.StringRes;

/**
 * Utility class for styling views and applying custom configurations.
 */
public class ViewStyler {

    /**
     * Configures the action button based on whether the activity is the daily giveaway page.
     */
    public static void configureActionButton(Activity activity, Context context, Typeface typeface, Button actionButton, boolean isPrimaryAction) {
        // The button is configured only off the daily giveaway page; on that page it is hidden.
        boolean isDailyGiveawayPage = ServiceLocator.get(NavigationIntents.class).isDailyGiveawayPage(activity);

        if (!isDailyGiveawayPage) {
            // Configure button with typeface and text
            actionButton.setTypeface(typeface);
            View.OnClickListener actionListener;
            int textResId;

            // A non-primary action goes home and a primary one shares, each with its own label.
            if (!isPrimaryAction) {
                textResId = StringRes.BUTTON_TEXT_DEFAULT;
                actionListener = CardActions.createHomeClickListener(context);
            } else {
                textResId = StringRes.BUTTON_TEXT_OTHER;
                actionListener = CardActions.createShareListener(context);
            }

            actionButton.setText(context.getResources().getString(textResId));
            actionButton.setOnClickListener(actionListener);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sets count texts for the provided TextViews using the typeface from FontLoader.
     */
    public static void setCountTexts(Context context, TextView boltText, TextView countText1, TextView countText2, TextView countText3, int count1, int count2, int count3) {
        // One typeface is loaded and reused for all four views; boltText gets the typeface but no
        // text.
        Typeface typeface = FontLoader.load(context);

        boltText.setTypeface(typeface);
        countText1.setTypeface(typeface);
        countText2.setTypeface(typeface);
        countText3.setTypeface(typeface);

        countText1.setText(String.valueOf(count1));
        countText2.setText(String.valueOf(count2));
        countText3.setText(String.valueOf(count3));
    }

    /**
     * Shows a welcome message based on biometric authentication settings.
     */
    public static void showWelcomeText(Context context, TextView welcomeText) {
        UserSession userSession = ServiceLocator.get(BaseViewModel.class);

        // The greeting is shown only with biometrics enabled and is formatted with the session's
        // time zone string; otherwise the view is removed from layout.
        if (userSession.isBiometricEnabled()) {
            String timeZone = userSession.getTimeZone();
            String welcomeMessage = context.getResources().getString(StringRes.GREETING_FORMAT, timeZone);
            welcomeText.setText(welcomeMessage);
        } else {
            welcomeText.setVisibility(View.GONE);
        }
    }
}
