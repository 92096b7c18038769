/*
 * Robolectric tests that sign in, drive the account selector and the region switch against the
 * test server, then check the shared session object and the requests the server recorded. The
 * private counters read that request log by prefix or substring, and each test compares a count
 * taken before an action with one taken after it. Tests that override the server's "account" data
 * undo it in a finally block, so later tests see the default regions even when an assertion fails.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;


import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.SingleChoiceDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.selveno.presentation.activity.OrderTestSupport;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.data.BaseViewModel;
import app.services.BranchInformationController;
import app.services.EntitlementPopUp;
import com.selveno.domain.models.userInfo.AccountRegion;
import koin.locator.ServiceLocator;
import testsupport.AppTestRunner;
import testsupport.Await;

/** A customer with several accounts or regions switches the one the session works on. */
@RunWith(AppTestRunner.class)
public class AccountSwitchTest {

    @Test
    public void choosingAnotherAccountMakesItTheSessionsAccount() {
        // Signing in must come first; the BaseViewModel fetched next is the same session object
        // the home page and the selector work on.
        OrderTestSupport.signIn();
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        assertEquals(450012, user.getAccountId());

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Lets the home page's start-up loads finish first, so none of their answers lands after
        // the account choice and overwrites it.
        Await.settle();
        // The greeting card's account line and the selector it opens (only while impersonating,
        // see BaseViewModel.isImpersonating; the selector itself is the same).
        TextView region = new TextView(home);
        TextView account = new TextView(home);
        // The selector writes the chosen account into these two views, which is what the check on
        // the account line at the end reads back.
        AccountSelector.showAccountSelection(home, user, region, account);

        MaterialDialog accounts = (MaterialDialog) ShadowDialog.getLatestDialog();
        SingleChoiceDialogAdapter choices = (SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter(accounts);
        assertEquals(3, choices.getItemCount());                 // 450012 ship-to 1 and 2, 450013 ship-to 1
        // Row indexes are zero-based, so 2 is the third row, 450013 ship-to 1 by the comment
        // above; that gives account 450013 and default account id "1" in the checks below.
        choices.itemClicked$core(2);

        assertEquals(450013, user.getAccountId());
        assertEquals("1", user.getCustomerInfo().defaultAccountId);
        String shown = account.getText().toString();
        // The shown text is passed as the failure message, so a mismatch reports what the line
        // actually says.
        assertTrue(shown, shown.contains("450013"));
    }

    @Test
    public void aRegionSwitchThatFailsIsNotRunAgainByTheNextCustomerLoad() {
        OrderTestSupport.signIn();
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Await.settle();
        AccountRegion central = new AccountRegion();
        central.regionCode = "CH10";
        central.regionName = "Central";
        // The count is taken before the switch, so the wait below passes only on a customer load
        // that the switch itself starts.
        int loads = customerLoads();
        // The customer has no accounts in that region: the lookup fails.
        AccountSelector.switchRegion(home, central, user, new TextView(home), new TextView(home));
        // Await.until returns false on timeout, which fails the test rather than letting it go on
        // early.
        assertTrue(Await.until(() -> customerLoads() > loads));
        Await.settle();

        // A later, unrelated load of the customer (as a sign-in or refresh makes).
        int centralBranchRequests = centralBranchRequests();
        user.fetchCustomerInfo(false, null);
        assertTrue(Await.until(() -> customerLoads() > loads + 1));
        Await.settle();
        // A second settle gives work started by the first round's callbacks time to run before the
        // counts are compared.
        Await.settle();
        assertEquals(centralBranchRequests, centralBranchRequests());
    }

    private static int centralBranchRequests() {
        // A plain substring match on each recorded request line; the long count is cast to int for
        // comparison.
        return (int) AppTestRunner.server().requests().stream().filter(r -> r.contains("branch_id=5801")).count();
    }

    @Test
    public void aFinishedSwitchIntoRegionCH10LeavesNoBranchListenersBehind() {
        OrderTestSupport.signIn();
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        try {
            // Gives the customer a second region, CH10, so the switch into it can succeed; the
            // finally block restores the default data.
            AppTestRunner.server().data.put("account", "customer.account_regions",
                    "[{\"region_code\":\"SW\",\"region_url\":\"\",\"region_name\":\"Southwest\"},"
                            + "{\"region_code\":\"CH10\",\"region_url\":\"\",\"region_name\":\"Central\"}]");
            // A screen of its own, so that no page load of the home page hides the popup.
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            AccountRegion central = new AccountRegion();
            central.regionCode = "CH10";
            central.regionName = "Central";
            EntitlementPopUp popup = ServiceLocator.get(EntitlementPopUp.class);
            // The popup is shown before the switch; isWaiting turning false is the signal that the
            // switch has finished.
            popup.show(screen);
            AccountSelector.switchRegion(screen, central, user, new TextView(screen), new TextView(screen));
            assertTrue("switch done", Await.until(() -> !popup.isWaiting()));

            // Later another screen waits on its own work while the branch card refreshes the
            // user's branch: that answer is not the switch's.
            popup.show(screen);
            BranchInformationController branches = ServiceLocator.get(BranchInformationController.class);
            int refreshes = branchRequests();
            // Refreshes the current branch with the controller's own id and coordinates, the same
            // request a branch card would make.
            branches.requestPreferredBranchDetails(branches.getBranchId(), branches.latitude, branches.longitude);
            assertTrue(Await.until(() -> branchRequests() > refreshes));
            Await.settle();
            // Still waiting means the finished switch left nothing listening for branch answers
            // that would close the popup.
            assertTrue(popup.isWaiting());
        } finally {
            AppTestRunner.server().data.reset("account");
        }
    }

    private static int branchRequests() {
        // Counts every branch lookup whatever its id, by the request-line prefix.
        return (int) AppTestRunner.server().requests().stream().filter(r -> r.startsWith("GET /api/v1.1/branch?")).count();
    }

    private static int customerLoads() {
        return (int) AppTestRunner.server().requests().stream().filter(r -> r.startsWith("GET /api/v1/ecommerce/customer?")).count();
    }

    @Test
    public void aCustomerWhoseRegionIsGonePicksOneOfHisRegionsAndIsLoadedThere() {
        OrderTestSupport.signIn();
        BaseViewModel user = ServiceLocator.get(BaseViewModel.class);
        try {
            // Neither SE nor NE is the customer's current region, which is what sends the next
            // customer load to the region picker.
            AppTestRunner.server().data.put("account", "customer.account_regions",
                    "[{\"region_code\":\"SE\",\"region_url\":\"\",\"region_name\":\"Southeast\"},"
                            + "{\"region_code\":\"NE\",\"region_url\":\"\",\"region_name\":\"Northeast\"}]");
            HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                    HomePageActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            Await.settle();
            // Clears dialogs shown by the home page, so the wait below can only be met by a dialog
            // the new load opens.
            ShadowDialog.reset();
            user.fetchCustomerInfo(false, null);
            assertTrue("region picker", Await.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
            SingleChoiceDialogAdapter regions = (SingleChoiceDialogAdapter) DialogListExtKt.getListAdapter((MaterialDialog) ShadowDialog.getLatestDialog());
            assertEquals(2, regions.getItemCount());
            // Index 1 is NE, the second entry of the regions set above; the checks then expect a
            // request with region_code=NE and NE stored as the account region.
            regions.itemClicked$core(1);

            assertTrue(Await.until(() -> AppTestRunner.server().requests().stream().anyMatch(r -> r.contains("region_code=NE"))));
            assertTrue(Await.until(() -> "NE".equals(ServiceLocator.get(AppPreferences.class).getCustomerAccountRegion(home).regionCode)));
        } finally {
            AppTestRunner.server().data.reset("account");
        }
    }
}
