/*
 * Hosts a four-tab claim editor (general, customer, parts, repair) in a ViewPager and drives the
 * save, submit and email-transfer flows through ClaimsPresenter subjects. One Claim object is
 * shared by reference with all four tab fragments, and an editable flag is broadcast to them
 * through editableSubject. Saving goes through saveClaim, which subscribes to the presenter's
 * create/update results and reports success or failure on loginResultSubject; submit,
 * save-then-email and the no-token submit path each install a fresh subscriber there before
 * saving. Submit errors with code 401 trigger a token refresh and a resubmit. onCreate must run
 * before onCreateView, linkFragments must run before setupViewPager and setupTabs, and the
 * presenter listeners are attached in onResume and released in onPause.
 */
package com.selveno.presentation.coreFragments;

import app.services.ClaimsPresenter;
import app.services.EntitlementPopUp;

import res.LayoutRes;
import resources.StringRes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyData;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabCustomerFragment;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabGeneralFragment;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabPartsFragment;
import com.selveno.presentation.coreFragments.componentFragments.ClaimTabRepairFragment;

import resources.ColorRes;
import resources.IconRes;
import res.ViewId;

import rx.functions.Action1;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Unit;

import app.util.MaterialDialogs;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.AppPreferences;
import app.util.AppUtils;

import tutorial.Tutorial;

import app.data.ErrorDetail;
import models.ClaimEmail;
import app.data.BaseViewModel;

import app.domain.CryptoKeyStore;
import app.domain.FillState;
import app.domain.TabType;
import app.domain.UserRole;

import koin.locator.ServiceLocator;
import app.config.AppConfig;

import rx.Subscription;

import app.api.StringEventListener;

import app.profile.ServiceBenchCredentials;

import auth.AuthCredentials;
import auth.AuthRequest;

import data.models.EncryptedBlob;

import subjects.BehaviorSubject2;

import app.functional.Function0;

public class ClaimsTabFragment extends BaseFragment
{


    /**
     * Supplies the layout resource that onCreateView inflates through getLayoutId().
     */
    @Override
    protected int getLayoutId()
    {
        return LayoutRes.fragmentClaimsTab;
    }


    /**
     * Class.toString() yields "class " followed by the fully qualified name, so this tag is not
     * the simple class name; it is used for logging and passed to host.onSecond in onResume.
     */
    public static final String TAG = ClaimsTabFragment.class.toString();

    /**
     * Request body reused by every save and submit; each flow reassigns its claim field to the
     * current claim just before calling the presenter, so it carries the live Claim reference
     * rather than a snapshot.
     */
    public ClaimBodyPostModel postModel = new ClaimBodyPostModel();
    /**
     * Created in onCreate; receives TRUE from onTutorialFinished, which runs through the action
     * handed to the server-error confirm dialog.
     */
    public BehaviorSubject2<Object> stateSubject;
    /**
     * Stays null until a submit result or outside code sets it; isEditable treats null as
     * editable, so a fresh claim starts editable.
     */
    public String claimStatus;
    /**
     * Resolved from ServiceLocator in onCreate; every asynchronous flow shows it before the
     * request and dismisses it in the matching result or error callback.
     */
    EntitlementPopUp loadingDialog;
    // Subscriptions
    Subscription claimIdSubscription, claimIdErrorSubscription, emailSubscription, emailErrorSubscription;
    /**
     * The save pair is replaced on each saveClaim call; the unauthorized, load and submit
     * subscriptions are made in onResume and released in onPause; the token pair belongs to
     * refreshTokenAndRetry.
     */
    Subscription saveSubscription, saveErrorSubscription, unauthorizedSubscription, loadSubscription,
            submitSubscription, saveClaimSubscription, sendEmailSubscription, tokenSubscription,
            tokenErrorSubscription;
    /**
     * Used only by the submitClaim path taken when no stored token exists; it unsubscribes itself
     * after the first save outcome.
     */
    private Subscription loginSubscription;
    /**
     * Set by casting the activity in onCreate, so the host activity must implement
     * StringEventListener or creation throws ClassCastException.
     */
    private StringEventListener host;
    private Activity activity;


    private ClaimsPresenter claimService;
    private LinearLayout footerLayout, errorPanel;
    private Button submitButton, saveButton;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    TabPagerAdapter pagerAdapter;
    private ImageView errorIcon;
    private ImageButton errorCloseButton;
    private TextView errorText;
    private View rootView;
    private Typeface typeface;
    public WarrantyData warrantyData;
    /**
     * The single Claim instance shared by reference with the four tab fragments; replace it only
     * through setClaim so the tabs keep pointing at the same object.
     */
    private Claim claim = new Claim();
    /**
     * Filled by setClaim with cloned sections; applyDraftChanges copies its values back into
     * claim.
     */
    public Claim claimBackup = new Claim();
    public boolean resumed = false;
    /**
     * Shared with all four tabs under different field names (completionSubject, formChanges,
     * editableStateSubject, dataSubject); updateEditableState pushes a map with the single key
     * "isEditable" into it.
     */
    public BehaviorSubject2<Object> editableSubject = BehaviorSubject2.create();
    public ClaimTabGeneralFragment generalTab;
    private ClaimTabCustomerFragment customerTab;
    private ClaimTabPartsFragment partsTab;
    private ClaimTabRepairFragment repairTab;
    private AppPreferences accountService;

    /**
     * Fired by the general tab's tutorialSubject; shows the tabs tutorial anchored to the tab
     * layout and pointing at the serial number form, and on dismiss starts the chain submit,
     * transfer, then save tutorials.
     */
    private Action1 tabsTutorialListener = new Action1()
    {
        @Override
        public void call(Object event)
        {
            Tutorial.with(getActivity())
                    .setOnDismissListener(new Tutorial.OnDismissListener()
                    {
                        @Override
                        public void onDismiss()
                        {
                            showSubmitTutorial();
                        }
                    })
                    .setLayout(LayoutRes.tutorialTabs)
                    .setTarget(generalTab.serialNumberForm)
                    .setFullScreen()
                    .setDelay(2500)
                    .setDuration(800)
                    .setAnchor(tabLayout)
                    .build()
                    .show("tutorial_tabs");
        }
    };


    /**
     * Registered with AppUtils in onCreate; receives whether the soft keyboard is currently shown.
     */
    private Action1 keyboardVisibilityListener = new Action1()
    {
        @Override
        public void call(Object keyboardShown)
        {
            // The payload must be a Boolean; any other type throws ClassCastException in this
            // cast.
            boolean isVisible = (boolean) keyboardShown;

            // The footer is hidden while the keyboard is shown
            AppUtils.beginDelayedTransition(footerLayout);
            footerLayout.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * Emits TRUE on stateSubject and clears the general tab's pending tutorial flag; only reached
     * through createTutorialDismissAction.
     */
    private void onTutorialFinished()
    {
        stateSubject.onNext(Boolean.TRUE);
        generalTab.tutorialPending = false;
    }

    /**
     * Wraps onTutorialFinished in a Kotlin Function0 so MaterialDialogs can call it; returning
     * null stands for Unit to the Java side.
     */
    private Function0<Unit> createTutorialDismissAction()
    {
        return new Function0<Unit>()
        {
            @Override
            public Unit invoke()
            {
                onTutorialFinished();
                return null;
            }
        };
    }

    private void styleTabLayout(TabLayout tabLayout)
    {

        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColor(getActivity(), ColorRes.accent));

        // The indicator is three density-independent pixels: on a screen with density 2.0 the
        // height becomes (int) 6.0 = 6 pixels.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));

        // The first color applies to unselected tab text and the second to the selected tab,
        // matching the accent indicator.
        tabLayout.setTabTextColors(
                AppUtils.getColor(getActivity(), ColorRes.tabText),
                AppUtils.getColor(getActivity(), ColorRes.accent)
        );
    }

    /**
     * Called on first layout, in onResume and after a submit result; the footer with the submit
     * and save buttons is shown only while the claim is editable, and the tabs learn the same flag
     * through editableSubject.
     */
    private void updateEditableState()
    {
        HashMap map = new HashMap<>();
        map.put("isEditable", isEditable());
        footerLayout.setVisibility(isEditable() ? View.VISIBLE : View.GONE);
        editableSubject.onNext(map);
    }

    /**
     * Confirm dialog using the service bench title and message; the action passed to it is the
     * tutorial-finished callback, so stateSubject gets TRUE when MaterialDialogs invokes that
     * action.
     */
    private void showServerError()
    {
        MaterialDialogs.showConfirmDialog(activity,
                StringRes.serviceBenchTitle, StringRes.serviceBenchMessage,
                StringRes.positiveAction,
                StringRes.negativeAction,
                createTutorialDismissAction());
    }

    /**
     * Takes a string resource id, not text, and shows a single-button alert.
     */
    private void showErrorDialog(int errorMessage)
    {
        MaterialDialogs.showAlert(activity,
                errorMessage,
                StringRes.okAction);
    }

    /**
     * Maps the server status, compared without case, to a dialog status and fills the rows;
     * validation errors are joined with a newline after each, so ["A", "B"] becomes "A\nB\n". Rows
     * go into a LinkedHashMap in the order claim number, reference number, validation errors, and
     * the dialog renders them in that order.
     */
    private void showSubmitResultDialog(SubmitClaimResult.SubmitClaimResultData data)
    {
        SubmitResponseDialog dialog = new SubmitResponseDialog();
        LinkedHashMap<String, String> details = new LinkedHashMap<>();
        String validationErrorsLabel = getActivity().getResources().getString(StringRes.validationErrorsLabel);
        String referenceNumberLabel = getActivity().getResources().getString(StringRes.referenceNumberLabel);
        String claimNumberLabel = getActivity().getResources().getString(StringRes.claimNumberLabel);
        String errors = "";
        // All three accepted statuses build the same three rows; only the dialog status differs
        // between branches.
        if (data.claimStatus.equalsIgnoreCase("Approved"))
        {
            dialog.status = DialogStatus.APPROVED;
            Iterator iterator = data.validationErrors.iterator();
            while (iterator.hasNext())
            {
                errors = errors + (String) iterator.next() + "\n";
            }
            details.put(claimNumberLabel, data.claimNumber);
            details.put(referenceNumberLabel, claim.generalDetails.referenceNumber);
            details.put(validationErrorsLabel, errors);
        } else if (data.claimStatus.equalsIgnoreCase("Rejected"))
        {
            dialog.status = DialogStatus.REJECTED;
            Iterator iterator = data.validationErrors.iterator();
            while (iterator.hasNext())
            {
                errors = errors + (String) iterator.next() + "\n";
            }
            details.put(claimNumberLabel, data.claimNumber);
            details.put(referenceNumberLabel, claim.generalDetails.referenceNumber);
            details.put(validationErrorsLabel, errors);
        } else
        {
            // Any status other than Approved, Rejected or Incomplete is logged at level 'e' and no
            // dialog is shown.
            if (!data.claimStatus.equalsIgnoreCase("Incomplete"))
            {
                ServiceLocator.get(Logger.class).log(TAG, 'e',
                        "Unknown submit response status. Not showing popup!", true);
                return;
            }
            dialog.status = DialogStatus.INCOMPLETE;
            Iterator iterator = data.validationErrors.iterator();
            while (iterator.hasNext())
            {
                errors = errors + (String) iterator.next() + "\n";
            }
            details.put(claimNumberLabel, data.claimNumber);
            details.put(referenceNumberLabel, claim.generalDetails.referenceNumber);
            details.put(validationErrorsLabel, errors);
        }
        dialog.details = details;
        // The tag names the dialog in the activity's fragment manager.
        dialog.show(getActivity().getSupportFragmentManager(), "SUBMIT_ERROR_DIALOG_TAG");
    }

    /**
     * Selects the label and icons that SubmitResponseDialog shows.
     */
    enum DialogStatus
    {
        APPROVED, REJECTED, INCOMPLETE;
    }

    /* *************************************************************
     *                               Popups                        *
     ***************************************************************
     */
    public static class SubmitResponseDialog extends DialogFragment
    {
        /**
         * Both fields must be assigned before show(); onCreateDialog reads them once to build the
         * view.
         */
        public DialogStatus status = DialogStatus.APPROVED;
        public LinkedHashMap<String, String> details = new LinkedHashMap<>();


        /**
         * Builds the popup from a custom layout: the status picks the label text and both icons,
         * then one row view is inflated per details entry and appended to the details container.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(LayoutRes.dialogSubmitResponse, null);
            LinearLayout elements = dialogView.findViewById(ViewId.detailsContainer);
            TextView label = dialogView.findViewById(ViewId.statusLabel);
            ImageView topIcon = dialogView.findViewById(ViewId.statusIcon);
            ImageView bottomIcon = dialogView.findViewById(ViewId.bannerIcon);

            // REJECTED and the default branch use the same error icons; the default branch covers
            // INCOMPLETE.
            switch (this.status)
            {
                case APPROVED:
                    label.setText("Approved");
                    topIcon.setImageDrawable(getActivity().getResources()
                            .getDrawable(IconRes.stepCompleted));
                    bottomIcon.setImageDrawable(getActivity().getResources().getDrawable(IconRes.bannerApproved));
                    break;
                case REJECTED:
                    label.setText("Rejected");
                    topIcon.setImageDrawable(getActivity()
                            .getResources()
                            .getDrawable(IconRes.stepError));
                    bottomIcon.setImageDrawable(getActivity().getResources().getDrawable(IconRes.bannerFailed));
                    break;
                default:
                    label.setText("Incomplete");
                    topIcon.setImageDrawable(getActivity()
                            .getResources()
                            .getDrawable(IconRes.stepError));
                    bottomIcon.setImageDrawable(getActivity().getResources().getDrawable(IconRes.bannerFailed));
                    break;
            }
            // Keys come back in insertion order because details is a LinkedHashMap, so rows appear
            // as showSubmitResultDialog inserted them.
            Iterator<String> keySetIterator = details.keySet()
                    .iterator();

            View v;
            TextView key;
            TextView data;


            while (keySetIterator.hasNext())
            {

                String str = keySetIterator.next();
                // Inflated with no parent; addView attaches each row to the container afterwards.
                v = inflater.inflate(LayoutRes.submitResponseRow, null);
                key = v.findViewById(ViewId.detailKey);
                data = v.findViewById(ViewId.detailValue);
                key.setText(str);
                data.setText(details.get(str));
                elements.addView(v);

            }


            Button dismiss = dialogView.findViewById(ViewId.dismissButton);

            dismiss.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    SubmitResponseDialog.this.dismiss();
                }
            });

            // The custom view is placed inside an AlertDialog, so only the dismiss button closes
            // it from within the layout.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);
            return builder.create();
        }


    }


    /**
     * Public save action; the payload says whether to leave the screen after saving. A non-empty
     * serial number is required, otherwise an alert is shown and nothing is saved.
     */
    public Action1<Object> saveListener = new Action1<Object>()
    {
        @Override
        public void call(Object finish)
        {
            postModel.claim = claim;
            // The payload must be a Boolean or this cast throws.
            final boolean finished = (boolean) finish;
            if (claim.unitDetails.serialNumber != null && !claim.unitDetails.serialNumber.isEmpty())
            {
                // A fresh subject is created before subscribing so this subscriber only sees the
                // outcome of the save started below.
                loginResultSubject = BehaviorSubject2.create();
                saveClaimSubscription = loginResultSubject.subscribe(new Action1<Object>()
                {
                    @Override
                    public void call(Object saved)
                    {
                        // Unsubscribes on the first outcome so a later save from another flow
                        // cannot trigger this navigation or toast.
                        saveClaimSubscription.unsubscribe();
                        loadingDialog.dismiss();
                        if (finished)
                        {
                            navigateBack();
                        } else
                        {
                            Toast.makeText(getActivity(), "Claim Saved", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });

                loadingDialog.show(getActivity());
                saveClaim();
            } else
            {
                showErrorDialog(StringRes.serialRequiredForSave);
            }
        }
    };


    /**
     * Posts to the UI thread because it can be reached from presenter callbacks; pops this screen
     * off the back stack when entries exist, otherwise finishes the activity.
     */
    private void navigateBack()
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity().getSupportFragmentManager()
                        .getBackStackEntryCount() > 0)
                {
                    getActivity().getSupportFragmentManager()
                            .popBackStack();
                } else
                {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Attached to submitClaimErrors in onResume. A 401 whose first error has the credential-decode
     * field or a "Token Expired" message refreshes the token and resubmits; other 401s show the
     * server dialog; everything else shows the response text as an error message.
     */
    private Action1<ClaimsPresenter.ClaimErrorResponse> errorListener = new Action1<ClaimsPresenter.ClaimErrorResponse>()
    {
        @Override
        public void call(ClaimsPresenter.ClaimErrorResponse errorResponse)
        {
            // The size check comes first, so an empty error list falls to the generic message
            // instead of failing on get(0).
            if (errorResponse.errors.size() > 0 && errorResponse.errors.get(0).code.equalsIgnoreCase("401"))
            {
                ErrorDetail cause = errorResponse.errors.get(0);
                if ("WARRANTY_UNABLE_TO_DECODE_CREDENTIALS".equalsIgnoreCase(cause.field))
                {
                    refreshTokenAndRetry();
                } else if (cause.message.contains("Token Expired"))
                {
                    refreshTokenAndRetry();
                } else
                {
                    loadingDialog.dismiss();
                    showServerError();
                }
            } else
            {
                loadingDialog.dismiss();
                showMessage(0, errorResponse.toString(), null);

            }
        }
    };

    /**
     * Attached to submitClaimResult in onResume; copies the result into claimDetails, creating it
     * when absent, shows a status-3 message (accent tint), then refreshes editability and opens
     * the result dialog.
     */
    private Action1<SubmitClaimResult> submitListener = new Action1<SubmitClaimResult>()
    {
        @Override
        public void call(SubmitClaimResult result)
        {
            loadingDialog.dismiss();
            showMessage(3, result.data.toString(), null);
            if (claim.claimDetails == null)
            {
                claim.claimDetails = new Claim.ClaimDetails();
            }
            claim.claimDetails.claimNum = result.data.claimNumber;
            claim.claimDetails.status = result.data.claimStatus;
            claim.claimDetails.rejectReason = result.data.rejectReason;
            claim.claimDetails.validationErrors = result.data.validationErrors;
            claim.claimDetails.approvedAmount = result.data.approvedAmount;


            // Setting claimStatus before updateEditableState lets the new status take effect:
            // "Approved" makes isEditable false, which hides the footer and tells the tabs
            // isEditable false.
            claimStatus = result.data.claimStatus;

            updateEditableState();
            showSubmitResultDialog(result.data);


        }
    };

    /**
     * Attached to submitClaimNetworkErrors; guests or users without a bench token get a tappable
     * login prompt, authenticated users get the plain unauthorized message.
     */
    private Action1<Object> unauthorizedListener = new Action1<Object>()
    {
        @Override
        public void call(Object event)
        {
            loadingDialog.dismiss();

            if (!isUserAuthenticated())
            {
                // Built as HTML with a font color tag around the link text; showMessage renders it
                // through AppUtils.setHtmlText.
                String loginPrompt =
                        getResources().getString(StringRes.loginPromptStart) + " "
                                + "<font color=" + getResources().getString(StringRes.linkColor) + ">"
                                + getResources().getString(StringRes.loginLink)
                                + "</font> " + getResources().getString(StringRes.loginPromptEnd);
                // Tapping the message text hides the panel and opens login.
                showMessage(0, loginPrompt, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        errorPanel.setVisibility(View.GONE);
                        AuthNavigator.startLogin(getActivity());
                    }
                });
            } else
            {
                showMessage(0, getResources().getString(StringRes.unauthorizedMessage), null);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            submitClaim();
        }
    };

    /**
     * Wired to the save button; saves the claim first and, only when the save reports TRUE,
     * transfers it for email using the id the save stored.
     */
    private View.OnClickListener sendEmailClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (claim.unitDetails.serialNumber != null && !claim.unitDetails.serialNumber.isEmpty())
            {
                loginResultSubject = BehaviorSubject2.create();
                sendEmailSubscription = loginResultSubject.subscribe(new Action1<Object>()
                {
                    @Override
                    public void call(Object saved)
                    {
                        sendEmailSubscription.unsubscribe();
                        if ((boolean) saved)
                        {
                            // The save callbacks assign claim.claimId before emitting TRUE, so the
                            // id here belongs to the claim just saved.
                            emailClaim(String.valueOf(claim.claimId));

                        } else
                        {
                            loadingDialog.dismiss();
                        }
                    }
                });
                // The claim is saved first so that it has an id to email
                loadingDialog.show(getActivity());
                saveClaim();
            } else
            {
                showErrorDialog(StringRes.serialRequiredForEmail);
            }
        }
    };


    // Emits whether the last save of the claim succeeded
    private BehaviorSubject2<Object> loginResultSubject = BehaviorSubject2.create();

    /**
     * Resolves the presenter, loading dialog and preferences, then prepares the claim before any
     * view exists: copies warrantyData when it was set beforehand, fills the account number from
     * stored credentials, ensures a reference number and stores the claim locally.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadingDialog = ServiceLocator.get(EntitlementPopUp.class);
        claimService = ServiceLocator.get(ClaimsPresenter.class);
        accountService = ServiceLocator.get(AppPreferences.class);

        stateSubject = BehaviorSubject2.create();
        BehaviorSubject2.create();
        this.host = (StringEventListener) getActivity();
        this.typeface = FontLoader.getRegular(getActivity());

        // warrantyData is a public field, so it takes effect only if assigned before onCreate
        // runs.
        if (warrantyData != null)
        {
            copyWarrantyData(warrantyData);
        }
        ServiceBenchCredentials serviceBenchCredentials = accountService.getServiceBenchCredentials(
                getActivity()
        );
        if (serviceBenchCredentials != null)
        {
            if (serviceBenchCredentials.username != null &&
                    !serviceBenchCredentials.username.isEmpty())
            {
                // The stored username is used only when the claim has no account number yet; an
                // existing value is kept.
                if (claim.customerDetails.accountNumber == null ||
                        claim.customerDetails.accountNumber.isEmpty())
                {
                    claim.customerDetails.accountNumber = serviceBenchCredentials.username;
                }
            }
        }
        // copyWarrantyData already assigns a reference number, so this only triggers for claims
        // without warranty data and without a reference.
        if (claim.generalDetails.referenceNumber == null || claim.generalDetails.referenceNumber.isEmpty())
        {
            claim.generalDetails.referenceNumber = claimService.generateClaimId();
        }
        // Runs on the calling thread here, unlike saveClaimAsync, so the claim is stored before
        // the view is built.
        claimService.saveClaimLocally(claim);
        activity = getActivity();
        AppUtils.addKeyboardListener(activity, keyboardVisibilityListener);
    }

    /**
     * Inflates the layout, builds the pager and tabs, styles the footer buttons by authentication
     * state and prepares the hidden message panel.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        updateEditableState();

                        // A claim that already has both a claim number and a status shows its
                        // details in the message panel once the layout exists.
                        if (claim.claimDetails != null &&
                                claim.claimDetails.claimNum != null &&
                                !claim.claimDetails.claimNum.isEmpty() &&
                                claim.claimDetails.status != null &&
                                !claim.claimDetails.status.isEmpty())
                        {
                            showMessage(0, claim.claimDetails.toString(), null);
                        }

                        // Removing the listener inside its own callback makes this block run on
                        // the first layout pass only.
                        rootView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });

        viewPager = (ViewPager) rootView.findViewById(ViewId.viewPager);
        // With four pages any page has at most three neighbours, so a limit of 4 keeps every tab
        // fragment alive while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // The pager's own state is neither saved nor restored when the parent dispatches instance
        // state.
        viewPager.setSaveFromParentEnabled(false);
        tabLayout = (TabLayout) rootView.findViewById(ViewId.tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Hides the soft keyboard whenever a tab is selected so it does not stay up over
                // the new page.
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        ViewGroup.LayoutParams params = tabLayout.getLayoutParams();
        // Tab height is 10% of the screen height, multiplied before dividing so integer math keeps
        // precision: 1920 * 10 / 100 = 192 pixels.
        int height = AppUtils.getScreenHeight(getActivity()) * 10 / 100;
        params.height = height;
        tabLayout.setLayoutParams(params);


        // TabLayout creates its tabs from the adapter set later in setupViewPager; setupTabs
        // depends on those four tabs existing when it calls getTabAt.
        tabLayout.setupWithViewPager(viewPager);

        footerLayout = (LinearLayout) rootView.findViewById(ViewId.footerLayout);

        submitButton = (Button) rootView.findViewById(ViewId.submitButton);
        // Authenticated users get submit as the primary button and save as secondary; for guests
        // the two styles are swapped.
        submitButton.setBackground(isUserAuthenticated() ? getResources().getDrawable(IconRes.primaryButtonBackground)
                : getResources().getDrawable(IconRes.secondaryButtonBackground));
        submitButton.setTextColor(
                isUserAuthenticated() ? getResources().getColor(ColorRes.primaryButtonText)
                        : getResources().getColor(ColorRes.secondaryButtonText));
        submitButton.setOnClickListener(submitClickListener);

        saveButton = (Button) rootView.findViewById(ViewId.saveButton);
        saveButton.setBackground(isUserAuthenticated() ? getResources().getDrawable(IconRes.secondaryButtonBackground)
                : getResources().getDrawable(IconRes.primaryButtonBackground));
        saveButton.setTextColor(isUserAuthenticated() ? getResources().getColor(ColorRes.secondaryButtonText)
                : getResources().getColor(ColorRes.primaryButtonText));
        saveButton.setOnClickListener(sendEmailClickListener);

        // Must run before setupViewPager and setupTabs, which read the tab fragment fields it
        // assigns.
        linkFragments();

        setupViewPager(viewPager);
        setupTabs();

        errorPanel = rootView.findViewById(ViewId.messagePanel);
        errorPanel.setVisibility(View.GONE);
        errorText = rootView.findViewById(ViewId.messageText);
        errorText.setText(getResources().getString(StringRes.defaultMessage));
        // Lets long messages scroll inside the text view instead of growing the panel.
        errorText.setMovementMethod(new ScrollingMovementMethod());
        errorIcon = rootView.findViewById(ViewId.messageIcon);
        errorCloseButton = rootView.findViewById(ViewId.messageCloseButton);
        errorCloseButton.setImageResource(IconRes.close);
        errorCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                errorPanel.setVisibility(View.GONE);
            }
        });

        return rootView;
    }

    /**
     * Releases the three presenter subscriptions made in onResume so results arriving while paused
     * are not handled here, and notifies the host with this fragment's tag.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        resumed = false;
        host.onFirst(getTag());
        unauthorizedSubscription.unsubscribe();
        loadSubscription.unsubscribe();
        submitSubscription.unsubscribe();

    }


    /**
     * Notifies the host, refreshes editability and attaches the error, result and network-error
     * listeners that onPause releases.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        host.onSecond(TAG);
        updateEditableState();
        resumed = true;
        loadSubscription = claimService.submitClaimErrors.subscribe(errorListener);
        submitSubscription = claimService.submitClaimResult.subscribe(submitListener);
        unauthorizedSubscription = claimService.submitClaimNetworkErrors.subscribe(unauthorizedListener);
    }

    /***
     * Sets the values of the draft back from the backup,
     * freeing edits done on the main
     * Claim object which may need to be abandoned.
     */
    public void applyDraftChanges()
    {
        // The backup's parts list object itself is assigned, so afterwards both claims share one
        // list.
        claim.partsDetailsList = claimBackup.partsDetailsList;

        claim.unitDetails.serialNumber = claimBackup.unitDetails.serialNumber;
        claim.unitDetails.modelNumber = claimBackup.unitDetails.modelNumber;

        claim.unitDetails.installDate = claimBackup.unitDetails.installDate;
        claim.unitDetails.equipment = claimBackup.unitDetails.equipment;

        // Values are copied into the existing nested objects instead of replacing claim, so tab
        // fragments holding the same Claim reference see the restored values.
        claim.customerDetails.address.address1 = claimBackup.customerDetails.address.address1;
        claim.customerDetails.address.address2 = claimBackup.customerDetails.address.address2;
        claim.customerDetails.address.address3 = claimBackup.customerDetails.address.address3;
        claim.customerDetails.address.city = claimBackup.customerDetails.address.city;
        claim.customerDetails.address.country = claimBackup.customerDetails.address.country;
        claim.customerDetails.address.phone = claimBackup.customerDetails.address.phone;
        claim.customerDetails.address.region = claimBackup.customerDetails.address.region;
        claim.customerDetails.address.zipcode = claimBackup.customerDetails.address.zipcode;

        claim.generalDetails.comment = claimBackup.generalDetails.comment;
        claim.generalDetails.agreementNumber = claimBackup.generalDetails.agreementNumber;
        claim.generalDetails.applicationType = claimBackup.generalDetails.applicationType;
        claim.generalDetails.authorizationNumber = claimBackup.generalDetails.authorizationNumber;
        claim.generalDetails.customerComplaint = claimBackup.generalDetails.customerComplaint;
        claim.generalDetails.warrantyType = claimBackup.generalDetails.warrantyType;
        claim.generalDetails.freightAmount = claimBackup.generalDetails.freightAmount;
        claim.generalDetails.holdB = claimBackup.generalDetails.holdB;
        claim.generalDetails.laborHours = claimBackup.generalDetails.laborHours;
        claim.generalDetails.localTaxAmount = claimBackup.generalDetails.localTaxAmount;
        claim.generalDetails.stateTaxAmount = claimBackup.generalDetails.stateTaxAmount;
        claim.generalDetails.weight = claimBackup.generalDetails.weight;

        // claimDetails are restored only when the backup has them; a backup made from a claim
        // without details leaves the current ones as they are.
        if (claimBackup.claimDetails != null)
        {
            claim.claimDetails.status = claimBackup.claimDetails.status;
            claim.claimDetails.approveDate = claimBackup.claimDetails.approveDate;
            claim.claimDetails.claimDate = claimBackup.claimDetails.claimDate;
            claim.claimDetails.claimNum = claimBackup.claimDetails.claimNum;
            claim.claimDetails.approvedAmount = claimBackup.claimDetails.approvedAmount;
            claim.claimDetails.validationErrors = claimBackup.claimDetails.validationErrors;
        }

        claim.serviceDetails.causalPartDefectCode = claimBackup.serviceDetails.causalPartDefectCode;
        claim.serviceDetails.repairCategory = claimBackup.serviceDetails.repairCategory;
        claim.serviceDetails.serviceCompleteDate = claimBackup.serviceDetails.serviceCompleteDate;
        claim.serviceDetails.serviceExplanation = claimBackup.serviceDetails.serviceExplanation;
        claim.serviceDetails.serviceRequestDate = claimBackup.serviceDetails.serviceRequestDate;

        claim.serviceDetails.diagnosticHours = claimBackup.serviceDetails.diagnosticHours;
        claim.serviceDetails.isPaidWithCreditCard = claimBackup.serviceDetails.isPaidWithCreditCard;
        claim.serviceDetails.serviceMaterials = claimBackup.serviceDetails.serviceMaterials;
        claim.serviceDetails.travelHours = claimBackup.serviceDetails.travelHours;

    }

    public Claim getClaim()
    {
        return claim;
    }

    /**
     * Editable while the status is unset or one of not_shared, saved, Incomplete or Rejected,
     * compared without case; "SAVED" is editable, "Approved" is not.
     */
    public boolean isEditable()
    {
        return claimStatus == null ||
                claimStatus.equalsIgnoreCase("not_shared") ||
                claimStatus.equalsIgnoreCase("saved") ||
                claimStatus.equalsIgnoreCase("Incomplete") ||
                claimStatus.equalsIgnoreCase("Rejected");
    }

    /**
     * Points all existing tab fragments at the new claim, then rebuilds claimBackup so
     * applyDraftChanges can revert to this state.
     */
    public void setClaim(Claim claim)
    {
        this.claim = claim;
        if (generalTab != null)
        {
            generalTab.claim = claim;
        }
        if (customerTab != null)
        {
            customerTab.claim = claim;
        }
        if (partsTab != null)
        {
            partsTab.claim = claim;
        }

        if (repairTab != null)
        {
            repairTab.claim = claim;
        }
        // Keeps a deep copy of the claim so that edits can be reverted
        try
        {
            // Each section is replaced by its own clone so the backup does not share unit,
            // service, general, customer or claim-details objects with the live claim.
            claimBackup = (Claim) claim.clone();
            claimBackup.unitDetails = (Claim.ClaimUnitDetails) ((Claim) claim.clone()).unitDetails.clone();
            claimBackup.serviceDetails = (Claim.ClaimServiceDetails) ((Claim) claim.clone()).serviceDetails.clone();
            claimBackup.generalDetails = (Claim.ClaimGeneralDetails) ((Claim) claim.clone()).generalDetails.clone();
            claimBackup.customerDetails = (Claim.ClaimCustomerDetails) ((Claim) claim.clone()).customerDetails.clone();
            // A claim without claimDetails gives a backup with null details, which
            // applyDraftChanges checks before copying.
            claimBackup.claimDetails = ((Claim) claim.clone()).claimDetails != null ?
                    (Claim.ClaimDetails) ((Claim) claim.clone()).claimDetails.clone() : null;
            // The address is cloned separately after the customer section, so the backup's
            // customer details hold their own address object.
            claimBackup.customerDetails.address =
                    (Claim.ClaimCustomerAddress) ((Claim) claim.clone()).customerDetails.address.clone();

        } catch (CloneNotSupportedException e)
        {
            // On failure the stack trace is printed and claimBackup keeps whatever was assigned
            // before the exception.
            e.printStackTrace();
        }


    }

    /**
     * Pager adapter backed by two parallel lists that addFragment keeps in step, so a position
     * indexes both the fragment and its title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter
    {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);

        }

        @Override
        public long getItemId(int position)
        {
            // FragmentPagerAdapter uses this id to tag and find existing fragments, so each tab is
            // identified by its fragment's hashCode rather than its position.
            return fragments.get(position).hashCode();
        }


    }




    /**
     * Second step of the tutorial chain, pointing at the submit button; its dismissal starts the
     * transfer tutorial.
     */
    public void showSubmitTutorial()
    {
        Tutorial.with(getActivity())
                .setOnDismissListener(new Tutorial.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                        showTransferTutorial();
                    }
                })
                .setLayout(LayoutRes.tutorialSubmit)
                .setTarget(submitButton)
                .build()
                .setSingleUse()
                .show("tutorial_submit");
    }


    /**
     * Third step, pointing at the save button that starts the email transfer; its dismissal starts
     * the save tutorial.
     */
    private void showTransferTutorial()
    {
        Tutorial.with(getActivity())
                .setOnDismissListener(new Tutorial.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {

                        showSaveTutorial();
                    }
                })
                .setLayout(LayoutRes.tutorialTransfer)
                .setTarget(saveButton)
                .build()
                .setSingleUse()
                .show("tutorial_transfer");
    }

    /**
     * Last step of the chain; it has no dismiss listener, so nothing follows it.
     */
    private void showSaveTutorial()
    {
        Tutorial.with(getActivity())
                .setFullScreen(true)
                .setLayout(LayoutRes.tutorialSave)
                .setTargetId(ViewId.saveTutorialTarget)
                .build()
                .setSingleUse()
                .show("tutorial_save");
    }

    /**
     * Subscribes to the transfer result and error before calling transferClaimRemotely so neither
     * outcome is missed; either callback unsubscribes both, then dismisses the loading dialog on
     * the UI thread.
     */
    private void emailClaim(String claimId)
    {
        emailSubscription = claimService.transferClaimResult.subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object transferCode)
            {
                // Builds the email subject and HTML body around the transfer code returned by the
                // presenter.
                ClaimEmail emailClaim = ClaimEmail.forTransferCode(getActivity(), (String) transferCode);
                emailSubscription.unsubscribe();
                emailErrorSubscription.unsubscribe();

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadingDialog.dismiss();

                        Intent emailIntent =
                                new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                emailClaim.subject);
                        // The HTML body is converted to styled text for the send intent, and the
                        // chooser lets the user pick the mail app.
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                Html.fromHtml(emailClaim.body));
                        emailIntent.setType("text/html");

                        startActivity(
                                Intent.createChooser(
                                        emailIntent, "Select Email Sending App :")
                        );
                    }
                });

            }
        });

        emailErrorSubscription = claimService.transferClaimError.subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object message)
            {
                emailSubscription.unsubscribe();
                emailErrorSubscription.unsubscribe();
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadingDialog.dismiss();
                        // The error payload must be a String; it is shown as an error message.
                        showMessage(0, (String) message, null);
                    }
                });


            }
        });

        claimService.transferClaimRemotely(claimId);
    }


    /**
     * Creates the four tab fragments on the shared claim and wires their subjects to each other so
     * events in one tab reach another; called from onCreateView, so each new view gets new tab
     * instances.
     */
    private void linkFragments()
    {
        // Tabs
        generalTab = new ClaimTabGeneralFragment();
        generalTab.claim = claim;
        customerTab = new ClaimTabCustomerFragment();
        customerTab.claim = claim;
        partsTab = new ClaimTabPartsFragment();
        partsTab.claim = claim;
        repairTab = new ClaimTabRepairFragment();
        repairTab.claim = claim;
        // General Tab Fragment
        this.generalTab.modelSearchSubject.subscribe(partsTab.replacementMpnResultAction);
        // Both the general tab's service parts subject and the customer tab's residential subject
        // drive the repair tab's onWarrantyToggled action.
        this.generalTab.servicePartsSubject.subscribe(repairTab.onWarrantyToggled);
        this.generalTab.optionalSubject.subscribe(partsTab.replacementToggleAction);

        // Customer Fragment
        this.customerTab.residentialSubject.subscribe(repairTab.onWarrantyToggled);

        // Parts Fragment
        this.partsTab.readOnlySubject.subscribe(generalTab.unitExchangeListener);
    }


    /**
     * True only for a non-guest role that also has a bench token in the presenter; it decides the
     * login prompt and the button styling.
     */
    private boolean isUserAuthenticated()
    {
        return (ServiceLocator.get(BaseViewModel.class)
                .getUserRole() != UserRole.GUEST) && claimService.hasBenchToken();
    }


    /**
     * Without stored bench credentials or an encrypted token, the claim is saved and the server
     * dialog follows a successful save; otherwise the claim is submitted with the decrypted token
     * and the outcome arrives through the listeners attached in onResume.
     */
    private void submitClaim()
    {

        ServiceBenchCredentials sv = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(getActivity());


        loadingDialog.show(getActivity());


        if (sv == null || sv.encryptedToken == null)
        {
            // Without a stored token the claim is saved first
            loginResultSubject = BehaviorSubject2.create();
            this.loginSubscription = loginResultSubject.subscribe(new Action1<Object>()
            {
                @Override
                public void call(Object saved)
                {
                    loadingDialog.dismiss();
                    loginSubscription.unsubscribe();
                    if ((boolean) saved)
                    {
                        showServerError();
                    } else
                    {
                        // A failed save in this path shows the save-failed message instead of the
                        // server dialog.
                        showMessage(0, getActivity().getResources().getString(StringRes.saveFailedMessage), null);
                    }
                }
            });

            saveClaim();

        } else
        {
            // Marks the body for saving and sends a one-element manufacturer list taken from
            // AppConfig.carrierPair.
            postModel.save = true;
            postModel.claim = claim;

            postModel.claimId = postModel.claim.claimId;
            postModel.manufacturer = java.util.Collections.singletonList(AppConfig.carrierPair.first);

            // The first part in the list is flagged as the causal part; an empty or null list is
            // left alone.
            if (postModel.claim.partsDetailsList != null &&
                    postModel.claim.partsDetailsList.size() > 0)
            {
                postModel.claim.partsDetailsList.get(0).isCausalPart = true;
            }

            claimService.submitClaim(AppUtils.decrypt(sv.encryptedToken, CryptoKeyStore.ALIAS_SERVICE_BENCH_TOKEN), postModel);
        }
    }


    /**
     * Re-authenticates with the stored username, tenancy and decrypted password. On a new token
     * the credentials are stored again with it and submitClaim is repeated; on an auth error the
     * loading dialog closes and the server dialog is shown.
     */
    private void refreshTokenAndRetry()
    {
        ServiceBenchCredentials serviceBenchCredentials = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(getActivity());

        AuthCredentials authCredentials = new AuthCredentials();
        authCredentials.username = serviceBenchCredentials.username;
        authCredentials.tenancyId = serviceBenchCredentials.tenancyId;
        authCredentials.password = AppUtils.decrypt(serviceBenchCredentials.encryptedPassword, CryptoKeyStore.ALIAS_SERVICE_BENCH_PASSWORD);

        // Both subscriptions are made before the request so the response cannot arrive unobserved;
        // each unsubscribes itself on first use.
        this.tokenSubscription = claimService.serviceBenchCredentials.subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object token)
            {
                tokenSubscription.unsubscribe();
                String newToken = (String) token;

                String oldUsername = serviceBenchCredentials.username;
                String tenancyId = serviceBenchCredentials.tenancyId;
                EncryptedBlob passwordEncryptedPacket = serviceBenchCredentials.encryptedPassword;
                EncryptedBlob tokenEncryptedPacket = AppUtils.encrypt(newToken, CryptoKeyStore.ALIAS_SERVICE_BENCH_TOKEN);
                String expiresAt = serviceBenchCredentials.expiresAt;
                boolean rememberService = serviceBenchCredentials.remember;

                // Every stored value, including expiresAt and the remember flag, is written back
                // unchanged except the token, which is replaced by the newly encrypted one.
                ServiceLocator.get(AppPreferences.class).saveServiceBenchCredentials(getActivity(), oldUsername, tenancyId, passwordEncryptedPacket,
                        expiresAt, rememberService, tokenEncryptedPacket);

                submitClaim();
            }
        });

        this.tokenErrorSubscription = claimService.serviceBenchAuthError.subscribe(new Action1<Object>()
        {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void call(Object error)
            {
                tokenErrorSubscription.unsubscribe();
                loadingDialog.dismiss();
                showServerError();
            }
        });
        // The request carries the current user's id alongside the bench credentials.
        AuthRequest authRequest = new AuthRequest();
        authRequest.userId = ServiceLocator.get(BaseViewModel.class).getUserId();
        authRequest.credentials = authCredentials;

        loadingDialog.show(getActivity());

        claimService.requestServiceBenchAuthentication(authRequest);
    }

    // Creates the claim on the server, or updates it once it has an id
    private void saveClaim()
    {
        // The four subscriptions are replaced on every call, and the previous ones are
        // unsubscribed first so earlier listeners do not fire again on later results.
        if (claimIdSubscription != null)
        {
            claimIdSubscription.unsubscribe();
            claimIdErrorSubscription.unsubscribe();
            saveSubscription.unsubscribe();
            saveErrorSubscription.unsubscribe();
        }
        // New claims get their server id as a string; Integer.parseInt turns "42" into 42 and
        // throws NumberFormatException on non-numeric text.
        claimIdSubscription = claimService.saveClaimFormId.subscribe(new Action1<String>()
        {
            @Override
            public void call(String id)
            {
                claim.claimId = Integer.parseInt(id);
                postModel.claim = claim;
                // The local copy is written before TRUE is emitted, and the waiting flow then
                // reads claim.claimId, already set above.
                saveClaimAsync();
                loginResultSubject.onNext(Boolean.TRUE);
            }
        });
        // Both error callbacks emit FALSE to the waiting flow and show the error text, so the
        // payload must be a String.
        claimIdErrorSubscription = claimService.saveClaimFormError.subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object message)
            {
                loginResultSubject.onNext(Boolean.FALSE);
                showMessage(0, (String) message, null);
            }
        });
        // Updates echo the stored claim back; only its id is taken over, while the local fields
        // stay as edited.
        saveSubscription = claimService.updateClaimResult.subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object updatedClaim)
            {
                Claim savedClaim = (Claim) updatedClaim;
                claim.claimId = savedClaim.claimId;
                postModel.claim = claim;
                saveClaimAsync();
                loginResultSubject.onNext(Boolean.TRUE);
            }
        });
        saveErrorSubscription = claimService.updateClaimError.subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object message)
            {
                loginResultSubject.onNext(Boolean.FALSE);
                showMessage(0, (String) message, null);
            }
        });
        if (claim.partsDetailsList != null && postModel.claim.partsDetailsList.size() > 0)
        {
            // The first part is flagged as causal before each save, as in submitClaim.
            claim.partsDetailsList.get(0).isCausalPart = true;
        }
        postModel.claim = claim;
        Integer claimId = postModel.claim.claimId;
        // A null or non-positive id means the claim was never created on the server: id 0 goes to
        // saveClaimForm, id 42 goes to updateClaim.
        if (claimId != null && claimId > 0)
        {
            claimService.updateClaim(postModel);
        } else
        {
            claimService.saveClaimForm(postModel);
        }
    }

    /**
     * Writes the local copy on a newly started thread so the presenter callback that calls it
     * returns without waiting for storage.
     */
    private void saveClaimAsync()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                claimService.saveClaimLocally(claim);
            }
        }).start();
    }

    @SuppressLint("NewApi")
    public void showMessage(int status, String message, View.OnClickListener handler)
    {

        errorPanel.setVisibility(View.VISIBLE);
        errorPanel.setBackgroundColor(AppUtils.getColor(getActivity(), ColorRes.messageBackground));
        errorPanel.setElevation(6f);
        errorIcon.setImageResource(IconRes.messageIcon);
        errorIcon.setVisibility(View.VISIBLE);
        errorCloseButton.setVisibility(View.VISIBLE);
        errorCloseButton.setColorFilter(AppUtils.getColor(getActivity(), ColorRes.messageText));
        errorCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                errorPanel.setVisibility(View.GONE);
            }
        });
        AppUtils.setHtmlText(errorText, message);
        errorText.setTextColor(AppUtils.getColor(getActivity(), ColorRes.messageText));

        // A null handler leaves any text click listener from an earlier call attached.
        if (handler != null)
        {
            errorText.setOnClickListener(handler);
        }

        switch (status)
        {
            case 0:
                errorIcon.setImageResource(IconRes.messageIcon);
                errorIcon.setColorFilter(AppUtils.getColor(getActivity(), ColorRes.errorTint));
                break;
            case 1:
                errorIcon.setImageResource(IconRes.messageIcon);
                errorIcon.setColorFilter(AppUtils.getColor(getActivity(), ColorRes.warningTint));
                break;
            case 2:
                errorIcon.setImageResource(IconRes.messageIcon);
                errorIcon.setColorFilter(AppUtils.getColor(getActivity(), ColorRes.messageText));
                break;
            default:
                errorIcon.setImageResource(IconRes.messageIcon);
                errorIcon.setColorFilter(AppUtils.getColor(getActivity(), ColorRes.accent));
                break;
        }

    }


    /**
     * Fired by the general tab's warrantyDataSubject so the customer tab reloads its fields after
     * warranty data changes.
     */
    private Action1 refreshCustomerListener = new Action1()
    {
        @Override
        public void call(Object event)
        {

            customerTab.refreshFields();


        }
    };

    /**
     * Builds the custom header for tab 0 and connects the general tab's subjects; the same header
     * layout is reused for every tab.
     */
    private View createGeneralTab()
    {
        RelativeLayout tab = (RelativeLayout)
                LayoutInflater.from(getActivity())
                        .inflate(LayoutRes.claimTabHeader, null);
        TextView label = (TextView) tab.findViewById(ViewId.tabLabel);
        label.setTypeface(typeface);
        label.setText(getActivity().getResources().getString(StringRes.generalTab));
        label.setContentDescription(getActivity()
                .getString(StringRes.generalTabDescription));

        final ImageView stepIcon = (ImageView) tab.findViewById(ViewId.tabIcon);
        stepIcon.setImageResource(IconRes.stepEmpty);

        // The status subject is created here and the general tab's completion subject is the
        // shared editableSubject, so both must be set before the tab fragment publishes on them.
        this.generalTab.tabStatusSubject = BehaviorSubject2.create();
        this.generalTab.completionSubject = editableSubject;

        this.generalTab.warrantyDataSubject.subscribe(refreshCustomerListener);
        this.generalTab.tutorialSubject.subscribe(tabsTutorialListener);

        // skip(1) drops the first status the subject emits; each later status stores the claim
        // locally and updates the icon only when the pair names the GENERAL tab.
        this.generalTab.tabStatusSubject.skip(1).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object tabStatus)
            {
                claimService.saveClaimLocally(claim);
                Pair pair = (Pair) tabStatus;
                if (pair.first == TabType.GENERAL)
                {
                    updateStepIcon(stepIcon, (FillState) pair.second);
                }
            }
        });

        return tab;
    }

    /**
     * Maps a fill state to its step icon; a value outside the four handled states leaves the icon
     * unchanged.
     */
    private void updateStepIcon(ImageView icon, FillState val)
    {
        if (val == FillState.COMPLETED)
        {
            icon.setImageResource(IconRes.stepCompleted);
        } else if (val == FillState.INCOMPLETE)
        {
            icon.setImageResource(IconRes.stepIncomplete);
        } else if (val == FillState.EMPTY)
        {
            icon.setImageResource(IconRes.stepEmpty);
        } else if (val == FillState.INCOMPLETE_WITH_ERRORS)
        {
            icon.setImageResource(IconRes.stepError);
        }
    }

    /**
     * Header for tab 1; the customer tab's statuses store the claim and update the icon only for
     * pairs naming CUSTOMER.
     */
    private View createCustomerTab()
    {
        RelativeLayout tab = (RelativeLayout)
                LayoutInflater.from(getActivity())
                        .inflate(LayoutRes.claimTabHeader, null);
        TextView label = (TextView) tab.findViewById(ViewId.tabLabel);
        label.setTypeface(typeface);
        label.setText(getActivity().getResources().getString(StringRes.customerTab));
        label.setContentDescription(getActivity()
                .getString(StringRes.customerTabDescription));

        final ImageView stepIcon = (ImageView) tab.findViewById(ViewId.tabIcon);
        stepIcon.setImageResource(IconRes.stepEmpty);

        this.customerTab.completionSubject = BehaviorSubject2.create();
        this.customerTab.formChanges = editableSubject;

        this.customerTab.completionSubject.skip(1).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object tabStatus)
            {
                claimService.saveClaimLocally(claim);
                Pair pair = (Pair) tabStatus;
                if (pair.first == TabType.CUSTOMER)
                {
                    updateStepIcon(stepIcon, (FillState) pair.second);
                }
            }
        });
        return tab;
    }

    /**
     * Header for tab 2; statuses store the claim and update the icon only for pairs naming PARTS.
     */
    private View createPartsTab()
    {
        RelativeLayout tab = (RelativeLayout)
                LayoutInflater.from(getActivity())
                        .inflate(LayoutRes.claimTabHeader, null);
        TextView label = (TextView) tab.findViewById(ViewId.tabLabel);
        label.setTypeface(typeface);
        label.setText(getActivity().getResources().getString(StringRes.partsTab));

        final ImageView stepIcon = (ImageView) tab.findViewById(ViewId.tabIcon);
        stepIcon.setImageResource(IconRes.stepEmpty);

        this.partsTab.statusSubject = BehaviorSubject2.create();
        this.partsTab.editableStateSubject = editableSubject;

        this.partsTab.statusSubject.skip(1).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object tabStatus)
            {
                claimService.saveClaimLocally(claim);
                Pair pair = (Pair) tabStatus;
                if (pair.first == TabType.PARTS)
                {
                    updateStepIcon(stepIcon, (FillState) pair.second);
                }
            }
        });
        return tab;
    }

    /**
     * Header for tab 3; statuses store the claim and update the icon only for pairs naming REPAIR.
     */
    private View createRepairTab()
    {
        RelativeLayout tab = (RelativeLayout)
                LayoutInflater.from(getActivity())
                        .inflate(LayoutRes.claimTabHeader, null);
        TextView label = (TextView) tab.findViewById(ViewId.tabLabel);
        label.setTypeface(typeface);
        label.setText(getActivity().getResources().getString(StringRes.repairTab));
        label.setContentDescription(getActivity()
                .getString(StringRes.repairTabDescription));


        final ImageView stepIcon = (ImageView) tab.findViewById(ViewId.tabIcon);
        stepIcon.setImageResource(IconRes.stepEmpty);

        this.repairTab.repairStatusSubject = BehaviorSubject2.create();
        this.repairTab.dataSubject = editableSubject;

        this.repairTab.repairStatusSubject.skip(1).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object tabStatus)
            {
                claimService.saveClaimLocally(claim);
                Pair pair = (Pair) tabStatus;
                if (pair.first == TabType.REPAIR)
                {
                    updateStepIcon(stepIcon, (FillState) pair.second);
                }
            }
        });
        return tab;
    }

    /**
     * Tab indexes 0 to 3 must match the order fragments are added in setupViewPager, otherwise
     * headers would sit over the wrong pages.
     */
    private void setupTabs()
    {

        tabLayout.getTabAt(0).setCustomView(createGeneralTab());
        tabLayout.getTabAt(1).setCustomView(createCustomerTab());
        tabLayout.getTabAt(2).setCustomView(createPartsTab());
        tabLayout.getTabAt(3).setCustomView(createRepairTab());
        styleTabLayout(tabLayout);
    }

    /**
     * Uses the child fragment manager so the tab fragments are nested under this fragment.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        this.pagerAdapter = new TabPagerAdapter(
                getChildFragmentManager()
        );

        pagerAdapter.addFragment(generalTab, "General");
        pagerAdapter.addFragment(customerTab, "Customer");
        pagerAdapter.addFragment(partsTab, "Parts");
        pagerAdapter.addFragment(repairTab, "Repair");

        viewPager.setAdapter(pagerAdapter);


    }

    /**
     * Prefills a claim from warranty data, always generating a fresh reference number; the install
     * address is copied only when present, with its postcode going into zipcode.
     */
    private void copyWarrantyData(WarrantyData dataDump)
    {
        if (dataDump != null)
        {
            claim.generalDetails.referenceNumber = claimService.generateClaimId();

            claim.unitDetails.serialNumber = dataDump.serialNumber;
            claim.unitDetails.modelNumber = dataDump.modelNumber;

            claim.customerDetails.firstName = dataDump.firstName;
            claim.customerDetails.lastName = dataDump.lastName;

            claim.unitDetails.installDate = dataDump.installDate;

            if (dataDump.installAddress != null)
            {
                claim.customerDetails.address.address1 = dataDump.installAddress.address1;
                claim.customerDetails.address.address2 = dataDump.installAddress.address2;

                claim.customerDetails.address.city = dataDump.installAddress.city;
                claim.customerDetails.address.region = dataDump.installAddress.region;
                claim.customerDetails.address.zipcode = dataDump.installAddress.postcode;
                claim.customerDetails.address.country = dataDump.installAddress.country;
            }
        }
    }


}
