package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.selveno.presentation.activity.landingpage.CalculatorsPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;
import testsupport.Views;

/** The calculators landing lists the calculators and opens them. */
@RunWith(AppTestRunner.class)
public class CalculatorsLandingTest {

    @Test
    public void theLandingCardsOpenTheCalculators() {
        CalculatorsPageActivity landing = Robolectric.buildActivity(CalculatorsPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Calcs"))).setup().get();
        Views.click(Views.await(landing, "PT calculator"));
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertNotNull(next);
        ResolveInfo target = landing.getPackageManager().resolveActivity(next, 0);
        assertEquals(PtCalculatorActivity.class.getName(), target.activityInfo.name);

        Views.click(Views.await(landing, "Ductulator"));
        // getNextStartedActivity takes the intent off the queue, so after the second tap it
        // returns the Ductulator intent and not the PT calculator's intent again.
        next = shadowOf(landing).getNextStartedActivity();
        assertEquals(DuctulatorActivity.class.getName(), landing.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
