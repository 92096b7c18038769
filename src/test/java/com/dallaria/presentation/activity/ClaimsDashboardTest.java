/*
 * Robolectric tests of the partner claims dashboard, opened by a deep-link intent, and of the
 * claim details screen reached from one of its rows. Views are found by their text or by a
 * recursive search for the spinner that lists a given item, and every wait polls with Await.until.
 * openFilter reaches a private menu-item field by reflection to open the filter dialog. The
 * warranty data is reset after each test because cancelling removes a claim from it.
 */
package com.dallaria.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.dallaria.presentation.landingPages.RheemClaimsDashboardLandingPageActivity;
import com.selveno.presentation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;
import testsupport.Await;

/** The partner claims dashboard (LaunchEC://rheem_claims), a claim's details and cancelling it. */
@RunWith(AppTestRunner.class)
public class ClaimsDashboardTest {

    @Before
    public void signIn() throws Exception {
        WarrantyScreens.signIn();
    }

    @After
    public void restoreClaims() {
        // Cancelling changes the server's warranty data, so every test starts again from the
        // default claims.
        AppTestRunner.server().data.reset("warranty");
    }

    private static Activity dashboard() {
        // Built as a VIEW intent with the deep-link URI, the way the link itself would start the
        // dashboard.
        return Robolectric.buildActivity(RheemClaimsDashboardLandingPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://rheem_claims"))).setup().get();
    }

    /** The dashboard's row of a unit, opened: the claim details screen the row starts. */
    static ClaimInformationActivity openClaimOf(String serial) {
        Activity dashboard = dashboard();
        View decor = dashboard.getWindow().getDecorView();
        // withText returns null until the claims have loaded, so the row is looked up only after
        // this wait.
        assertTrue("dashboard row", Await.until(() -> WarrantyScreens.withText(decor, serial) != null));
        View row = WarrantyScreens.withText(decor, serial);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // Robolectric records the started intent without launching it, so the details screen is
        // built by hand from that intent.
        Intent details = WarrantyScreens.started(dashboard, ClaimInformationActivity.class);
        ClaimInformationActivity screen = Robolectric.buildActivity(ClaimInformationActivity.class, details).setup().get();
        // Waits until the details show the same serial, which proves they were loaded for the
        // tapped claim.
        assertTrue("details", Await.until(() -> WarrantyScreens.withText(screen.getWindow().getDecorView(), serial) != null));
        return screen;
    }

    /** Asks to cancel the claim and confirms (the dialog's "start over" button cancels). */
    private static void cancel(ClaimInformationActivity screen) {
        // Precondition: the buttons section is visible only for a claim that can still be
        // cancelled; a finished claim hides it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttons_section).getVisibility());
        screen.findViewById(R.id.remove_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The cast assumes the confirmation is a MaterialDialog; its negative action button is
        // clicked.
        DialogActionExtKt.getActionButton((MaterialDialog) dialog, WhichButton.NEGATIVE).performClick();
    }

    private static String summaries() {
        // The warranty data as JSON text, searched with plain substring checks.
        return AppTestRunner.server().data.json("warranty");
    }

    @Test
    public void cancellingAClaimRemovesIt() {
        ClaimInformationActivity screen = openClaimOf("PF80221544");
        cancel(screen);
        // back on the dashboard, without the claim
        WarrantyScreens.started(screen, RheemClaimsDashboardLandingPageActivity.class);
        // W-880102 must be the claim behind serial PF80221544 in the warranty data; its absence
        // from the JSON means the server dropped it.
        assertTrue(!summaries().contains("W-880102"));
    }

    @Test
    public void aFinishedClaimIsHeadedByItsReturnedPartAndOffersNoCancel() {
        ClaimInformationActivity screen = openClaimOf("AC24100731");
        // its failed part went back ("Returned"): the part status card says so
        assertTrue(Await.until(() -> WarrantyScreens.withText(screen.getWindow().getDecorView(), screen.getString(R.string.returned_part_one)) != null));
        assertEquals(View.GONE, screen.findViewById(R.id.buttons_section).getVisibility());
    }

    @Test
    public void theStatusFilterNarrowsTheClaims() throws Exception {
        Activity dashboard = dashboard();
        View decor = dashboard.getWindow().getDecorView();
        assertTrue(Await.until(() -> WarrantyScreens.withText(decor, "AC24100731") != null));
        // the toolbar's filter action opens the filter dialog
        AlertDialog dialog = openFilter(dashboard);
        Spinner status = spinnerWith(dialog.getWindow().getDecorView(), "Ready for return");
        // Selects the position whose item equals the status; if no item matches, the selection
        // stays where it was.
        for (int i = 0; i < status.getCount(); i++) if ("Ready for return".equals(status.getItemAtPosition(i))) status.setSelection(i);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Filtering on "Ready for return" is expected to drop AC24100731 and keep PF80221544.
        assertTrue(Await.until(() -> WarrantyScreens.withText(decor, "AC24100731") == null));
        assertTrue(WarrantyScreens.withText(decor, "PF80221544") != null);
    }

    @Test
    public void aFilterAppliedWhileAnEarlierLoadIsRunningIsTheOneShown() throws Exception {
        Activity dashboard = dashboard();
        View decor = dashboard.getWindow().getDecorView();
        assertTrue(Await.until(() -> WarrantyScreens.withText(decor, "AC24100731") != null));
        AlertDialog first = openFilter(dashboard);
        // Both dialog actions run inside this block, so the filtered load is sent while the
        // earlier unfiltered one is still pending; the checks after the block catch a late
        // unfiltered answer replacing the filtered list.
        synchronized (AppTestRunner.server().data) {
            // "Clear" reloads the claims; that load is still on the server when the status filter is applied
            int summaries = summaryRequests();
            first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Waits until the server has seen the Clear reload, so the order of the two loads is
            // fixed.
            assertTrue(Await.until(() -> summaryRequests() > summaries));
            AlertDialog second = openFilter(dashboard);
            Spinner status = spinnerWith(second.getWindow().getDecorView(), "Ready for return");
            for (int i = 0; i < status.getCount(); i++) if ("Ready for return".equals(status.getItemAtPosition(i))) status.setSelection(i);
            second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertTrue(Await.until(() -> WarrantyScreens.withText(decor, "AC24100731") == null));
        assertTrue(WarrantyScreens.withText(decor, "PF80221544") != null);
    }

    @Test
    public void theBranchFilterListsTheNearestBranchFirst() throws Exception {
        Activity dashboard = dashboard();
        assertTrue(Await.until(() -> WarrantyScreens.withText(dashboard.getWindow().getDecorView(), "AC24100731") != null));
        AlertDialog dialog = openFilter(dashboard);
        // The branch spinner fills in after the dialog opens, so the test waits for branch "101"
        // to be listed.
        assertTrue(Await.until(() -> spinnerWith(dialog.getWindow().getDecorView(), "101") != null));
        Spinner branches = spinnerWith(dialog.getWindow().getDecorView(), "101");
        // the branches come nearest first from the stored coordinates (here the default,
        // 35.9703, -78.87539): Garland East (103) is the nearest of the stand-in's branches
        assertEquals("103", branches.getItemAtPosition(1));
    }

    /** The toolbar's filter action, its dialog shown with the claim statuses. */
    private static AlertDialog openFilter(Activity dashboard) throws Exception {
        // The field is looked up on BaseActivity2, the class that declares it, because
        // getDeclaredField does not search superclasses.
        Field field = app.base.BaseActivity2.class.getDeclaredField("filterMenuItem");
        field.setAccessible(true);
        MenuItem filter = (MenuItem) field.get(dashboard);
        // Clears earlier dialogs, so the dialog read below is the one the filter action opens.
        ShadowDialog.reset();
        // Calls the public no-argument method named invoke on the object's runtime class, which
        // the declared MenuItem type does not expose.
        filter.getClass().getMethod("invoke").invoke(filter);
        assertTrue(Await.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is returned only once its status spinner lists "Ready for return".
        assertTrue(Await.until(() -> spinnerWith(dialog.getWindow().getDecorView(), "Ready for return") != null));
        return dialog;
    }

    private static int summaryRequests() {
        // Counts by splitting the list's text on the path: the list's text ends with "]", so n
        // requests give n + 1 pieces; for example, one request gives 2. Only differences of this
        // number are used.
        return String.valueOf(AppTestRunner.server().requests()).split("/claim/summaries").length;
    }

    private static Spinner spinnerWith(View root, String item) {
        // Depth-first search that returns the first spinner with an item equal to the given
        // string; items must compare equal to a String for a match.
        if (root instanceof Spinner) {
            Spinner spinner = (Spinner) root;
            for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) return spinner;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Spinner found = spinnerWith(((ViewGroup) root).getChildAt(i), item);
                if (found != null) return found;
            }
        }
        return null;
    }
}
