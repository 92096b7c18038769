/*
 * Home landing page. Its static helpers all end in one launch intent, which tags the page with
 * LandingType.HOME in a nested bundle under "bundleKey" and clears the task. Its options menu
 * picks toolbar items from the user's sign-in state and adds settings.
 */
package com.selveno.presentation.activity.landingpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.es.CEdev.activities.landingPages.LandingPageActivity;

import app.domain.LandingType;

public class HomePageActivity extends LandingPageActivity {

    public HomePageActivity() {
    }

    public static Intent createIntent(@NonNull Context packageContext) {
        Intent intent = new Intent(packageContext, HomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        // NEW_TASK together with CLEAR_TASK clears the existing task before home starts, so home
        // becomes the only activity left in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("bundleKey", bundle);
        return intent;
    }

    public static void start(@NonNull Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * Opens home as the task's only screen.
     */
    public static void open(@NonNull Context context) {
        start(context);
    }

    /**
     * Same as start and open; all three end in createIntent and its task-clearing flags.
     */
    public static void launchHome(@NonNull Context context) {
        start(context);
    }

    /**
     * Home's toolbar: sign-in for a guest, account and region for a signed-in user, and the
     * branch lookup, inbox and settings for everyone.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The show flags are recomputed each time the menu is created, so a sign-in or sign-out is
        // reflected the next time the menu is built.
        boolean signedIn = userManager.isAnAuthenticatedUser();
        showLoginItem = !signedIn;
        showAccountItem = signedIn;
        showRegionItem = signedIn;
        showLocationItem = true;
        showNotificationsItem = true;
        boolean shown = super.onCreateOptionsMenu(menu);
        // Settings visibility is set after the superclass call, and the superclass's return value
        // is passed through unchanged.
        menu.findItem(com.selveno.presentation.R.id.menu_settings).setVisible(true);
        return shown;
    }

    public String toString() {
        return "home";
    }
}
