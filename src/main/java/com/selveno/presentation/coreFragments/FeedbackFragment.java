/*
 * Collects app feedback in a short or a long form and publishes it as a map through
 * feedbackSubject. bindViews wires the inputs, text watchers and rating bar once the layout is
 * inflated. Each onResume subscribes a combineLatest check that turns the submit button on or off,
 * then refills the email and phone fields from stored values; onPause drops that subscription. On
 * submit the click listener checks the email, then the content, then the phone, fills the shared
 * payload map, adds account and region fields, emits the map and opens a send or rate dialog based
 * on the star rating. The public flags extendedMode and showExtraField are read while views are
 * bound, so they must be set before onCreateView.
 */
package com.selveno.presentation.coreFragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.es.CEdev.framework.BaseFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import analytics.Analytics;

import app.api.StringEventListener;

import app.domain.Brand2;

import app.config.AppConfig;

import app.data.UserSession;

import com.jakewharton.rxbinding2.widget.RxTextView;

import rx.subjects.PublishSubject;

import io.reactivex.Observable;

import kotlin.Lazy;
import kotlin.Unit;

import android.os.Build;

import app.resources.DimenRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.services.BranchInformationController;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.functions.Function;

import app.account.usecase.CurrentAccountNumberProvider;
import app.account.usecase.LocaleProvider;
import app.account.usecase.NameProvider;

import app.util.AppUtils;
import app.util.FontLoader;
import app.util.MaterialDialogs;

/**
 * FeedbackFragment serves as part of the contact form. The page can either longform or shortform
 * From JAVA -> extendedMode = false, showExtraField = false, will load shortform. Good for basic usage
 * 			   extendedMode = true, showExtraField = false, will load longform .
 * 				-> showExtraField = true will show an additional question field in the longform.
 *
 */
public class FeedbackFragment extends BaseFragment {

	/**
	 * Created in onCreate, so a subscriber can only attach after that point; it receives the
	 * payload map on each successful submit.
	 */
	public PublishSubject<Object>  feedbackSubject;
    private TextView subtitleText,titleText,phoneLabelText;
    private TextView errorText;
    private ImageButton closeButton;
    private LinearLayout errorContainer;
    private EditText emailEditText,messageEditText,extraEditText, detailsEditText,phoneEditText;
    private RatingBar ratingBar;
    /**
     * Holds the rating bar's latest value, including the initialRating applied in bindViews,
     * because the change listener is attached before setRating runs.
     */
    private Float rating = 0f;
    private Button submitButton;
    private View rootView;
    /**
     * Resolved in onCreate; supplies the stored phone number, the biometric flag that counts as
     * being logged in, and the logged-in region code.
     */
    private UserSession feedbackService;
    /**
     * Built in bindViews from the form inputs; the short form validates email and message, while
     * the extended form validates the two long-form inputs and ignores email for enabling the
     * button.
     */
    private Observable<CharSequence> emailObservable, messageObservable, detailsObservable, extraObservable;
    /**
     * Holds the validation subscription; onPause clears it and each onResume adds a fresh one, so
     * only one is live while the page is resumed.
     */
    private CompositeDisposable disposables  = new CompositeDisposable();
    /**
     * Set by the host before the view is created; a non-empty messageBody makes bindViews prefill
     * the message with buildDeviceInfo.
     */
    public String productName, messageBody  = "";
    public int initialRating;
    /**
     * The same map instance is filled on every submit and nothing here removes entries, so an
     * optional key written on an earlier submit stays in later emissions.
     */
    private HashMap<String, Object> payload = new HashMap<>();
    /**
     * Resolved only on the first getValue call in restoreDraft; its value() is the email placed
     * into the form.
     */
    private Lazy<LocaleProvider> savedEmailSource = koin.locator.ServiceLocator.lazyGet(LocaleProvider.class);
    /**
     * The host activity cast in onCreate; the host must implement StringEventListener or the cast
     * throws.
     */
    private StringEventListener hostCallbacks;
    /**
     * Read by bindViews and subscribeValidation; showExtraField has an effect only when
     * extendedMode is also true.
     */
    public boolean extendedMode = false,showExtraField = false;


    /*
    *   Form validations below. Checking if the required fields have data
    *   For the shortform to be submittable, both the email and message fields must be populated
    *
    *   For the longform to be submittable, at least one of the details and extra question fields must be populated
     */

    //OK to Submit if all fields are populated
    private Function<Object[], Boolean> standardValidator = (Object[] values) -> {
        return allNonEmpty(values);
    };

    //OK to Submit if at least one field is populated
    private Function<Object[], Boolean> extendedValidator = (Object[] values) -> {
        // For example details "" and extra "hinge broke" yields true, since one non-blank field is
        // enough.
        return anyNonEmpty(values);
    };

    /*
    User Interface Watchers below. Handles what happens when the user types into any of the fields.
     */
    private final TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // A valid address gets the OK border; non-empty invalid text hides the error banner
            // and resets to the normal border; an empty field keeps whatever border it had, such
            // as an error border from a failed submit.
            if (AppUtils.isValidEmail(emailEditText.getText().toString().trim())) {
                emailEditText.setBackgroundResource(DrawableRes.ok_border);
            } else if (s.length() > 0) {
                //only mark border color on text change, if there's content already
                errorContainer.setVisibility(View.GONE);
                emailEditText.setBackgroundResource(DrawableRes.edit_text_border_normal);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Re-applies the fixed padding before each edit, only on API levels below 21 and only
            // to the email field, even when the phone field is the one changing.
            fixEditTextPadding();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the email check, the phone text is tested without trimming, so surrounding
            // spaces count against the ten-digit rule.
            if (AppUtils.isTenDigitNumber(phoneEditText.getText().toString())) {
                phoneEditText.setBackgroundResource(DrawableRes.ok_border);
            } else if (s.length() > 0) {
                //only mark border color on text change, if there's content already
                errorContainer.setVisibility(View.GONE);
                phoneEditText.setBackgroundResource(DrawableRes.edit_text_border_normal);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            fixEditTextPadding();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /*
        Button Listeners. What happens when a user clicks on the "submit" button.
     */

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Checks run in a fixed order and only the first failure is shown. For
                    // example, with a valid email, blank message and details, and a rating of 0.4,
                    // Math.round gives 0 and the empty-feedback error appears; at 0.5 it rounds to
                    // 1 and that check passes. An empty phone field is allowed; a non-empty one
                    // must hold ten digits.
                    boolean emailValid = AppUtils.isValidEmail(emailEditText.getText().toString().trim());
                    if (!emailValid) {
                        emailEditText.setBackgroundResource(DrawableRes.error_border);
                        errorContainer.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(StringRes.error_invalid_email));
                    } else if (messageEditText.getText().toString().trim().isEmpty() &&
                            detailsEditText.getText().toString().trim().isEmpty() &&
                            Math.round(rating) == 0) {
                        errorContainer.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(StringRes.error_empty_feedback));
                    } else if(!phoneEditText.getText().toString().isEmpty() &&
                            !AppUtils.isTenDigitNumber(phoneEditText.getText().toString())){
                        phoneEditText.setBackgroundResource(DrawableRes.error_border);
                        errorContainer.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(StringRes.error_invalid_phone));
                    } else {
                        // Every check passed, so any banner left over from an earlier attempt is
                        // hidden before the payload is built.
                        errorContainer.setVisibility(View.GONE);

                        payload.put("message",buildMessage()); //build $message
                        payload.put("email", emailEditText.getText().toString().trim());
                        // Stored as the rounded integer, so 3.5 stars is sent as 4.
                        payload.put("rating", Math.round(rating));

                        if(!phoneEditText.getText().toString().isEmpty()) {
                            payload.put("user_phone_number", phoneEditText.getText().toString());
                        }

                        String PNWithModifiedMask = phoneEditText.getText().toString();
                        // This stores the raw phone text even when it is empty; restoreDraft reads
                        // the phone back through getPhone.
                        feedbackService.setPhone(PNWithModifiedMask);
                        addAccountFields();

                        // Subscribers receive the payload map itself, the same instance on every
                        // submit.
                        feedbackSubject.onNext(payload);

                        // Compares the raw float: 4.5 stars opens the send dialog while the
                        // payload holds Math.round(4.5) = 5, and exactly 4.0 goes to the rate
                        // dialog.
                        if (rating > 4) {
                            showSendDialog();
                        } else {
                            showRateDialog();
                        }
                    }

                }
    };

    // Method for submitting account details if possible
    private void addAccountFields(){
        // Both providers are looked up on every submit rather than being held in fields.
        NameProvider nameProvider = koin.locator.ServiceLocator.get(NameProvider.class);
        CurrentAccountNumberProvider accountService = koin.locator.ServiceLocator.get(CurrentAccountNumberProvider.class);

        boolean isLoggedIn = false;

        // The biometric flag stands for being logged in: only then are name and account number
        // added, and it also decides where the region code comes from.
        if (feedbackService.isBiometricEnabled()) {
            payload.put("first_name", nameProvider.firstName());
            payload.put("last_name", nameProvider.lastName());
            payload.put("erp_account_number", accountService.invoke());
            isLoggedIn = true;
        }

        // Region codes are attached only for the CE and HM brands.
        if ((AppConfig.brand.equals(Brand2.CE.toString()) || AppConfig.brand.equals(Brand2.HM.toString()))) {
            String currentRegionCode = null;
            if (isLoggedIn) {
                currentRegionCode = feedbackService.getStatusLabel(false);
            } else {
                BranchInformationController branchService = koin.locator.ServiceLocator.get(BranchInformationController.class);
                currentRegionCode = branchService.getPreferredBranch().regionCode;
            }
            // A null, empty or "-1" code is left out, so the payload then carries no region_code
            // key from this submit.
            if (currentRegionCode != null && !currentRegionCode.isEmpty() && !currentRegionCode.equals("-1")) {
                payload.put("region_code", currentRegionCode);
            }
        }
    }

    /**
     * Chooses the validator and the fields together from extendedMode; textChanges emits the
     * current text on subscribe, so combineLatest produces an enabled state as soon as this runs.
     */
    private void subscribeValidation() {
        Function<Object[], Boolean> validator = standardValidator;
        List<Observable<CharSequence>> validatedLiveData = Arrays.asList(emailObservable, messageObservable);
        if (extendedMode) {
            validator = extendedValidator;
            validatedLiveData = Arrays.asList(detailsObservable,extraObservable);
        }

        io.reactivex.disposables.Disposable disposable = Observable.combineLatest(validatedLiveData, validator).subscribe(enabled -> updateSubmitEnabled(enabled));

        disposables.add(disposable);
    }

    /**
     * Wraps finishActivity as a Kotlin Function0 so the rate dialog helper can close the host
     * activity.
     */
    private kotlin.jvm.functions.Function0<Unit> createFinishAction() {
        return () -> finishActivity();
    }

    /**
     * Restores the saved email and the stored phone number, if there are any.
     */
    private void restoreDraft() {
        // Runs on every onResume, so a non-empty saved email replaces whatever is in the field and
        // the cursor moves to its end.
        String savedEmail = savedEmailSource.getValue().value();
        if (!savedEmail.isEmpty()) {
            emailEditText.setText(savedEmail);
            emailEditText.setSelection(emailEditText.getText().length());
        }

        String PNWithModifiedMask = feedbackService.getPhone();

        // A stored empty string is still written back, which clears the phone field; setting text
        // also runs phoneWatcher and updates the border.
        if(PNWithModifiedMask != null){
            phoneEditText.setText(PNWithModifiedMask);
        }
    }

    /**
     * Builds the msg that gets posted back via the $message field
     * For longform, we send both the description field + the extra field question
     */
    private String buildMessage() {
        String msg;
        if (extendedMode) {
            // The formatted extra-question string is appended straight after the details text,
            // with no separator added here.
            msg = detailsEditText.getText().toString().trim() + getActivity()
                  .getResources()
                  .getString(StringRes.extra_question_format,extraEditText.getText().toString().trim());
        } else {
            msg = messageEditText.getText().toString().trim();
        }
		return msg;
    }

    /**
     * This ends up to be the default/prepopulated message, built from the product name and the message body
     */
    private String buildDeviceInfo(){
        // For example productName "X200" and messageBody "OS 14" give two blank lines, then
        // prefix, space, "X200", suffix, a newline and "OS 14", leaving room above for the user's
        // text.
        String deviceInfo =  getActivity().getResources().getString(StringRes.device_info_prefix) + " " + productName + getActivity().getResources().getString(StringRes.device_info_suffix) +
                "\n" + messageBody;
        return  "\n\n" + deviceInfo;
    }

    /**
     * Called from the validation subscription with each value combineLatest produces.
     */
    private void updateSubmitEnabled(Boolean enabled) throws Exception {
        if (enabled) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private Unit finishActivity(){
        getActivity().finish();
        return null;
    }

    /**
     * null or blank text fails; values that are not CharSequence pass, and an empty array returns
     * true.
     */
    private static Boolean allNonEmpty(Object[] values) throws Exception {
        for (Object value : values) {
            if (value == null) return false;
            if (value instanceof CharSequence) {
                String s = ((CharSequence) value).toString();
                if (s.trim().isEmpty()) return false;
            }
        }
        return true;
    }

    /**
     * Skips null and non-CharSequence values; an empty array returns false.
     */
    private static Boolean anyNonEmpty(Object[] values) throws Exception {
        for (Object value : values) {
            if (value == null) continue;
            if (value instanceof CharSequence) {
                String s = value.toString();
                if (!s.trim().isEmpty()) return true;
            }
        }
        return false;
    }

    /**
     * Stores the value whether or not the user made the change, so programmatic setRating calls
     * also update the submitted rating.
     */
    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        this.rating = rating;
    }

    private void fixEditTextPadding(){
        if(Build.VERSION.SDK_INT<21){
            emailEditText.setPadding(Math.round(getResources().getDimension(DimenRes.edit_text_padding)),
                    Math.round(getResources().getDimension(DimenRes.edit_text_padding)),Math.round(getResources().getDimension(DimenRes.edit_text_padding)),Math.round(getResources().getDimension(DimenRes.edit_text_padding)));
        }
    }

    /**
     * This method loads some of the text with the correct fonts.
     */
    private void applyTypefaces() {

        // The error text gets the emphasis face and the other labels and inputs the body face; the
        // details and extra inputs are not styled here.
        errorText.setTypeface(FontLoader.getEmphasisTypeface(getActivity().getApplicationContext()));
        subtitleText.setTypeface(FontLoader.getBodyTypeface(getActivity().getApplicationContext()));
        titleText.setTypeface(FontLoader.getBodyTypeface(getActivity().getApplicationContext()));
        messageEditText.setTypeface(FontLoader.getBodyTypeface(getActivity().getApplicationContext()));
        phoneLabelText.setTypeface(FontLoader.getBodyTypeface(getActivity().getApplicationContext()));
        emailEditText.setTypeface(FontLoader.getBodyTypeface(getActivity().getApplicationContext()));
        phoneEditText.setTypeface(FontLoader.getBodyTypeface(getActivity().getApplicationContext()));
    }

    /*
    * This is where we initialize the text on the page and set all UI related defaults
     */

    private void bindViews() {
        // The banner starts hidden and the email error is its default text until a failed submit
        // replaces it.
        errorContainer = rootView.findViewById(IdRes.error_container);
        errorContainer.setVisibility(View.GONE);
        errorText = rootView.findViewById(IdRes.error_text);
        errorText.setText(getResources().getString(StringRes.error_invalid_email));
        closeButton = rootView.findViewById(IdRes.error_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorContainer.setVisibility(View.GONE);
                }
        });

        ImageView logoView = (ImageView) rootView.findViewById(IdRes.logo_image);
        subtitleText = rootView.findViewById(IdRes.subtitle_text);
        titleText = rootView.findViewById(IdRes.title_text);

        messageEditText = rootView.findViewById(IdRes.message_input);
        // Only the short-form message is prefilled here; the long form prefills its details field
        // below.
        if (messageBody != null && !messageBody.isEmpty()) {
            messageEditText.setText(buildDeviceInfo()); //Display the prepopulated text
        }

        phoneLabelText = rootView.findViewById(IdRes.phone_label);

        emailEditText = rootView.findViewById(IdRes.email_input);
        emailEditText.addTextChangedListener(emailWatcher);

        phoneEditText = rootView.findViewById(IdRes.phone_input);
        phoneEditText.addTextChangedListener(phoneWatcher);
        phoneEditText.setBackgroundResource(DrawableRes.edit_text_border_normal); //make sure we default to the normal border

        LinearLayout catalogContainer = rootView.findViewById(IdRes.catalog_container);
        TextView catalogText = rootView.findViewById(IdRes.catalog_text);

        ratingBar = rootView.findViewById(IdRes.rating_bar);
        // The listener is attached before setRating so that initialRating also lands in the rating
        // field.
        ratingBar.setOnRatingBarChangeListener((RatingBar ratingBar, float rating, boolean fromUser) -> onRatingChanged(ratingBar, rating, fromUser));
        ratingBar.setRating(initialRating); //set default star rating

        submitButton = rootView.findViewById(IdRes.submit_button);
        submitButton.setOnClickListener(submitClickListener);

        ConstraintLayout longFormContainer = rootView.findViewById(IdRes.long_form_container);

        // The details input is looked up inside the long-form container, the extra input from the
        // root view.
        detailsEditText = longFormContainer.findViewById(IdRes.details_input);
        extraEditText = rootView.findViewById(IdRes.extra_input);

        // Extended mode swaps the single message box for the long-form container and always
        // prefills details, even when messageBody is empty.
        if(extendedMode){
            longFormContainer.setVisibility(View.VISIBLE);
            messageEditText.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE); // special instance, only set to gone if extendedMode is set
            detailsEditText.setText(buildDeviceInfo());

            if(showExtraField) {
                rootView.findViewById(IdRes.extra_question_label).setVisibility(View.VISIBLE);
                extraEditText.setVisibility(View.VISIBLE);
            }
        }

        // Disabled until the validation subscription made in onResume emits its first result.
        submitButton.setEnabled(false);

        // The streams are only created here; nothing observes them until subscribeValidation runs.
        emailObservable = RxTextView.textChanges(emailEditText);
        messageObservable = RxTextView.textChanges(messageEditText);
        detailsObservable = RxTextView.textChanges(extraEditText);
        extraObservable = RxTextView.textChanges(detailsEditText);
    }

    @Override
    protected int getLayoutId() { return ViewIds.fragment_feedback; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackSubject = PublishSubject.create();
        // Requires the host activity to implement StringEventListener.
        hostCallbacks=(StringEventListener)getActivity();

        feedbackService = koin.locator.ServiceLocator.get(UserSession.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        getActivity().getApplicationContext();

        // Views must be bound before applyTypefaces, which styles those same fields.
        bindViews();

        applyTypefaces();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the host the page is going away, then drops the validation subscription so a
        // resumed page does not stack a second one.
        hostCallbacks.onFirst(getTag());
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before restoreDraft means the refilled email and phone text also flow
        // through the enabled-state check.
        subscribeValidation();
        hostCallbacks.onSecond(getTag());
        restoreDraft();
        Analytics.trackScreen("Feedback");
    }

    /*
    Methods calling up dialog windows for rating and feedback.
     */

    public void showSendDialog() {
        // Shown with the fragment manager tag "SendAppFeedbackDialogFragment2".
        final SendAppFeedbackDialogFragment fragment = new SendAppFeedbackDialogFragment();
        fragment.show(getActivity().getSupportFragmentManager(), "SendAppFeedbackDialogFragment2");
    }

    public void showRateDialog() {
        int msgId = StringRes.rate_dialog_message;
        // createFinishAction is handed to the dialog so its action closes the host activity.
        MaterialDialogs.showFinishWithLinkDialog(getActivity(), msgId, StringRes.rate_dialog_action, createFinishAction());
    }


}
