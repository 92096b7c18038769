/*
 * Walks from a claim's details screen through the order list to the warranty claim form, building
 * each screen from the intent the one before it started. One test picks a failure date and
 * submits, then waits for the credit memo request and for an extra claim item in the server data.
 * Another enters a labor value too long for a number and expects the labor message and a cleared
 * field. The last starts the order list for an item the sales order lacks and expects a failure
 * dialog that closes the screen. The After method resets the warranty data that the submit
 * changes.
 */
package com.dallaria.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.es.CEdev.customViews.InputText;
import com.selveno.presentation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTestRunner;
import testsupport.Await;

/** A partner warranty claim for replacement parts, from a claim's "Order parts". */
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
    public void orderingPartsForAClaimPreparesItsCreditMemo() {
        ClaimInformationActivity details = ClaimsDashboardTest.openClaimOf("PF80221544");
        // The modify button on the details screen opens the order list.
        details.findViewById(R.id.modify_button).performClick();
        Intent orders = WarrantyScreens.started(details, ListOfOrdersActivity.class);
        ListOfOrdersActivity screen = Robolectric.buildActivity(ListOfOrdersActivity.class, orders).setup().get();
        // The order list starts the claim form on its own, with no tap in between, so its intent
        // is simply awaited.
        Intent claim = WarrantyScreens.started(screen, WarrantyClaimActivity.class);
        WarrantyClaimActivity form = Robolectric.buildActivity(WarrantyClaimActivity.class, claim).setup().get();
        // the claim's failed part
        assertTrue(Await.until(() -> WarrantyScreens.withText(form.getWindow().getDecorView(), "IGN-41") != null));

        // the failure date (the picker opens on today), then validated and submitted from the
        // dialog: the credit memo for the replaced part is prepared, a new claim item
        int claimItems = claimItems();
        // The item count is taken just before, and the dialog record is cleared so that the next
        // latest dialog is the date picker.
        ShadowDialog.reset();
        // Several views may share title_label; clickable picks the one with a click listener,
        // which opens the picker.
        clickable(form.getWindow().getDecorView(), R.id.title_label).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the chosen date reach the form before the submit validates
        // it.
        ShadowLooper.idleMainLooper();
        // Cleared again so the wait below is satisfied only by the dialog the submit raises.
        ShadowDialog.reset();
        form.findViewById(R.id.buttonsFormButtonOne).performClick();
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        // The requests are joined into one string, so a substring check finds the prepare endpoint
        // among all the calls made.
        assertTrue(Await.until(() -> String.valueOf(AppTestRunner.server().requests()).contains("/api/warranty/credit_memo/prepare")));
        // Each new item adds one split part, so the wait ends once the server data has gained a
        // claim item.
        assertTrue(Await.until(() -> claimItems() > claimItems));
    }

    @Test
    public void laborTooLongForANumberIsRefusedLikeAnyLaborOverTheMaximum() {
        ClaimInformationActivity details = ClaimsDashboardTest.openClaimOf("PF80221544");
        details.findViewById(R.id.modify_button).performClick();
        Intent orders = WarrantyScreens.started(details, ListOfOrdersActivity.class);
        ListOfOrdersActivity screen = Robolectric.buildActivity(ListOfOrdersActivity.class, orders).setup().get();
        Intent claim = WarrantyScreens.started(screen, WarrantyClaimActivity.class);
        WarrantyClaimActivity form = Robolectric.buildActivity(WarrantyClaimActivity.class, claim).setup().get();
        assertTrue(Await.until(() -> WarrantyScreens.withText(form.getWindow().getDecorView(), "IGN-41") != null));

        // the claim's labor, typed with more digits than a number holds: the labor message, the field emptied
        InputText labor = form.findViewById(R.id.advisor_field);
        // Cleared so that the dialog waited for is the one the labor value raises.
        ShadowDialog.reset();
        // Eleven digits is more than a Java int can hold, since its largest value is 2147483647.
        labor.input.setText("99999999999");
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(WarrantyScreens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                form.getString(R.string.warranty_select_parts_labor_validation)) != null);
        // The field is emptied once the message shows, so the refused value is not kept.
        assertEquals("", labor.input.getText().toString());
    }

    @Test
    public void aClaimItemTheSalesOrderDoesNotHoldIsNotReordered() {
        ShadowDialog.reset();
        // The order list is started directly with explicit arguments rather than from a claim, so
        // the server is asked about an item its sales order does not hold.
        ListOfOrdersActivity screen = Robolectric.buildActivity(ListOfOrdersActivity.class, ListOfOrdersActivity.Companion.createIntentWithArguments(
                RuntimeEnvironment.getApplication(), "102", "450013", "5120003", "PF80221544", "W-000000", "IGN-41", "IGN-04", "Price")).setup().get();
        // the failure is shown, and closing it leaves the screen
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        MaterialDialog failure = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(WarrantyScreens.withText(failure.getWindow().getDecorView(), "Unable to update claim at this time. Please try again later.") != null);
        DialogActionExtKt.getActionButton(failure, WhichButton.POSITIVE).performClick();
        // The screen is finishing as soon as the failure's button is pressed, with no wait.
        assertTrue(screen.isFinishing());
    }

    /** The view with this id that reacts to clicks (depth first), or null. */
    private static View clickable(View root, int id) {
        // Matches only a view that both carries the id and has a click listener, so a
        // non-clickable view with the same id is passed over.
        if (root.getId() == id && root.hasOnClickListeners()) return root;
        if (!(root instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static int claimItems() {
        // Splitting on the item_guid key turns n occurrences into n + 1 parts, for example 3 items
        // into 4. The value is one more than the count, which is enough for the before and after
        // comparison.
        return AppTestRunner.server().data.json("warranty").split("\"item_guid\"").length;
    }
}
