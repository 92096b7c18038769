package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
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

/** Job 25: the legacy warranty claims, behind the ServiceBench link made in the claim settings. */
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

    /** A claims screen as the claims landing's cards open it (createOrdersIntent + currentFragment). */
    private static ClaimsFragmentActivity open(String fragment) {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createOrdersIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("currentFragment", fragment);
        return Robolectric.buildActivity(ClaimsFragmentActivity.class, intent).setup().get();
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

        // submitting the incomplete claim: the server's field errors are shown, nothing is filed
        form.findViewById(R.id.submitButton).performClick();
        TextView message = form.findViewById(R.id.messageText);
        assertTrue(Await.until(() -> message.getText().toString().contains("Model number is required")));
        assertEquals(View.VISIBLE, form.findViewById(R.id.messagePanel).getVisibility());

        // the claims list (the viewclaim card) groups the draft and the account's filed claims by
        // status: local (the draft), approved (WC-240115), under review (WC-240131), each under its header
        Intent list = ServiceLocator.get(NavigationIntents.class).createOrdersIntent(RuntimeEnvironment.getApplication());
        list.putExtra("currentFragment", "claimsViewClaims");
        list.putExtra("results_remotelly", true);
        list.putExtra("results_locally", true);
        ClaimsPresenter presenter = ServiceLocator.get(ClaimsPresenter.class);
        presenter.requestUserClaims(java.util.Collections.singletonList("carrier"));
        // the account's claims are in before the list opens, as the claims card asks for them first
        assertTrue(Await.until(presenter.userClaimsResult::hasValue));
        ClaimsFragmentActivity claims = Robolectric.buildActivity(ClaimsFragmentActivity.class, list).setup().get();
        RecyclerView rows = claims.findViewById(R.id.claims_list);
        assertTrue(Await.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 6));
    }
}
