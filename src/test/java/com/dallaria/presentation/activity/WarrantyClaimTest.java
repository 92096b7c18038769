package com.dallaria.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selveno.presentation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import testsupport.AppTestRunner;
import testsupport.Await;

/** Job 27: a partner warranty claim for replacement parts, from a claim's "Order parts". */
@RunWith(AppTestRunner.class)
public class WarrantyClaimTest {

    @Before
    public void signIn() throws Exception {
        WarrantyScreens.signIn();
    }

    @After
    public void restoreClaims() {
        AppTestRunner.server().data.reset("warranty");
    }

    @Test
    public void orderingPartsOpensTheClaimWithItsParts() {
        ClaimInformationActivity details = ClaimsDashboardTest.openClaimOf("PF80221544");
        details.findViewById(R.id.modify_button).performClick();
        Intent orders = shadowOf(details).getNextStartedActivity();
        ListOfOrdersActivity screen = Robolectric.buildActivity(ListOfOrdersActivity.class, orders).setup().get();
        assertTrue(Await.until(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent claim = shadowOf(screen).getNextStartedActivity();
        assertEquals(WarrantyClaimActivity.class.getName(), claim.getComponent().getClassName());
        WarrantyClaimActivity form = Robolectric.buildActivity(WarrantyClaimActivity.class, claim).setup().get();
        // the claim's failed part
        assertTrue(Await.until(() -> WarrantyScreens.withText(form.getWindow().getDecorView(), "IGN-41") != null));
    }
}
