/*
 * Presents a dialog for choosing among a customer's other regions and account ship-to entries,
 * applies the choice to the shared BaseViewModel, and fills the region and account labels.
 * showAccountSelection builds the items and the title from the stored customer info. The click
 * handler then passes the chosen index to onItemSelected, which either starts a region switch or
 * stores the new account and updates the account label. switchRegion attaches single-shot
 * listeners to the view model's result and error subjects before it triggers the lookup. The four
 * static Subscription fields are shared by every call and hold the listeners of the most recent
 * switch.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.account.usecase.ECommerceStatus;
import app.account.usecase.LogoutWithCompletable;
import callbacks.Callback;
import app.data.BaseViewModel;
import koin.locator.ServiceLocator;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.Logger;
import resources.StringRes;
import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.AccountRegion;
import com.selveno.domain.models.userInfo.CustomerInfo;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import data.models.AccountSummary;
import rx.Subscription;

import java.util.ArrayList;
import java.util.List;

public class AccountSelector {

    /**
     * Static, so each switchRegion call replaces these references; the handlers unsubscribe
     * through the fields, not through a local copy.
     */
    private static Subscription customerInfoSubscription;
    private static Subscription switchRegionSubscription;
    /**
     * Used only for the branch lookup inside a region switch; each handler ends both
     * subscriptions.
     */
    private static Subscription preferredBranchSubscription;
    private static Subscription preferredBranchErrorSubscription;

    private static void onItemSelected(
            final Integer itemIndex,
            final List<AccountSummary> selectionItems,
            final BaseViewModel baseViewModel,
            final Activity activityRef,
            final TextView regionTextView,
            final TextView accountTextView) {

        // itemIndex is a position in the same list the dialog labels were built from, so it maps
        // straight to the chosen summary.
        AccountSummary selectedItem = selectionItems.get(itemIndex);

        // The default account and ship-to id are stored before either branch runs, so a region
        // choice writes them too.
        CustomerInfoData customerInfoData = baseViewModel.getCustomerInfo();
        customerInfoData.defaultAccount = selectedItem.account;
        customerInfoData.defaultAccountId = selectedItem.shipAddress;
        baseViewModel.setCustomerInfo(customerInfoData);

        // Switch Region
        if (selectedItem.region != null) {
            // The popup is dismissed by switchRegion's handlers, whether the switch succeeds or
            // fails.
            ServiceLocator.get(EntitlementPopUp.class).show(activityRef);
            switchRegion(activityRef, selectedItem.region, baseViewModel, regionTextView, accountTextView);

        }
        // Switch Account
        else if(selectedItem.account != null) {
            // Reached only when the item has no region; a region item never takes this branch,
            // even if it also carries an account.
            baseViewModel.setLoginAttempts(selectedItem.account.accountNum);
            accountTextView.setText(AppUtils.accountLabel(activityRef, selectedItem.account));
            baseViewModel.booleanSubject.onNext(true);
        }
    }

    /**
     * The title follows the same counts as buildSelectionItems. For example, 2 accounts and 3
     * regions give the account-and-region title; 1 account with 2 ship-tos and 1 region gives the
     * account title; 1 account with 1 ship-to and 1 region gives an empty string.
     */
    private static String getSelectionTitle(
            final Activity activityRef,
            final BaseViewModel baseViewModel
    ) {
        CustomerInfoData customerInfoData = baseViewModel.getCustomerInfo();

        boolean multipleAccounts = customerInfoData.accounts != null
                && customerInfoData.accounts.size() > 1;
        boolean soleAccountWithMultipleShipTos = customerInfoData.accounts != null
                && customerInfoData.accounts.size() == 1
                && customerInfoData.accounts.get(0).shipToIds.size() > 1;
        boolean multipleRegions = customerInfoData.accountRegions != null
                && customerInfoData.accountRegions.size() > 1;

        if (multipleAccounts && multipleRegions) {
            return activityRef.getResources().getString(StringRes.SELECT_ACCOUNT_AND_REGION);
        }
        else if (multipleAccounts || soleAccountWithMultipleShipTos) {
            return activityRef.getResources().getString(StringRes.SELECT_ACCOUNT);
        }
        else if (multipleRegions) {
            return activityRef.getResources().getString(StringRes.SELECT_REGION);
        }

        return "";
    }

    /**
     * Region entries come first, then account entries, and the dialog shows them in this order.
     * With regions A, B and C and B stored in preferences, the list starts A, C. Each account adds
     * one entry per ship-to id, so an account with 3 ship-tos adds 3 entries; an account with none
     * adds a single entry without a shipAddress.
     */
    private static List<AccountSummary> buildSelectionItems(
            final Activity activityRef,
            final BaseViewModel baseViewModel
    ) {
        CustomerInfoData customerInfoData = baseViewModel.getCustomerInfo();

        boolean multipleAccounts = customerInfoData.accounts != null
                && customerInfoData.accounts.size() > 1;
        boolean soleAccountWithMultipleShipTos = customerInfoData.accounts != null
                && customerInfoData.accounts.size() == 1
                && customerInfoData.accounts.get(0).shipToIds.size() > 1;
        boolean multipleRegions = customerInfoData.accountRegions != null
                && customerInfoData.accountRegions.size() > 1;

        final List<AccountSummary> selectionItems  = new ArrayList<>();

        if (multipleRegions) {

            AccountRegion defaultRegion = ServiceLocator.get(AppPreferences.class).getRegion(activityRef);
            for (AccountRegion region : customerInfoData.accountRegions) {
                // Names are compared ignoring case, so the region already stored in preferences is
                // not offered again.
                if (!region.regionName.equalsIgnoreCase(defaultRegion.regionName)) {
                 selectionItems.add(new AccountSummary(region));
                }
            }
        }
        if (multipleAccounts || soleAccountWithMultipleShipTos) {

            for (Account account : customerInfoData.accounts) {

                if (account.shipToIds.size() > 0) {

                    for (String shipAddress : account.shipToIds) {
                        AccountSummary summary = new AccountSummary(account);
                        // The summary keeps the whole account plus one ship-to id; onItemSelected
                        // later stores this id as the default account id.
                        summary.shipAddress = shipAddress;

                        selectionItems.add(summary);
                    }
                }
                else {
                    selectionItems.add(new AccountSummary(account));
                }
            }
        }

        return selectionItems;
    }


    /**
     * Tries the default account, then the primary account, then the first account in the list. The
     * last two paths also store that account's first ship-to id as the default id, but only if
     * none is stored yet.
     */
    private static int getAccountNumber(CustomerInfoData customerInfoData, Context context) {
        if (customerInfoData != null) {

            // Retrieve default account number
            if (customerInfoData.defaultAccount != null) {
                return customerInfoData.defaultAccount.accountNum;
            }

            // Retrieve primary account number
            if (customerInfoData.primaryAccount != null
                    && customerInfoData.primaryAccount.shipToIds != null
                    && customerInfoData.primaryAccount.accountNum != null) {

                storeFirstAccountNumber(customerInfoData.primaryAccount.shipToIds, context);

                return customerInfoData.primaryAccount.accountNum;
            }

            // Retrieve first account number in accounts, if available
            if (customerInfoData.accounts != null && !customerInfoData.accounts.isEmpty()
                    && customerInfoData.accounts.get(0).shipToIds != null
                    && customerInfoData.accounts.get(0).accountNum != null) {

                storeFirstAccountNumber(customerInfoData.accounts.get(0).shipToIds, context);

                return customerInfoData.accounts.get(0).accountNum;
            }
        }

        // Returned when the info is null or no account has the fields these checks require.
        return -1;
    }

    /**
     * If the e-commerce status is on, a fixed label is shown. With several accounts, or one
     * account with several ship-tos, the account number is also recorded and the label comes from
     * AppUtils.accountLabel. Otherwise it is "Acct: " plus the number, e.g. "Acct: 1234". When
     * nothing matches, the view is still made visible with empty text.
     */
    public static void setupAccountInfoLabel(
            TextView accountTextView,
            CustomerInfoData customerInfoData,
            Context context) {

        try {
            // Format account
            String account = "";
            if (customerInfoData != null
                    && ServiceLocator.get(ECommerceStatus.class).value()) {

                account = context.getResources().getString(StringRes.ECOMMERCE_ACCOUNT_LABEL);
            }
            else if (customerInfoData != null) {

                boolean multipleAccounts = customerInfoData.accounts != null
                        && customerInfoData.accounts.size() > 1;
                boolean soleAccountWithMultipleShipTos = customerInfoData.accounts != null
                        && customerInfoData.accounts.size() == 1
                        && customerInfoData.accounts.get(0).shipToIds.size() > 1;

                if (multipleAccounts || soleAccountWithMultipleShipTos) {

                    // getAccountNumber may also write a default ship-to id into the view model's
                    // customer info, as a side effect of building this label.
                    ServiceLocator.get(BaseViewModel.class).setLoginAttempts(getAccountNumber(customerInfoData, context));

                    if (customerInfoData.defaultAccount != null) {
                        account = AppUtils.accountLabel(context, customerInfoData.defaultAccount);
                    }
                    // Format primary account
                    else if (customerInfoData.primaryAccount != null
                                && customerInfoData.primaryAccount.accountNum != null) {

                            account = AppUtils.accountLabel(context, customerInfoData.primaryAccount);
                    }
                    else if (customerInfoData.accounts != null && !customerInfoData.accounts.isEmpty()) {
                        account = AppUtils.accountLabel(context, customerInfoData.accounts.get(0));
                    }
                }
                else if (customerInfoData.primaryAccount != null
                        && customerInfoData.primaryAccount.accountNum != null) {

                    account = "Acct: " + customerInfoData.primaryAccount.accountNum;
                }
                else if (customerInfoData.accounts != null && !customerInfoData.accounts.isEmpty()) {
                    if (customerInfoData.accounts.get(0).accountNum != null) {
                        account = "Acct: " + customerInfoData.accounts.get(0).accountNum;
                    }
                }
            }

            accountTextView.setText(account);
            accountTextView.setVisibility(View.VISIBLE);

        } catch (NullPointerException ne) {
            // If the exception comes before setText, the view keeps its previous text and
            // visibility.
            ServiceLocator.get(Logger.class).report(Logger.TAG, "setupAccountInfoLabel", ne.getMessage(), true);
        }
    }

    /**
     * The company name of the default account, or else the first account, takes precedence.
     * Otherwise the region stored in preferences is shown, and with no region name the view is
     * hidden.
     */
    public static void setupRegionLabel(
            TextView regionTextView,
            CustomerInfoData customerInfoData,
            Context context
    ) {
        if (customerInfoData == null || context == null) {
            return;
        }

        // Falls back to the first account when no default is set, and to null when the list is
        // empty.
        Account account = customerInfoData.defaultAccount != null
                ? customerInfoData.defaultAccount
                : customerInfoData.accounts.size() > 0
                ? customerInfoData.accounts.get(0)
                : null;

        if (account != null && account.accountCompany != null && !account.accountCompany.isEmpty()) {
            regionTextView.setText(account.accountCompany);
            regionTextView.setVisibility(View.VISIBLE);
        }
        else {
            AccountRegion region = ServiceLocator.get(AppPreferences.class)
                    .getRegion(context);
            if (region != null && region.regionName != null) {
                regionTextView.setText(region.regionName);
                regionTextView.setVisibility(View.VISIBLE);
            }
            else { // Default to hiding the region name.
                regionTextView.setVisibility(View.GONE);
            }
        }
    }

    public static void showAccountSelection(
            final Activity activityRef,
            final BaseViewModel baseViewModel,
            final TextView regionTextView,
            final TextView accountTextView
    ) {
        final List<AccountSummary> selectionItems = buildSelectionItems(activityRef, baseViewModel);
        final List<String> itemList = new ArrayList<String>();

        // With an empty list no dialog opens, so a customer with one region and one ship-to gets
        // no choice.
        if (selectionItems.size() > 0) {

            for (AccountSummary item : selectionItems) {
                // Labels come from toString in list order, which keeps dialog positions aligned
                // with selectionItems.
                itemList.add(item.toString());
            }

            MaterialDialogs.showCustomerInfoList(
                    activityRef,
                    getSelectionTitle(activityRef, baseViewModel),
                    itemList,
                    createItemClickHandler(
                            activityRef,
                            baseViewModel,
                            regionTextView,
                            accountTextView,
                            selectionItems
                    )
            );
        }
    }

    /**
     * On a result, a changed password triggers a logout. A customer with neither branch email nor
     * e-commerce account is also logged out and given the no-access message. Otherwise the new
     * customer info is stored. The popup is then dismissed right away, or, for the one region code
     * checked below, after the preferred-branch reply.
     */
    public static void switchRegion(
            final Activity activityRef,
            final AccountRegion region,
            final BaseViewModel baseViewModel,
            final TextView regionTextView,
            final TextView accountTextView
    ) {
        customerInfoSubscription = baseViewModel.retrySubject.subscribe(new Callback<Object>() {
            @Override
            public void call(Object object) {
                // Unsubscribe both first so this lookup is handled once only; later retrySubject
                // or lookup errors from other callers must not re-run the switch logic.
                customerInfoSubscription.unsubscribe();
                switchRegionSubscription.unsubscribe();

                // The success subject is expected to emit a CustomerInfo; any other type fails
                // this cast.
                CustomerInfo customerInfo = (CustomerInfo) object;
                if (customerInfo.data.hasPasswordChanged) {
                    ServiceLocator.get(LogoutWithCompletable.class).log("CALLED AFTER ECOMMERCE CUSTOMER CALL SWITCH REGION. PASSWORD CHANGED.");
                }
                else if (!customerInfo.data.hasBranchEmail && !customerInfo.data.hasEcommerceAccount) {
                    ServiceLocator.get(LogoutWithCompletable.class).log("CALLED AFTER ECOMMERCE CUSTOMER CALL SWITCH REGION. CUSTOMER INFORMATION WITH NO BRANCH EMAIL AND NO ECOMMERCE ACCOUNT.");
                    ServiceLocator.get(ContractorAssistController.class).setUserAppId(activityRef.getString(StringRes.NO_ECOMMERCE_ACCESS_MESSAGE));
                } else {
                    baseViewModel.setCustomerInfo(customerInfo.data);
                }

                if (region != null && region.regionCode.equalsIgnoreCase("CH10")) {
                    BranchInformationController branchInfoController = ServiceLocator.get(BranchInformationController.class);
                    // Each of these two handlers ends both, so the pair answers this request only
                    // and no listeners are left on the controller subjects.
                    preferredBranchSubscription = branchInfoController.preferredBranchSubject.subscribe(new Callback<Object>() {
                        @Override public void call(Object object) {
                            preferredBranchSubscription.unsubscribe();
                            preferredBranchErrorSubscription.unsubscribe();
                            DataBranchInformation branch = (DataBranchInformation) object;
                            branchInfoController.applyBranchSelection(branch);
                            ServiceLocator.get(EntitlementPopUp.class).dismiss();
                        }
                    });
                    preferredBranchErrorSubscription = branchInfoController.preferredBranchErrorSubject.subscribe(new Callback<Object>() {
                        @Override
                        public void call(Object object) {
                            preferredBranchSubscription.unsubscribe();
                            preferredBranchErrorSubscription.unsubscribe();
                            ServiceLocator.get(EntitlementPopUp.class).dismiss();
                        }
                    });
                    // Sent only after both branch listeners are attached, so either outcome
                    // reaches a handler that dismisses the popup.
                    branchInfoController.requestPreferredBranch("5801");
                } else {
                    ServiceLocator.get(EntitlementPopUp.class).dismiss();
                }
            }
        });

        switchRegionSubscription = baseViewModel.lookupErrorSubject.subscribe(new Callback<Object>() {
            @Override
            public void call(Object object) {
                // Single-shot like the success handler, which it ends too; the popup is dismissed
                // on error too, so it never stays shown after a failed lookup.
                customerInfoSubscription.unsubscribe();
                switchRegionSubscription.unsubscribe();

                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                ServiceLocator.get(Logger.class).log("switchSelectedRegion", 'e', ((Throwable) object).getMessage());
            }
        });

        // Called last so both subscriptions already exist when the lookup result or its error is
        // emitted.
        baseViewModel.setNotifications(false, region.regionCode);
    }

    // Private Methods

    private static void storeFirstAccountNumber(List<String> shipToIds, Context context) {

        // An empty ship-to list yields null, which is then stored if no default id exists.
        String accountId = shipToIds.size() > 0 ? shipToIds.get(0) : null;

        CustomerInfoData customerInfoData = ServiceLocator.get(BaseViewModel.class).getCustomerInfo();

        // A default id already stored, for example by onItemSelected, is kept; only a null or
        // empty one is replaced.
        if (customerInfoData.defaultAccountId == null || customerInfoData.defaultAccountId.isEmpty()) {

            customerInfoData.defaultAccountId = accountId;

            ServiceLocator.get(BaseViewModel.class).setCustomerInfo(customerInfoData);
        }
    }

    private static Function1<Integer, Unit> createItemClickHandler(
            Activity activityRef,
            BaseViewModel baseViewModel,
            TextView regionTextView,
            TextView accountTextView,
            List<AccountSummary> selectionItems
    ) {

        // Captures the same list that produced the dialog labels, so the index the dialog reports
        // resolves against the items that were shown.
        return new Function1<Integer, Unit>() {

            @Override
            public Unit invoke(final Integer itemIndex) {
                onItemSelected(itemIndex, selectionItems, baseViewModel, activityRef, regionTextView, accountTextView);
                return null;
            }
        };
    }
}
