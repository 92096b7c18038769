package com.dallaria.presentation.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.selveno.presentation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** The next screen of this class that the activity started (others started before it are skipped). */
    static Intent started(Activity activity, Class<?> screen) {
        Intent[] found = new Intent[1];
        assertTrue(screen.getSimpleName(), Await.until(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void orderingPartsOpensTheClaimWithItsParts() {
        ClaimInformationActivity details = ClaimsDashboardTest.openClaimOf("PF80221544");
        details.findViewById(R.id.modify_button).performClick();
        Intent orders = started(details, ListOfOrdersActivity.class);
        ListOfOrdersActivity screen = Robolectric.buildActivity(ListOfOrdersActivity.class, orders).setup().get();
        Intent claim = started(screen, WarrantyClaimActivity.class);
        WarrantyClaimActivity form = Robolectric.buildActivity(WarrantyClaimActivity.class, claim).setup().get();
        // the claim's failed part
        assertTrue(Await.until(() -> WarrantyScreens.withText(form.getWindow().getDecorView(), "IGN-41") != null));

        // validated, then submitted from the dialog: the replacement sales order is created
        int claimItems = claimItems();
        ShadowDialog.reset();
        form.findViewById(R.id.buttonsFormButtonOne).performClick();
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(Await.until(() -> String.valueOf(AppTestRunner.server().requests()).contains("/api/warranty/sales_order/create")));
        assertTrue(Await.until(() -> claimItems() > claimItems));
    }

    private static int claimItems() {
        return AppTestRunner.server().data.json("warranty").split("\"item_guid\"").length;
    }
}
