/*
 * Hosts the claims screens (settings, claim form tabs, retrieval by transfer code and the claim
 * list) and picks the first one from intent extras or from a view deeplink containing
 * "transfercode". Each fragment is created once in initFragments and reused, and showFragment
 * commits it under a tag. The onSecond and onFirst callbacks, which receive those tags, open and
 * release the Rx subscriptions that link each fragment to the activity. Selecting a claim may
 * fetch fresh details through ClaimsPresenter before the form opens. The edit and help toolbar
 * items, the save-or-discard prompt on back, and the editSubject and discardSubject streams carry
 * edit, save and discard events between the activity and the form and list fragments.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;

import app.base.BaseActivity2;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;
import com.selveno.domain.models.claims.WarrantyData;
import com.selveno.presentation.coreFragments.ClaimsSettingFragment;
import com.selveno.presentation.coreFragments.ClaimsTabFragment;
import com.selveno.presentation.coreFragments.RetrieveClaimsFragment;
import com.selveno.presentation.coreFragments.ViewClaimsFragment;

import app.config.AppConfig;

import app.services.AnalyticsController;
import app.services.ClaimsPresenter;

import koin.locator.ServiceLocator;

import rx.functions.Action1;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.api.StringEventListener;

import logging.Logger;

import kotlin.Unit;

import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;

import rx.Subscription;

import app.util.AppPreferences;
import app.util.HttpErrorUtils;
import app.util.MaterialDialogs;

import app.functional.Function0;

/*
 * ClaimsFragmentActivity
 *
 * Class Main Objective: Handles creation and population of Claims Fragments (SettingFragments,
 * RetrieveClaimsFragment, ClaimsTabFragment(Forms)). By providing info needed for Setting Fragment,
 * ViewClaims Fragments and WarrantyData object values for ClaimsTabFragment(Forms) model.
 */
public class ClaimsFragmentActivity extends BaseActivity2 implements StringEventListener {

    private ClaimsTabFragment claimsTabFragment;
    private ClaimsSettingFragment settingsFragment;
    private RetrieveClaimsFragment retrieveClaimsFragment;
    private ViewClaimsFragment viewClaimsFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * These subscriptions are opened per fragment tag in onSecond and released in onFirst or
     * inside the claim-selection callbacks.
     */
    private Subscription editSubscription;
    private Subscription editableSubscription;
    private Subscription navigationSubscription;
    Subscription claimSubscription, claimErrorSubscription;
    private Subscription retrieveSubscription;

    //default fragment
    private String currentFragmentName = "";

    // hold warrantyData
    public WarrantyData warrantyData;

    private ClaimsPresenter claimsService;
    private Toolbar toolbar;
    /**
     * Emits true after a save from the back prompt and false when the edit item is tapped; the
     * form's saveListener receives these events while the form is subscribed.
     */
    rx.subjects.PublishSubject<Object> editSubject = rx.subjects.PublishSubject.create();
    // send discard back to claim tab fragment
    private rx.subjects.PublishSubject<Object> discardSubject;

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    /**
     * initialize fragments
     */
    private void initFragments() {
        // init Claims Tab Fragment
        claimsTabFragment = new ClaimsTabFragment();

        // update claimsTabFragment with Valid Warranty Data
        claimsTabFragment.warrantyData = warrantyData;

        // init Settings Fragment
        settingsFragment = new ClaimsSettingFragment();

        // init Retrieve Claims Fragment
        retrieveClaimsFragment = new RetrieveClaimsFragment();

        // init View Claims Fragment
        viewClaimsFragment = new ViewClaimsFragment();
        // discardSubject must already exist when this runs, which onCreate ensures; it emits true
        // on each discard.
        viewClaimsFragment.refreshSource = discardSubject;
    }

    /**
     * Wraps discardChanges as the callback the save-or-discard dialog calls; it returns null as
     * its Unit result.
     */
    private Function0<Unit> createDiscardAction() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                discardChanges();
                return null;
            }
        };
    }

    /**
     * Deletes the current claim through the presenter, reapplies draft changes, leaves edit mode
     * and notifies the claim list, then navigates back.
     */
    private void discardChanges() {
        //discard local changes
        claimsService.deleteClaim(claimsTabFragment.getClaim());

        claimsTabFragment.applyDraftChanges();

        // reset state to view only
        claimsTabFragment.generalTab.isEditing = false;

        // send discard event
        discardSubject.onNext(true);

        // When the form is the only entry, going back means leaving the activity.
        if (((FragmentActivity) currentActivity).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ((FragmentActivity) currentActivity).getSupportFragmentManager().popBackStack();
        } else {
            currentActivity.finish();
        }
    }

    @SuppressLint("CommitTransaction")
    private void setupInitialFragment() {
        // Must run after initFragments, because it writes into retrieveClaimsFragment and
        // claimsTabFragment.
        if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {

            // Check if the activity was launched from the deeplink
            if (getIntent().getAction() != null
                    && getIntent().getAction().equals(Intent.ACTION_VIEW)
                    && getIntent().getData() != null
                    && getIntent().getData().toString().toLowerCase(Locale.getDefault()).contains("transfercode")) {

                //Route to RetrieveClaimsFragment
                currentFragmentName = "claimsRetrievalCode";

                //Get TransferCode
                Bundle args = new Bundle();
                // For example, a view intent whose data, once lowercased, contains "transfercode"
                // and carries code=X1 routes to retrieval with the argument transferCode set to
                // "X1". A missing or empty code becomes "".
                String transferCode = (getIntent().getData() == null ? "" : getIntent().getData().getQueryParameter("code"));

                // fall back to an empty transfer code
                if (transferCode == null || transferCode.isEmpty())
                    transferCode = "";

                args.putString("transferCode", transferCode);
                retrieveClaimsFragment.setArguments(args);

            } else {
                // Empty extras without a matching deeplink leave currentFragmentName empty, so the
                // activity finishes below.
                baseLogger.log("ClaimsFragmentActivity", 'e', "Claims Fragment Activity Intent Extras were empty.");
            }
        } else {
            //  get current fragment
            if (getIntent().getExtras().getString("currentFragment") != null) {
                currentFragmentName = getIntent().getExtras().getString("currentFragment");
            } else {
                baseLogger.log("ClaimsFragmentActivity", 'e', "Claims Fragment Activity could not find currentFragment in Intent Extras.");
            }

            // get warranty data
            WarrantyData wData = (WarrantyData) getIntent().getExtras().get("warrantyData");
            // Warranty data from the extras replaces the value copied in initFragments.
            if (wData != null) {
                warrantyData = wData;
                // update claimsTabFragment with Valid Warranty Data
                claimsTabFragment.warrantyData = wData;
            }
        }

        // init transaction
        fragmentManager = getSupportFragmentManager(); // Obtain the Fragment Manager.
        // The chain below compares names ignoring case; a non-empty name that matches no route
        // commits nothing and leaves the activity open.
        fragmentTransaction = fragmentManager.beginTransaction(); // begins the transaction

        // check which fragment to be shown via intent extras
        if (currentFragmentName.equalsIgnoreCase("claimsTabForms")) {
            // Show Claim Forms
            showFragment(claimsTabFragment, ClaimsTabFragment.TAG, true, "Form_Claims");
            Analytics.trackScreen("Warranty Claim Details New");
        } else if (currentFragmentName.equalsIgnoreCase("claimsSetting")) {
            // show settings if selected
            showFragment(settingsFragment, "ClaimsSettingFragment", true, "Account_Claims");
        } else if (currentFragmentName.equalsIgnoreCase("claimsRetrievalCode")) {
            // go to retrieveClaimsFragments if requested
            showFragment(retrieveClaimsFragment, "RetrieveClaimsFragment", true, "Retrieve_Claims");
        } else if (currentFragmentName.equalsIgnoreCase("claimsViewClaims")) {
            showFragment(viewClaimsFragment, "ViewClaimsFragment", true, "View_Claims");
        } else if (currentFragmentName.isEmpty()) {
            // broken route, return to previous screen
            finish();
        }
    }

    private Function0<Unit> createSaveAction() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                saveChanges();
                return null;
            }
        };
    }

    private void saveChanges() {
        // reset status
        claimsTabFragment.generalTab.isEditing = false;
        // send event to fragment to make changes editable
        editSubject.onNext(true);
    }

    @SuppressLint("CommitTransaction")
    private void showFragment(BaseFragment fragment, String tag, final boolean addToBackstack, final String maxAtSourceValue) {
        // Each call begins its own transaction, which commitFragment then commits under the given
        // tag.
        fragmentManager = getSupportFragmentManager(); // Obtain the Fragment Manager.
        fragmentTransaction = fragmentManager.beginTransaction();
        commitFragment(fragmentTransaction, fragment, addToBackstack, tag, IdRes.standardContainer);
    }

    /**
     * Releases what onSecond opened for the same tag, so onSecond must have run for that tag
     * first, because the subscription fields are only assigned there.
     */
    @Override
    public void onFirst(String tag) {
        /**
         * Unsubscribe events based on current fragment
         */
        if (tag.equalsIgnoreCase(ClaimsTabFragment.TAG)) {
            // unsubscribe save action
            editSubscription.unsubscribe();
            editableSubscription.unsubscribe();
            navigationSubscription.unsubscribe();
            // The menu items are null until the options menu has been created.
            if (editMenuItem != null && helpMenuItem != null) {
                editMenuItem.setVisible(false);
                helpMenuItem.setVisible(false);
            }
        } else if (tag.equalsIgnoreCase("ClaimsSettingFragment")) {

        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")) {
            retrieveSubscription.unsubscribe();
        } else if (tag.equalsIgnoreCase("RetrieveClaimsFragment")) {
            // unsubscribe to event
            navigationSubscription.unsubscribe();
        } else if (tag.equalsIgnoreCase("ViewClaimsFragment")) {
            // The claim list's selection subscription is stored in retrieveSubscription, so this
            // releases it.
            retrieveSubscription.unsubscribe();
        }
    }

    /**
     * Sets the title and the menu-item flags, then subscribes the streams for the fragment that
     * was just shown; configureMenuItems reads these flags.
     */
    @Override
    public void onSecond(String tag) {

        /**
         * subscribe events based on current fragment
         */
        if (tag.equalsIgnoreCase("ClaimsSettingFragment")) {
            setScreenTitle(getResources().getString(StringRes.claims_setting_title));
            showEditMenuItem = false;
            showHelpMenuItem = false;
        } else if (tag.equalsIgnoreCase(ClaimsTabFragment.TAG)) {
            setScreenTitle(getResources().getString(StringRes.claims_tabform_title));

            // The form is wired three ways: editSubject feeds its saveListener, its
            // editableSubject toggles the edit item, and its stateSubject leads to the settings
            // screen through discardListener.
            editSubscription = editSubject.subscribe(claimsTabFragment.saveListener);
            editableSubscription = claimsTabFragment.editableSubject.subscribe(editableListener);
            navigationSubscription = claimsTabFragment.stateSubject.subscribe(discardListener);

            showHelpMenuItem = true;
            // show toolBar item for claims forms
            showEditMenuItem = true;
            if (editMenuItem != null && helpMenuItem != null) {
                editMenuItem.setVisible(true);
                helpMenuItem.setVisible(true);
            }
        } else if(tag.equalsIgnoreCase("RetrieveClaimsFragment")) {

            setScreenTitle(getResources().getString(StringRes.rcl_label_retriveClaims));
            // Banner clicks lead to settings, and each retrieved claim goes through the same
            // selection handling as the claim list.
            navigationSubscription = retrieveClaimsFragment.bannerClicks.subscribe(discardListener);
            retrieveSubscription = retrieveClaimsFragment.claimResults.subscribe(
                    claimSelectListener
            );
            showEditMenuItem = false;
            showHelpMenuItem = false;
        } else if(tag.equalsIgnoreCase("ViewClaimsFragment")) {
            // subscribe to claim selection

            setScreenTitle(getResources().getString(StringRes.view_claims));

            retrieveSubscription = viewClaimsFragment.claimSelections
                    .subscribe(claimSelectListener);

            showEditMenuItem = false;
            showHelpMenuItem = false;
        }
    }

    /**
     * Expects a HashMap; for example, {"isEditable": false} hides the edit item, while a map
     * without that key changes nothing.
     */
    private Action1<? super Object> editableListener = new Action1<Object>() {
        @Override
        public void call(Object o) {
            HashMap<String, Object> result = (HashMap<String, Object>) o;
            if(result.containsKey("isEditable")) {
                boolean isEditable = ((Boolean)result.get("isEditable")).booleanValue();
                if (editMenuItem != null) {
                    editMenuItem.setVisible(isEditable);
                }
            }
            return;
        }
    };

    /**
     * Hides both menu items and then shows settings with popOnSuccess set and without adding it to
     * the back stack; the menu items must already exist when this runs.
     */
    private Action1 discardListener = new Action1() {
      @Override
        public void call(Object o){
            // show proper menu item
            editMenuItem.setVisible(false);
            helpMenuItem.setVisible(false);

            settingsFragment.popOnSuccess = true;
            showFragment(settingsFragment, "ClaimsSettingFragment", false, "Account_Claims");
        }
    };

    /**
     * Accepts a ClaimsItem, or a bare Claim that is wrapped in a new ClaimsItem. A claim with a
     * non-empty claim number is refreshed from the server when a bench token exists; any other
     * claim opens in the form unchanged.
     */
    private Action1 claimSelectListener = new Action1() {
        @Override
        public void call(Object o) {
            ClaimsItem selected = new ClaimsItem();

            if (o instanceof ClaimsItem) {
                selected = (ClaimsItem) o;
            } else if (o instanceof Claim) {
                selected.claim = (Claim) o;
            }

            // attempt to get updates for claim
            if (selected.claim.claimDetails != null
                    && selected.claim.claimDetails.claimNum != null
                    && !selected.claim.claimDetails.claimNum.isEmpty() ) {

                // verify we have a token
                if (claimsService.hasBenchToken()) {

                    // A final copy is needed so the inner callback can read the selection.
                    final ClaimsItem selectedItem = selected;

                    // Both subscriptions are set up before requestClaims is called, and whichever
                    // callback fires first releases both, so each selection handles a single
                    // response.
                    claimSubscription = claimsService.claimsRequestResult
                            .subscribe(new Action1<Object>() {
                                                   @Override
                                                   public void call(Object o) {
                                                       claimSubscription.unsubscribe();
                                                       claimErrorSubscription.unsubscribe();

                                                       Claim updatedClaim = (Claim) o;
                                                       // The selected item's claimId is copied onto the
                                                       // fetched claim, so the form keeps the same id.
                                                       updatedClaim.claimId = selectedItem.claim.claimId;

                                                       // update claim tab Form object
                                                       claimsTabFragment.setClaim(updatedClaim);

                                                       claimsTabFragment.claimStatus = updatedClaim.claimDetails.status;

                                                       // show results
                                                       showFragment(claimsTabFragment, ClaimsTabFragment.TAG, false,  "Form_Claims");

                                                   }
                                               });

                    claimErrorSubscription = claimsService.claimsRequestError
                            .subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    claimSubscription.unsubscribe();
                                    claimErrorSubscription.unsubscribe();

                                    // unauthorized errors show the loading claim dialog
                                    if (o instanceof Throwable && HttpErrorUtils.isUnauthorized((Throwable) o)) {
                                            MaterialDialogs.showThreeTextDialog(currentActivity, StringRes.view_claims_loading_claim_title,
                                                    StringRes.view_claims_loading_claim_text, StringRes.ok);
                                        } else {
                                            MaterialDialogs.showTitledMessage(currentActivity, StringRes.ws_error_occured, StringRes.ok);
                                        }

                                    return;
                                }
                            });

                    // request claim details
                    claimsService.requestClaims(claimsService.getClaimTypes(), selected.claim.claimDetails.claimNum);
                } else {
                    //show bench alert
                    MaterialDialogs.showThreeTextDialog(currentActivity, StringRes.view_claims_loading_claim_title,
                            StringRes.view_claims_loading_claim_text, StringRes.ok);
                }
            } else {
                // show the selected claim as it is
                claimsTabFragment.setClaim(selected.claim);
                // The status comes from the item; for a bare Claim, it is the status of the newly
                // created ClaimsItem.
                claimsTabFragment.claimStatus = selected.status;
                showFragment(claimsTabFragment, ClaimsTabFragment.TAG, false,  "Form_Claims");
            }

        }
    };



    /**
     * Called from onCreateOptionsMenu; the visibility of the items follows the flags that onSecond
     * last set.
     */
    public void configureMenuItems() {
        // hide unnecessary menu items for now
        extraMenuItem.setVisible(false);

        // configure help menu item
        helpMenuItem.setVisible(showHelpMenuItem);

        helpMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The help address is the FAQ base plus AppConfig.claimFormHelpPage, followed by
                // "?&brandid=EC&lan=" and the language setting; for example, "fr" gives the suffix
                // "?&brandid=EC&lan=fr", and a missing setting appends the text "null".
                String ffaqURL = "https://content.example/mobile/web-root/FAQs/" + AppConfig.claimFormHelpPage;

                String args = "?";
                String brand = "&brandid=EC";
                args = args + brand;

                // get claim FAQ language
                AppPreferences pref = ServiceLocator.get(AppPreferences.class);
                Map<String, String> preferences = pref.getContractorSettingsMap(getApplicationContext());

                String language = "&lan=";
                String selectedLang = (String) preferences.get("settingLanguage");
                args += language + selectedLang;

                ffaqURL += args;

                Intent myWebLink = new Intent(getApplicationContext(), WebViewActivity.class);
                myWebLink.putExtra("urlString", ffaqURL);
                myWebLink.putExtra("source", "Form_Claims");
                startActivity(myWebLink);
                return true;
            }
        });

        editMenuItem.setVisible(showEditMenuItem);
        // Tapping edit emits false on editSubject; returning false leaves the tap unconsumed, so
        // normal menu handling continues.
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // send edit event
                editSubject.onNext(false);
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Prompts only while the form is resumed and editable. Save leaves edit mode and stays on
        // screen, while discard deletes the draft and navigates back.
        if (claimsTabFragment != null && claimsTabFragment.resumed && claimsTabFragment.isEditable()) {

            // ask whether to save or discard the unsaved changes
            MaterialDialogs.showSaveDiscardDialog(currentActivity,
                    StringRes.claims_alerts_unsavedChanges_header,
                    StringRes.claims_alerts_recoverUnsavedChanges,
                    StringRes.claims_alerts_recoverUnsavedChanges_recover,
                    StringRes.claims_alerts_recoverUnsavedChanges_save,
                    StringRes.claims_alerts_recoverUnsavedChanges_discard,
                    createSaveAction(),
                    createDiscardAction());
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the toolbar and services come first, discardSubject is created
        // before initFragments, and setupInitialFragment runs last.
        super.onCreate(savedInstanceState);


        currentActivity = this;
        isTopLevelScreen = false;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.ic_arrow_back_white_24dp);

        baseLogger = ServiceLocator.get(Logger.class); //Expose Logger

        // install analytics
        AnalyticsController controller
                = ServiceLocator.get(AnalyticsController.class);
        // get claims service
        claimsService = ServiceLocator.get(ClaimsPresenter.class);

        // setup fragment transaction
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        // discard events for the view claims fragment
        discardSubject = rx.subjects.PublishSubject.create();

        // initialize fragments
        initFragments();

        // check which fragment to load
        setupInitialFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu be displayed after its items are configured.
        super.onCreateOptionsMenu(menu);
        configureMenuItems();
        return true;
    }

    /**
     * Flag changes are ignored by this screen.
     */
    @Override
    public void onFlagChanged(Boolean isSelected) {}
}
