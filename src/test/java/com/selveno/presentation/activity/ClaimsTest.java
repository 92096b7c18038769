package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallaria.presentation.activity.WarrantyScreens;
import com.selveno.presentation.coreFragments.ClaimsTabFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.presentation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.navigation2.NavigationIntents;
import app.services.ClaimsPresenter;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;
import testsupport.Views;

/** The legacy warranty claims, behind the ServiceBench link made in the claim settings. */
@RunWith(AppTestRunner.class)
public class ClaimsTest {

    @Before
    public void signIn() throws Exception {
        // Spinners report a selection when laid out, as on a device (the claim form relies on it)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        WarrantyScreens.signIn();
    }

    @After
    public void restore() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppTestRunner.server().data.reset("claims");
    }

    /** A claims screen as the claims landing's cards open it (createClaimsIntent + currentFragment). */
    private static ClaimsFragmentActivity open(String fragment) {
        return screen(fragment).get();
    }

    /** That screen with its controller, for a test that leaves it. */
    private static org.robolectric.android.controller.ActivityController<ClaimsFragmentActivity> screen(String fragment) {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createClaimsIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("currentFragment", fragment);
        return Robolectric.buildActivity(ClaimsFragmentActivity.class, intent).setup();
    }

    private static void type(ClaimsFragmentActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Links the ServiceBench account on the claim settings screen (the claimsettings card). */
    static ClaimsFragmentActivity linkServiceBench(String password) {
        ClaimsFragmentActivity settings = open("claimsSetting");
        type(settings, R.id.usernameInput, "pat.rivera");
        type(settings, R.id.accountInput, "SB-1001");
        type(settings, R.id.passwordInput, password);
        type(settings, R.id.dealerCodeInput, "D4410");
        Await.until(() -> settings.findViewById(R.id.submitButton).isEnabled());
        settings.findViewById(R.id.submitButton).performClick();
        return settings;
    }

    @Test
    public void linkingServiceBenchOpensTheClaims() {
        ClaimsPresenter claims = ServiceLocator.get(ClaimsPresenter.class);
        assertTrue(claims.canAccessClaims());
        assertFalse(claims.hasBenchToken());

        ClaimsFragmentActivity settings = linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(claims::hasBenchToken));
        assertEquals(settings.getString(R.string.disconnect), ((TextView) settings.findViewById(R.id.submitButton)).getText().toString());
        // the notice over the locked fields says the account is linked
        assertEquals(settings.getString(R.string.claims_settings_linked_notice), ((TextView) settings.findViewById(R.id.linkedAccountNotice)).getText().toString());

        // unlinking forgets the token
        settings.findViewById(R.id.submitButton).performClick();
        assertFalse(claims.hasBenchToken());
    }

    @Test
    public void aWrongServiceBenchPasswordLinksNothing() {
        ClaimsPresenter claims = ServiceLocator.get(ClaimsPresenter.class);
        ClaimsFragmentActivity settings = linkServiceBench("not-the-password");
        View banner = settings.findViewById(R.id.statusBanner);
        assertTrue(Await.until(() -> banner.getVisibility() == View.VISIBLE));
        assertEquals(settings.getString(R.string.credentialsInvalid), ((TextView) settings.findViewById(R.id.bannerText)).getText().toString());
        assertFalse(claims.hasBenchToken());
    }

    /** A claim another contractor hands over: the transfer code ClaimsPresenter gets for it. */
    private static String transferCodeOf(String claimId) {
        ClaimsPresenter claims = ServiceLocator.get(ClaimsPresenter.class);
        String[] code = new String[1];
        claims.transferClaimResult.subscribe(c -> code[0] = (String) c);
        claims.transferClaimRemotely(claimId);
        assertTrue(Await.until(() -> code[0] != null));
        return code[0];
    }

    /** The link a transfer e-mail carries opens the import screen with its code filled in. */
    private static ClaimsFragmentActivity importFromLink(String code) {
        ClaimsFragmentActivity screen = Robolectric.buildActivity(ClaimsFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://TransferCode?code=" + code))).setup().get();
        assertEquals(code, ((TextView) screen.findViewById(R.id.claim_number_field)).getText().toString());
        Await.until(() -> screen.findViewById(R.id.claim_search_button).isEnabled());
        screen.findViewById(R.id.claim_search_button).performClick();
        return screen;
    }

    @Test
    public void aTransferCodeImportsTheClaimOnce() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        String code = transferCodeOf("6102");

        ClaimsFragmentActivity imported = importFromLink(code);
        assertTrue(Await.until(() -> imported.getSupportFragmentManager().findFragmentByTag(ClaimsTabFragment.TAG) != null));

        // the code is spent
        ClaimsFragmentActivity again = importFromLink(code);
        View banner = again.findViewById(R.id.enhanced_warranty_banner_layout);
        TextView text = again.findViewById(R.id.enhanced_warranty_banner_text);
        assertTrue(Await.until(() -> text.getText().toString().equals(again.getString(R.string.warranty_claim_not_found))));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void anImportScreenLeftAfterItsClaimOpenedIsNotToldOfLaterImports() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        String code = transferCodeOf("6102");

        org.robolectric.android.controller.ActivityController<ClaimsFragmentActivity> first = Robolectric.buildActivity(ClaimsFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("LaunchEC://TransferCode?code=" + code))).setup();
        Await.until(() -> first.get().findViewById(R.id.claim_search_button).isEnabled());
        first.get().findViewById(R.id.claim_search_button).performClick();
        assertTrue(Await.until(() -> first.get().getSupportFragmentManager().findFragmentByTag(ClaimsTabFragment.TAG) != null));
        // the user leaves the imported claim's screen
        first.get().finish();
        first.pause().stop().destroy();

        // a later import of the spent code is answered on its own screen only
        ClaimsFragmentActivity again = importFromLink(code);
        TextView text = again.findViewById(R.id.enhanced_warranty_banner_text);
        assertTrue(Await.until(() -> text.getText().toString().equals(again.getString(R.string.warranty_claim_not_found))));
    }

    /** The form field whose input shows this hint. */
    private static EditText field(View root, String hint) {
        if (root instanceof EditText && hint.contentEquals(((EditText) root).getHint() == null ? "" : ((EditText) root).getHint())) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = field(((ViewGroup) root).getChildAt(i), hint);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the claims database holds a draft for the unit (read off the main thread, as Room asks). */
    private static boolean hasDraft(String serial) {
        try {
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
                for (Claim claim : ServiceLocator.get(ClaimsPresenter.class).getSavedClaims()) {
                    if (claim.unitDetails != null && serial.equals(claim.unitDetails.serialNumber)) return true;
                }
                return false;
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aNewClaimIsKeptAsADraftAndRefusedUntilComplete() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));

        ClaimsFragmentActivity form = open("claimsTabForms");
        assertTrue(Await.until(() -> field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)) != null));
        field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)).setText("AC24100731");
        assertTrue(Await.until(() -> hasDraft("AC24100731")));

        // submitting the incomplete claim (a finger on Submit, on screen under the form's pages):
        // the server's field errors are shown, nothing is filed
        Views.layout(form);
        Views.touch(form.findViewById(R.id.submitButton), 50);
        TextView message = form.findViewById(R.id.messageText);
        assertTrue(Await.until(() -> message.getText().toString().contains("Model number is required")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.messagePanel).getVisibility());

        // the claims list (the viewclaim card) groups the draft and the account's filed claims by
        // status: local (the draft), approved (WC-240115), under review (WC-240131), each under its header
        ClaimsFragmentActivity claims = claimsList(true);
        RecyclerView rows = claims.findViewById(R.id.claims_list);
        boolean six = Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6);
        assertTrue("rows: " + (rows.getAdapter() == null ? "no adapter" : rows.getAdapter().getItemCount() + " " + Screens.texts(rows)), six);

        // the draft's row (titled by its serial) slides aside under a finger, showing Delete, which
        // removes the draft and its emptied status header
        View draft = rows.findContainingItemView(Views.await(claims, "AC24100731"));
        swipeLeft(draft);
        assertEquals(-draft.findViewById(R.id.undo_button).getWidth(), draft.findViewById(R.id.main_view).getTranslationX(), 1f);
        Views.touch(draft.findViewById(R.id.undo_button), 50);
        assertTrue(Await.until(() -> rows.getAdapter().getItemCount() == 4 && !hasDraft("AC24100731")));
    }

    @Test
    public void aDeletedDraftDoesNotComeBackWhenTheListIsSearched() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        ClaimsFragmentActivity form = open("claimsTabForms");
        assertTrue(Await.until(() -> field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)) != null));
        field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)).setText("AC24100731");
        assertTrue(Await.until(() -> hasDraft("AC24100731")));

        ClaimsFragmentActivity claims = claimsList(true);
        RecyclerView rows = claims.findViewById(R.id.claims_list);
        View draft = rows.findContainingItemView(Views.await(claims, "AC24100731"));
        swipeLeft(draft);
        Views.touch(draft.findViewById(R.id.undo_button), 50);
        assertTrue(Await.until(() -> rows.getAdapter().getItemCount() == 4));

        // a search for the deleted draft's serial finds nothing, and clearing it shows the filed claims only
        type(claims, R.id.search_view, "AC2410");
        assertTrue(Await.until(() -> rows.getAdapter().getItemCount() == 0));
        type(claims, R.id.search_view, "");
        assertTrue(Await.until(() -> rows.getAdapter().getItemCount() == 4));
    }

    @Test
    public void aDraftReopensWithThePartQuantityPicked() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        ClaimsFragmentActivity form = open("claimsTabForms");
        assertTrue(Await.until(() -> field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)) != null));
        field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)).setText("AC24100731");
        assertTrue(Await.until(() -> hasDraft("AC24100731")));

        // on the Parts tab: quantity 3, then the replacement part (the draft is kept as it is typed)
        Views.touch(Views.await(form, "Parts"), 50);
        ((android.widget.Spinner) form.findViewById(R.id.quantity_spinner)).setSelection(2);
        Views.layout(form);
        field(form.getWindow().getDecorView(), "Replacement part number").setText("C455R");

        // the draft, opened again from the claims list, shows quantity 3
        ClaimsFragmentActivity claims = claimsList(true);
        RecyclerView rows = claims.findViewById(R.id.claims_list);
        Views.touch(rows.findContainingItemView(Views.await(claims, "AC24100731")), 50);
        assertTrue(Await.until(() -> claims.getSupportFragmentManager().findFragmentByTag(ClaimsTabFragment.TAG) != null));
        assertTrue(Await.until(() -> { android.widget.Spinner quantity = Views.layout(claims).findViewById(R.id.quantity_spinner);
            return quantity != null && "3".equals(String.valueOf(quantity.getSelectedItem())); }));
    }

    @Test
    public void aClaimFormLeftEarlierIsNotToldOfTheNextFormsDefectCodes() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        org.robolectric.android.controller.ActivityController<ClaimsFragmentActivity> first = screen("claimsTabForms");
        assertTrue(Await.until(() -> field(first.get().getWindow().getDecorView(), first.get().getString(R.string.serialNumberLabel)) != null));
        // the user leaves that form
        first.get().finish();
        first.pause().stop().destroy();

        // a new claim's replacement part, for which the manufacturer lists no defect codes
        ClaimsFragmentActivity form = open("claimsTabForms");
        assertTrue(Await.until(() -> field(form.getWindow().getDecorView(), "Replacement part number") != null));
        field(form.getWindow().getDecorView(), "Replacement part number").setText("C455R");
        Views.touch(Views.await(form, "Repair"), 50);
        assertTrue(Await.until(() -> String.valueOf(AppTestRunner.server().requests()).contains("item_mpn=C455R")));
        assertTrue(Await.until(() -> Views.withText(Views.layout(form), form.getString(R.string.no_defect_codes)) != null));
    }

    /** On the form's Parts tab: the failed part typed, then the replacement part's field (the failed part's supersedes are looked up). */
    private static void failedPart(ClaimsFragmentActivity form, String mpn) {
        Views.touch(Views.await(form, "Parts"), 50);
        EditText failed = field(Views.layout(form), form.getString(R.string.failed_part_number_hint));
        failed.requestFocus();
        failed.setText(mpn);
        field(Views.layout(form), form.getString(R.string.replacement_part_number)).requestFocus();
    }

    @Test
    public void aClaimFormLeftEarlierIsNotToldOfTheNextFormsSupersedes() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        org.robolectric.android.controller.ActivityController<ClaimsFragmentActivity> first = screen("claimsTabForms");
        assertTrue(Await.until(() -> field(first.get().getWindow().getDecorView(), first.get().getString(R.string.serialNumberLabel)) != null));
        failedPart(first.get(), "CAP-40-5");
        assertTrue(Views.await(first.get(), "CAP-45-5") != null);
        // the user leaves that form
        first.get().finish();
        first.pause().stop().destroy();

        // the next claim's failed part offers its replacement
        ClaimsFragmentActivity form = open("claimsTabForms");
        assertTrue(Await.until(() -> field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)) != null));
        int asked = AppTestRunner.server().requests().size();
        failedPart(form, "CAP-40-5");
        assertTrue(Await.until(() -> AppTestRunner.server().requests().subList(asked, AppTestRunner.server().requests().size()).toString().contains("CAP-40-5/supersedes_history")));
        assertTrue(Views.await(form, "CAP-45-5") != null);
    }

    @Test
    public void aSecondPartIsNotOfferedTheFirstPartsReplacement() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        ClaimsFragmentActivity form = open("claimsTabForms");
        assertTrue(Await.until(() -> field(form.getWindow().getDecorView(), form.getString(R.string.serialNumberLabel)) != null));
        failedPart(form, "CAP-40-5");
        assertTrue(Views.await(form, "CAP-45-5") != null);

        // a second part, which nothing supersedes: once its lookup is answered it offers no replacement
        form.findViewById(R.id.add_part_button).performClick();
        EditText second = field(Views.layout(form), form.getString(R.string.failed_part_number_next_hint));
        int asked = AppTestRunner.server().requests().size();
        second.requestFocus();
        second.setText("IGN-41");
        field(Views.layout(form), form.getString(R.string.replacement_part_number)).requestFocus();
        assertTrue(Await.until(() -> AppTestRunner.server().requests().subList(asked, AppTestRunner.server().requests().size()).toString().contains("IGN-41/supersedes_history")));
        Await.settle();
        View row = second;
        while (row.findViewById(R.id.replacement_mpn_field) == null) row = (View) row.getParent();
        Views.layout(form);
        assertEquals(null, Views.withText(row, "CAP-45-5"));
    }

    /** The claims list as the viewclaim card opens it, once the account's claims are in (the card asks first). */
    private static ClaimsFragmentActivity claimsList(boolean withDrafts) {
        Intent list = ServiceLocator.get(NavigationIntents.class).createClaimsIntent(RuntimeEnvironment.getApplication());
        list.putExtra("currentFragment", "claimsViewClaims");
        list.putExtra("results_remotelly", true);
        list.putExtra("results_locally", withDrafts);
        ClaimsPresenter presenter = ServiceLocator.get(ClaimsPresenter.class);
        presenter.requestUserClaims(java.util.Collections.singletonList("carrier"));
        assertTrue(Await.until(presenter.userClaimsResult::hasValue));
        return Robolectric.buildActivity(ClaimsFragmentActivity.class, list).setup().get();
    }

    /** A finger drawn right to left across the row, then lifted; the row's slide is let finish. */
    private static void swipeLeft(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f, from = at[0] + row.getWidth() * 0.9f, to = at[0] + row.getWidth() * 0.1f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(now, now + 16 * i, action, from + (to - from) * Math.min(i, 10) / 10, y, 0);
            row.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aFiledClaimRowShowsItsServiceDateAndOpensTheClaim() {
        linkServiceBench("bench-pass-2026");
        assertTrue(Await.until(ServiceLocator.get(ClaimsPresenter.class)::hasBenchToken));
        ClaimsFragmentActivity claims = claimsList(false);
        RecyclerView rows = claims.findViewById(R.id.claims_list);
        View row = rows.findContainingItemView(Views.await(claims, "WC-240115"));

        // WC-240115's service was completed 24 days ago (the stand-in's data), shown as a short date
        java.text.DateFormat shortDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);
        shortDate.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        assertEquals(shortDate.format(new java.util.Date(System.currentTimeMillis() - 24 * 86_400_000L)),
                ((TextView) row.findViewById(R.id.date_view)).getText().toString());

        // a tap on the row opens the claim
        Views.touch(row, 50);
        assertTrue(Await.until(() -> claims.getSupportFragmentManager().findFragmentByTag(ClaimsTabFragment.TAG) != null));
        // its serial number field shows the claim's unit
        assertTrue(Await.until(() -> { EditText serial = field(claims.getWindow().getDecorView(), claims.getString(R.string.serialNumberLabel));
            return serial != null && serial.getText().toString().equals("AC24100731"); }));
    }
}
