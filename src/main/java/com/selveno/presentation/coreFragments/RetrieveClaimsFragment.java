/*
 * Shows a screen where the user types a claim number and imports that claim through a
 * ClaimsPresenter taken from ServiceLocator. onCreate fetches the services, the font and the host
 * activity, creates both subjects and reads an optional "transferCode" argument. Each onResume
 * reads whether a bench token exists, builds the views and logs an analytics event. A search
 * subscribes to the presenter's result and error streams and only then starts the import. The
 * first result goes to claimResults and the first error appears in a banner; without a token, a
 * hint banner shows instead and its taps go to bannerClicks.
 */
package com.selveno.presentation.coreFragments;

import app.services.ClaimsPresenter;
import app.services.EntitlementPopUp;

import com.selveno.presentation.R;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.ClaimModelData;

import rx.functions.Action1;

import app.api.StringEventListener;

import subjects.BehaviorSubject2;

import app.util.AppUtils;
import app.util.FontLoader;
import app.util.AppPreferences;

import koin.locator.ServiceLocator;

import rx.Subscription;

import analytics.Analytics;

import bindings.ObservableSubscriber;

public class RetrieveClaimsFragment extends BaseFragment {

    private Typeface typeface;
    private View rootView;
    private EditText claimNumberField;
    private TextView hintView;
    private ImageButton clearButton;
    /**
     * Receives the claim model of each successful import; code outside this fragment subscribes to
     * it.
     */
    public BehaviorSubject2<Object> claimResults;
    private Button searchButton;
    private ClaimsPresenter claimService;
    private EntitlementPopUp loadingController;
    /**
     * Set from the host activity in onCreate, so an activity that does not implement
     * StringEventListener fails there with a ClassCastException.
     */
    public StringEventListener navigationHost;
    private LinearLayout bannerLayout;
    private TextView bannerText;
    /**
     * Refreshed on every onResume; it decides whether the hint banner shows and whether the search
     * button can be enabled.
     */
    private boolean accessAllowed;
    /**
     * Emits true each time the hint banner itself (not its close icon) is tapped.
     */
    public BehaviorSubject2<Object> bannerClicks;
    /**
     * Holds the listeners of the current import so that a new search or onDestroy can drop them.
     */
    Subscription searchSubscription;
    Subscription errorSubscription;

    /**
     * Stays null unless the arguments carry a "transferCode"; bindSearchInput only prefills the
     * field when this is non-null and non-empty.
     */
    private String initialCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        claimService = ServiceLocator.get(ClaimsPresenter.class);
        loadingController = ServiceLocator.get(EntitlementPopUp.class);
        AppPreferences reviewService = ServiceLocator.get(AppPreferences.class);

        // Load the typeface used by the text views
        typeface = FontLoader.load(getActivity());

        navigationHost = (StringEventListener) getActivity();

        //initialize behavior subjects
        bannerClicks = BehaviorSubject2.create();
        claimResults = BehaviorSubject2.create();


        if (getArguments() != null && getArguments().getString("transferCode") != null) {
            initialCode = getArguments().getString("transferCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Dropping the listeners before the fragment goes away stops a late import result or error
        // from reaching the dismissed loading dialog or the views.
        releaseSearchSubscriptions();
        super.onDestroy();
    }

    /**
     * Both fields stay null until the first search, hence the null checks.
     */
    private void releaseSearchSubscriptions() {
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tells the host activity which screen is showing.
        navigationHost.onSecond("RetrieveClaimsFragment");

        accessAllowed = claimService.hasBenchToken();

        //Set up views
        setupViews();

        // Set font/typeface on text views
        applyTypeface();

        //log with analytics
        Analytics.logEvent("Warranty Claim Import");
    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_retrieve_claims; }

    private void searchClaims(String claimNumber) {

        // Clears any listeners left from an earlier search so that a repeated tap does not leave
        // two handlers on the same streams.
        releaseSearchSubscriptions();

        searchSubscription = claimService.importClaimResult.subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {

                // only the first result is needed
                searchSubscription.unsubscribe();

                loadingController.dismiss();

                // Assumes every item on importClaimResult is a ClaimModelData.
                ClaimModelData data = (ClaimModelData)result;
                claimResults.onNext(data.claimModel);
            }
        });

        errorSubscription = claimService.importClaimError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object result) {

                // only the first error is needed
                errorSubscription.unsubscribe();

                loadingController.dismiss();

                // The raw error text picks the message: for example "HTTP 404 Not Found" gives the
                // not-found string, while "HTTP 500" gives the generic import error.
                showErrorBanner(((String) result).contains("404") ?
                        getActivity().getResources().getString(R.string.warranty_claim_not_found) :
                        getActivity().getResources().getString(R.string.warranty_claim_import_error));
            }
        });

        // Both subscriptions are in place before importClaim is called, so a fast response is not
        // missed; the loading dialog is closed by whichever callback fires first.
        loadingController.show(getActivity());
        claimService.importClaim(claimNumber);
    }

    private void bindSearchInput() {
        // Clear (X) button should not be visible when field is empty
        clearButton = rootView.findViewById(R.id.clear_claim_number_button);
        // Starts hidden; the text-change handler and the focus listener set it afterwards.
        clearButton.setVisibility(View.GONE);

        hintView = rootView.findViewById(R.id.claim_number_hint_text);

        // Store reference to the edit text field
        claimNumberField = rootView.findViewById(R.id.claim_number_field);
        // The text class with the cap-characters flag upper-cases what the user
        // types.
        claimNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // store initial claim code
        if (initialCode != null && !initialCode.isEmpty()){
            claimNumberField.setText(initialCode);
            // Puts the cursor after the prefilled text; for example, "AB123" places it at index 5.
            claimNumberField.setSelection(initialCode.length());
        }

        // look for changes in number field and display/additional features accordingly
        ObservableSubscriber.textChanges(claimNumberField).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence searchString) {
                updateClearButton(clearButton, searchString.toString());
                // The button is enabled only when there is text and a token. For example, typing
                // "A" without a token keeps it disabled.
                searchButton.setEnabled(((searchString.toString().length() > 0) && accessAllowed));
            }
        });

        // look for focus change and update additional features accordingly
        claimNumberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text.
                clearButton.setVisibility(hasFocus && (claimNumberField.getText().length() > 0) ?
                        View.VISIBLE : View.GONE);
            }
        });

        // clear button should clear text field
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text-change handler, which hides this button and
                // disables search.
                claimNumberField.setText("");
            }
        });
    }

    private void applyTypeface() {
        // Needs hintView and claimNumberField, which bindSearchInput assigns.
        hintView.setTypeface(typeface);
        claimNumberField.setTypeface(typeface);
    }

    @SuppressLint("NewApi")
    private void setupViews () {

        //store reference to banner layout
        bannerLayout = rootView.findViewById(R.id.enhanced_warranty_banner_layout);
        bannerText = rootView.findViewById(R.id.enhanced_warranty_banner_text);

        // Without a token, the banner is used as a hint, and search stays disabled because of the
        // check in the text-change handler.
        if (!accessAllowed) {

            //show hint banner
            showHintBanner();
        }

        // Store reference to button and disable--no text entered yet
        searchButton = rootView.findViewById(R.id.claim_search_button);
        // Disabled until the text-change handler sees non-empty text.
        searchButton.setEnabled(false);

        // Set click listener on search button
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do search
                if (!claimNumberField.getText().toString().isEmpty()){
                    searchClaims(claimNumberField.getText().toString());
                }
            }
        });

        bindSearchInput();
    }

    private void updateClearButton(ImageView button, String searchString) {
        // For example, "" gives GONE and "A" gives VISIBLE.
        button.setVisibility( searchString.length() == 0 ? View.GONE : View.VISIBLE );
    }

    @SuppressLint("NewApi")
    private void showErrorBanner(String errorMessage) {
        // Reuses the same banner views as the hint banner, overwriting their text, colours and
        // icons.
        bannerText.setText(errorMessage);
        bannerText.setTypeface(typeface);
        bannerText.setTextColor(
                AppUtils.getColorCompat(getActivity(), R.color.warranty_claim_blue));
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(
                AppUtils.getColorCompat(getActivity(), R.color.snackbar_message_bg));
        bannerLayout.setElevation(6);

        // set icon
        ImageView bannerIcon = bannerLayout.findViewById(R.id.banner_error_icon);
        bannerIcon.setImageResource(R.drawable.ic_error_24px);
        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setColorFilter(
                AppUtils.getColorCompat(getActivity(), R.color.warranty_claim_blue));

        ImageButton bannerCloseIcon = bannerLayout.findViewById(R.id.enhanced_warranty_banner_close);
        bannerCloseIcon.setImageResource(R.drawable.ic_close_black_24dp);
        bannerCloseIcon.setVisibility(View.VISIBLE);
        bannerCloseIcon.setColorFilter(
                AppUtils.getColorCompat(getActivity(), R.color.warranty_claim_blue));

        // close banner when user clicks on icon
        bannerCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerLayout.setVisibility(View.GONE);
            }
        });

        // Unlike the hint banner, the banner is made non-clickable here, so tapping the error
        // banner does not act like a hint-banner tap.
        bannerLayout.setClickable(false);
    }

    @SuppressLint("NewApi")
    private void showHintBanner() {
        // Set message on banner
        String errorMessage =
                getActivity().getResources().getString(R.string.banner_subscribe_prefix) +
                        " <" + "font" + " color=" + getResources().getString(R.string.font_color_blue) + ">" +
                        " " + getResources().getString(R.string.banner_subscribe_blue) +
                        "</font>"+
                        " " + getActivity().getResources().getString(R.string.banner_subscribe_suffix);

        // The markup is rendered through AppUtils.setTextWithHtml rather than shown as plain text.
        AppUtils.setTextWithHtml(bannerText, errorMessage);
        bannerText.setTypeface(typeface);
        bannerText.setTextColor(
                AppUtils.getColorCompat(getActivity(), R.color.date_picker_white));
        bannerLayout.setVisibility(View.VISIBLE);
        // The banner is made clickable so that taps reach the listener below; showErrorBanner
        // turns this off again.
        bannerLayout.setClickable(true);
        bannerLayout.setBackgroundColor(
                AppUtils.getColorCompat(getActivity(), R.color.progress_instruction_color_darker));
        bannerLayout.setElevation(6);

        // set icon
        ImageView bannerIcon = bannerLayout.findViewById(R.id.banner_error_icon);
        bannerIcon.setImageResource(R.drawable.ic_error_24px);
        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setColorFilter(
                AppUtils.getColorCompat(getActivity(), R.color.date_picker_white));

        ImageButton bannerCloseIcon = bannerLayout.findViewById(R.id.enhanced_warranty_banner_close);
        bannerCloseIcon.setImageResource(R.drawable.ic_close_black_24dp);
        bannerCloseIcon.setVisibility(View.VISIBLE);
        bannerCloseIcon.setColorFilter(
                AppUtils.getColorCompat(getActivity(), R.color.date_picker_white));

        // close banner when user clicks on icon
        bannerCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerLayout.setVisibility(View.GONE);
            }
        });

        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the tap to subscribers of bannerClicks; the banner stays visible.
                bannerClicks.onNext(true);
            }
        });
    }
}
