/*
 * Exercises giveaway registration, the prize-by-day list and bonus entries, each reached through a
 * LaunchEC deep link. open waits until the role spinner holds more than one entry before
 * returning. registrations counts every recorded PUT to /userinfo, so callers compare counts taken
 * before and after a submit rather than reading absolute values. refused uses that comparison to
 * prove a submit sent nothing, and returns whichever dialog answered. Results are confirmed
 * against the server's stored JSON, not just the screen.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.SingleChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.es.CEdev.customViews.InputText;
import com.selveno.presentation.R;

import com.selveno.presentation.activity.landingpage.DailyGiveawayPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;
import testsupport.Await;
import testsupport.Views;

/** Registering for the giveaway from its registration card link, and its prizes by day. */
@RunWith(AppTestRunner.class)
public class DailyGiveawayTest {

    /**
     * The registration deep link alone opens the form; the spinner's count is the sign that the
     * job roles arrived.
     */
    private DailyGiveawayActivity open() {
        DailyGiveawayActivity activity = Robolectric.buildActivity(DailyGiveawayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://GiveawayRegistration"))).setup().get();
        assertTrue("the job roles were not loaded", Await.until(() -> activity.findViewById(R.id.roleSpinner) != null
                && ((Spinner) activity.findViewById(R.id.roleSpinner)).getCount() > 1));
        return activity;
    }

    /**
     * The text goes into the InputText's inner input view, which is where the form reads it.
     */
    private static void type(DailyGiveawayActivity activity, int field, String text) {
        ((InputText) activity.findViewById(field)).input.setText(text);
    }

    private static long registrations() {
        // Counts every recorded PUT whose path contains /userinfo across the whole server log,
        // including other tests' requests.
        return AppTestRunner.server().requests().stream().filter(r -> r.startsWith("PUT ") && r.contains("/userinfo")).count();
    }

    /** Submits and returns the dialog that answered, checking nothing was sent. */
    private static Dialog refused(DailyGiveawayActivity activity) {
        // Snapshots the count so that only a new request made by this submit would change it.
        long before = registrations();
        activity.findViewById(R.id.submitButton).performClick();
        // settle lets any posted work run, so a request that was going to be sent would be counted
        // before the comparison.
        Await.settle();
        assertEquals(before, registrations());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the presence of a dialog is checked here; callers check its message themselves.
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void aSignedInUserRegisters() {
        OrderTestSupport.signIn();
        DailyGiveawayActivity activity = open();
        type(activity, R.id.firstNameInput, "Pat");
        type(activity, R.id.lastNameInput, "Rivera");
        type(activity, R.id.emailInput, "pat.rivera@example.com");
        type(activity, R.id.phoneInput, "2145550147");
        ((Spinner) activity.findViewById(R.id.roleSpinner)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.termsCheckBox)).setChecked(true);
        // With the baseline taken, the wait below succeeds only on exactly one more registration.
        long before = registrations();
        activity.findViewById(R.id.submitButton).performClick();
        assertTrue(Await.until(() -> registrations() == before + 1));
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() != null
                && Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.registeredMessage)) != null));
        // The e-mail appearing in the stored account shows that the PUT carried the typed fields.
        assertTrue(AppTestRunner.server().data.json("account").contains("pat.rivera@example.com"));
    }

    @Test
    public void eachRequiredFieldIsAskedForBeforeSending() {
        DailyGiveawayActivity activity = open();
        // With every field empty, the first message is the first name's, so fields are checked in
        // form order.
        Dialog first = refused(activity);
        assertNotNull(Views.withText(first.getWindow().getDecorView(), activity.getString(R.string.firstNameRequired)));
        first.dismiss();
        type(activity, R.id.firstNameInput, "Pat");
        type(activity, R.id.lastNameInput, "Rivera");
        type(activity, R.id.emailInput, "pat.rivera@example.com");
        type(activity, R.id.phoneInput, "2145550147");
        // The text fields are now filled but the spinner is still on position 0, so the role
        // message comes next.
        Dialog role = refused(activity);
        assertNotNull(Views.withText(role.getWindow().getDecorView(), activity.getString(R.string.roleRequired)));
        role.dismiss();
        ((Spinner) activity.findViewById(R.id.roleSpinner)).setSelection(1);
        // Only the terms box is left unchecked, which gives the terms message.
        Dialog terms = refused(activity);
        assertNotNull(Views.withText(terms.getWindow().getDecorView(), activity.getString(R.string.termsRequired)));
        // the rules dialog is titled as the others are, and its button closes it
        assertEquals(activity.getString(R.string.errorTitle), ((TextView) terms.findViewById(R.id.md_text_title)).getText().toString());
        // md_button_positive is the material-dialogs positive button; clicking it dismisses the
        // dialog.
        terms.findViewById(R.id.md_button_positive).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void thePrizeOfTheChosenDayIsShown() {
        DailyGiveawayActivity activity = Robolectric.buildActivity(DailyGiveawayActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://dg_prizes"))).setup().get();
        // today's prize first
        assertNotNull(Views.await(activity, "Digital Manifold"));
        // Tapping the date opens a single-choice list of days.
        activity.findViewById(R.id.dateContainer).performClick();
        SingleChoiceDialogAdapter days = (SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals(3, days.getItemCount());
        // itemClicked$core is the Kotlin internal method as Java sees it; index 2 picks the third
        // day.
        days.itemClicked$core(2);
        assertNotNull(Views.await(activity, "Refrigerant Scale"));
    }

    @Test
    public void aFeatureCardTapCountsItsBonusEntry() {
        OrderTestSupport.signIn();
        DailyGiveawayPageActivity page = Robolectric.buildActivity(DailyGiveawayPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://Giveaway"))).setup().get();
        // The card is shown again on each poll, because it can only appear once its data has
        // arrived.
        assertTrue("no feature card", Await.until(() -> {
            OrderTestSupport.showCard(page, "dg_feature_card");
            return Views.withText(Views.layout(page), "Scan a product barcode") != null;
        }));
        // Tapping the card is what sends the feature's bonus code awaited below.
        Views.click(Views.withText(Views.layout(page), "Scan a product barcode"));
        // the feature's bonus code reached the giveaway and counted for this player
        assertTrue(Await.until(() -> AppTestRunner.server().data.json("giveaway").contains("\"codes_used\":[\"F\"]")));
    }
}
