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

    /**
     * Same nested-bundle layout as the other landing intents, carrying LandingType.HOME.
     */
    public static Intent createIntent(@NonNull Context packageContext) {
        Intent intent = new Intent(packageContext, HomePageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        // CLEAR_TASK with NEW_TASK wipes the existing task, so home becomes the root and back
        // leaves the app.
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

    public static void launchHome(@NonNull Context context) {
        start(context);
    }

    public String toString() {
        return "home";
    }
}
