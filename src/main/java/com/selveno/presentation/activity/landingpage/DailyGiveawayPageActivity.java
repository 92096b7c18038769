/*
 * Landing page for the daily giveaway: createIntent builds a launch intent tagged with
 * LandingType.DAILY_GIVEAWAY, and start launches that intent, with toString giving the label
 * "daily_giveaway".
 */
package com.selveno.presentation.activity.landingpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.es.CEdev.activities.landingPages.LandingPageActivity;

import app.domain.LandingType;

public class DailyGiveawayPageActivity extends LandingPageActivity {

    public DailyGiveawayPageActivity() {
    }

    public static Intent createIntent(@NonNull Context packageContext) {
        Intent intent = new Intent(packageContext, DailyGiveawayPageActivity.class);
        Bundle bundle = new Bundle();
        // The landing type travels inside a nested Bundle stored under "bundleKey", not as a
        // top-level extra, so a reader must unwrap that bundle first.
        bundle.putSerializable("landingTypeKey", LandingType.DAILY_GIVEAWAY);
        // NEW_TASK lets start be called with a non-activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("bundleKey", bundle);
        return intent;
    }

    public static void start(@NonNull Context context) {
        context.startActivity(createIntent(context));
    }

    public String toString() {
        return "daily_giveaway";
    }
}
