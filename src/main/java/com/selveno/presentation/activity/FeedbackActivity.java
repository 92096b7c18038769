/*
 * Shows a feedback form fragment and posts what the user submits. onCreate fills fields from the
 * launch extras, or from the "q" query parameter of the launching URI when there are no extras,
 * and passes them into a new FeedbackFragment. The fragment calls back through
 * StringEventListener: onSecond subscribes to its feedbackSubject, and onFirst drops that
 * subscription. Each emitted map is turned into a postUserFeedback call, and the email is saved
 * first. The dialog listener methods end the activity: onCancel also opens the Play Store, while
 * onConfirm only finishes.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.account.usecase.EmailSaver;
import app.services.ContractorAssistController;
import app.util.DeepLinkHandler;
import util.UriValidator;

import com.selveno.presentation.coreFragments.FeedbackFragment;
import com.selveno.presentation.coreFragments.SendAppFeedbackDialogFragment;

import rx.functions.Action1;

import koin.locator.ServiceLocator;

import rx.Subscription;

import java.util.HashMap;
import java.util.Locale;

public class FeedbackActivity extends BaseActivity2 implements StringEventListener, SendAppFeedbackDialogFragment.NoticeDialogListener {

    /**
     * Resolved from ServiceLocator in onCreate and used only by feedbackDataCallback to post the
     * feedback.
     */
    private ContractorAssistController feedbackSender;
    private FeedbackFragment feedbackFragment;
    private FragmentManager fragmentManager;
    /**
     * Begun in onCreate and consumed once by addFeedbackFragment; it is not reused afterwards.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Sent as the source argument of postUserFeedback. It comes from the "pageComingFromName"
     * extra, or from the URI's "q" parameter, and stays null if neither applies.
     */
    private String sourcePage;
    /**
     * Set in onSecond and cancelled in onFirst and at the start of feedbackDataCallback. Because
     * of this, a subscription delivers at most one submission.
     */
    private Subscription subscription;
    private int pageDefaultStart;
    private String reportedSpecs;
    private String productNumber;
    /**
     * Starts as "" so the isEmpty check in feedbackDataCallback works when the activity is
     * launched without extras.
     */
    private String searchTerm = "";

    /**
     * Copied to the fragment's extendedMode; it stays false unless the
     * "reportMissingSpecifications" extra is true.
     */
    private boolean reportMissingSpecifications = false;

    /**
     * Copied to the fragment's showExtraField, from the "reportMissingSpecificationsIsSelected"
     * extra.
     */
    private boolean missingSpecificationsSelected = false;


    /**
     * Falls back to the "q" query parameter of the launching URI when no extras were passed.
     * Leaves sourcePage null if the URI fails UriValidator.isValid or has no "q".
     */
    private void readQueryFromIntent() {
        Uri intentQueryData = getIntent().getData();
        if (!UriValidator.isValid(intentQueryData)) {
            return;
        }
        String link = intentQueryData.toString();
        // Tests whether the whole lowercased URI string contains the letter q anywhere, including
        // the scheme, host or path. getQueryParameter can therefore still return null here.
        if (link.toLowerCase(Locale.getDefault()).contains("q")) {
            sourcePage = intentQueryData.getQueryParameter("q");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void exitActivity() {
        // Opens the store page before finishing, so the store is launched while this activity is
        // still the caller.
        DeepLinkHandler.openPlayStore(this);
        finish();
    }

    @Override
    public void onFlagChanged(Boolean isConnected) {

    }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApplicationContext();
        currentActivity = this;

        Bundle activityContent = getIntent().getExtras();

        feedbackSender = ServiceLocator.get(ContractorAssistController.class);

        if (activityContent != null) {
            // Missing keys fall back to the given defaults: "Unknow source" for the source, "" for
            // the search term and product number, and 0 for the rating.
            sourcePage = activityContent.getString("pageComingFromName", "Unknow source");
            searchTerm = activityContent.getString("searchTerm", "");
            pageDefaultStart = activityContent.getInt("pageDefaultStarts", 0);
            reportedSpecs = activityContent.getString("reportedSpecs");
            productNumber = activityContent.getString("pageProductNumber", "");
            // getBoolean returns false when the key is absent, so both flags default to off.
            reportMissingSpecifications = activityContent.getBoolean("reportMissingSpecifications");
            missingSpecificationsSelected = activityContent.getBoolean("reportMissingSpecificationsIsSelected");
        } else {
            // Only runs when there are no extras at all. An intent that has extras but lacks
            // "pageComingFromName" uses the default source name instead.
            readQueryFromIntent();
        }

        actionBarToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(actionBarToolbar);
        actionBarToolbar.setVisibility(View.VISIBLE);
        setActionBarTitle(getResources().getString(StringRes.feedbackTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.backIcon);
        getSupportActionBar().setHomeActionContentDescription(StringRes.navigateUpDescription);
        showMenuButton = false;
        setHomeEnabled(false);

        fragmentManager = getSupportFragmentManager();
        // The transaction is kept in a field and handed, uncommitted, to replaceFragment inside
        // addFeedbackFragment.
        fragmentTransaction = fragmentManager.beginTransaction();

        addFeedbackFragment();
    }

    private void addFeedbackFragment() {
        feedbackFragment = new FeedbackFragment();
        // These fields are assigned directly on the new fragment before it is attached, so they
        // must be set before replaceFragment runs.
        feedbackFragment.initialRating = pageDefaultStart;
        // A null reportedSpecs becomes "", so the fragment always receives a non-null message
        // body.
        feedbackFragment.messageBody = this.reportedSpecs == null ? "" : this.reportedSpecs;
        feedbackFragment.extendedMode = reportMissingSpecifications;
        feedbackFragment.showExtraField = missingSpecificationsSelected;
        feedbackFragment.productName = productNumber;
        // The fragment also gets the full extras bundle as its arguments. This is null when the
        // activity was launched by URI only.
        feedbackFragment.setArguments(getIntent().getExtras());
        replaceFragment(fragmentTransaction, feedbackFragment, true, "FeedbackFragment", IdRes.fragmentContainer);
    }

    private Action1<Object> feedbackDataCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object o) {

            // Cancels first, so any later emission from the same subject does not post a second
            // feedback.
            subscription.unsubscribe();
            // The subject is expected to emit a HashMap<String, Object>; any other type fails this
            // cast.
            HashMap<String, Object> feedbackParams = (HashMap<String, Object>) o;

            String phone = null;
            String firstName = null;
            String lastName = null;
            String accNumber = null;
            String regionCode = null;

            // Each optional field stays null when its key is absent. A key that is present with a
            // null value becomes the string "null" through String.valueOf.
            if (feedbackParams.containsKey("user_phone_number")) {
                phone = String.valueOf(feedbackParams.get("user_phone_number"));
            }

            if (feedbackParams.containsKey("first_name")) {
                firstName = String.valueOf(feedbackParams.get("first_name"));
            }

            if (feedbackParams.containsKey("last_name")) {
                lastName = String.valueOf(feedbackParams.get("last_name"));
            }

            if (feedbackParams.containsKey("erp_account_number")) {
                accNumber = String.valueOf(feedbackParams.get("erp_account_number"));
            }

            if (feedbackParams.containsKey("region_code")) {
                regionCode = String.valueOf(feedbackParams.get("region_code"));
            }

            // A missing "message" key yields the text "null", not an empty string.
            String message = String.valueOf(feedbackParams.get("message"));
            // With searchTerm "R410A" and message "Great app", the posted text becomes "R410A -
            // Great app". With an empty searchTerm, the message is sent unchanged.
            String msg = !searchTerm.isEmpty() ? searchTerm + " - " + message : message;
            // The email is stored through EmailSaver before the feedback is posted.
            ServiceLocator.get(EmailSaver.class).saveEmail(String.valueOf(feedbackParams.get("email")));
            // The rating must be boxed as an Integer in the map; other numeric types fail the
            // cast. sourcePage may be null when the activity was launched by URI without a "q"
            // parameter.
            feedbackSender.postUserFeedback(msg, String.valueOf(feedbackParams.get("email")), (Integer) feedbackParams.get("rating"), sourcePage, phone, firstName, lastName, accNumber, regionCode);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onFirst(String tag) {
        // The null check is needed because onFirst can arrive before any onSecond has created a
        // subscription.
        if (subscription != null) {
            subscription.unsubscribe();
        }

    }

    @Override
    public void onSecond(String tag) {
        // Relies on feedbackFragment created in onCreate. Each call replaces the field with a new
        // subscription to the fragment's subject.
        subscription = feedbackFragment.feedbackSubject.subscribe(feedbackDataCallback);
    }

    @Override
    public void onCancel() {
        // Cancelling the dialog sends the user to the store page and closes this screen.
        exitActivity();
    }

    @Override
    public void onConfirm() {
        finish();
    }

}
