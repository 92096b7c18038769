/*
 * Shows a form for the four claims credential fields, checks them as the user types, and connects
 * the account by sending the entered credentials for authentication and storing the returned
 * token. Each field's text changes push a validity flag into its own subject. combineLatest over
 * the four subjects enables the submit button only when all are valid and the user is not a guest.
 * Submitting subscribes to the presenter's token and error streams, shows a progress popup and
 * sends the request; a returned token is encrypted and saved with the password, after which
 * refreshFields locks the form and turns the button into a disconnect action. onCreate must run
 * before onCreateView binds the views, and onResume rebuilds state through refreshState unless a
 * guest login started from the banner is still pending.
 */
package com.selveno.presentation.coreFragments;

import app.api.StringEventListener;
import app.data.BaseViewModel;
import app.profile.ServiceBenchCredentials;
import app.services.ClaimsPresenter;
import app.services.EntitlementPopUp;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.MaterialDialogs;

import resources.ColorRes;
import resources.IconRes;
import res.LayoutRes;
import resources.StringRes;
import res.ViewId;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.es.CEdev.framework.BaseFragment;

import commonresources.SharedStrings;

import data.models.EncryptedBlob;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

import subjects.BehaviorSubject2;

import kotlin.Unit;

import analytics.Analytics;

import auth.AuthCredentials;
import auth.AuthRequest;

import app.domain.CryptoKeyStore;
import app.domain.UserRole;

import koin.locator.ServiceLocator;

import rx.Observable;
import rx.Subscription;

import bindings.ObservableSubscriber;

public class ClaimsSettingFragment extends BaseFragment {

    /**
     * When true, a successful connect pops this fragment off the back stack; otherwise a short
     * toast confirms the save.
     */
    public boolean popOnSuccess = false;


    private TextView usernameLabel;
    private EditText usernameField;
    private ImageButton usernameClearButton;

    private TextView accountLabel;
    private EditText accountField;
    private ImageButton accountClearButton;

    private TextView passwordLabel;
    private EditText passwordField;
    private ImageButton passwordClearButton;

    private TextView dealerCodeLabel;
    private EditText dealerCodeField;
    private ImageButton dealerCodeClearButton;

    private CheckBox showPasswordCheckBox;
    private TextView showPasswordLabel;

    private SwitchCompat saveCredentialsSwitch;

    private Button submitButton;

    private ImageView bannerIcon;
    private ImageView bannerDismissIcon;
    private LinearLayout statusBanner;
    private TextView bannerText;

    /**
     * One validity subject per field. The text-change handlers and refreshFields push booleans
     * into them, and onCreate adds all four to subscriptions in the order username, account,
     * password, dealer code.
     */
    private BehaviorSubject2<Object> usernameValid;
    private BehaviorSubject2<Object> accountValid;
    private BehaviorSubject2<Object> passwordValid;
    private BehaviorSubject2<Object> dealerCodeValid;
    /**
     * Holds the four validity subjects as observables for combineLatest in subscribeFormValidity.
     */
    List<Observable<?>> subscriptions = new ArrayList<>();

    /**
     * Created on every refreshState and released in onPause through unsubscribeAll.
     */
    private Subscription formValiditySubscription;
    /**
     * Non-null only between a guest tapping the sign-in banner and the first true login event;
     * onResume reads it to decide whether to rebuild the screen or keep the progress popup
     * showing.
     */
    private Subscription authSubscription;
    private Subscription sessionSubscription;

    public StringEventListener hostActivity;
    private ClaimsPresenter claimService;
    private EntitlementPopUp credentialsService;
    private BaseViewModel userSession;
    /**
     * Set in refreshState and read by onFormValidChanged, refreshFields and clearFields, so guest
     * users never get enabled inputs or an enabled submit button.
     */
    private boolean isGuest;
    private View rootView;
    Subscription submitSubscription;
    Subscription submitErrorSubscription;
    private Activity activity;
    private Typeface typeface;

    /**
     * Connect action: builds the auth request from three of the fields and the current user id.
     * The dealer code is not part of the request; it is only stored later by saveCredentials.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AuthCredentials credentialsForm = new AuthCredentials();
            credentialsForm.username = usernameField.getText().toString();
            credentialsForm.tenancyId = accountField.getText().toString();
            credentialsForm.password = passwordField.getText().toString();

            AuthRequest credentialsRequest = new AuthRequest();
            credentialsRequest.userId = ServiceLocator.get(BaseViewModel.class).getUserId();
            credentialsRequest.credentials = credentialsForm;

            // Subscribing before the request is sent means an outcome emitted while the request
            // call runs still reaches onSubmitSuccess or onSubmitError.
            subscribeSubmit();
            credentialsService.show(getParentActivity());
            claimService.requestServiceBenchAuthentication(credentialsRequest);
        }
    };

    /**
     * Disconnect action used while a token is stored: it drops the saved credentials, empties the
     * password field, and re-reads storage so refreshFields can unlock or reset the form.
     */
    private View.OnClickListener clearCredentialsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLocator.get(AppPreferences.class).clearServiceBenchCredentials(getParentActivity());
            passwordField.setText("");
            refreshFields();
        }
    };

    public ClaimsSettingFragment() {
    }

    /**
     * The clear button appears only while the field has focus and holds text; the username and
     * account variants also require the field to be enabled, so locked fields never show it.
     */
    private void onPasswordFocusChange(View view, boolean hasFocus) {
        passwordClearButton.setVisibility(hasFocus && (passwordField.getText().length() > 0) ? View.VISIBLE : View.GONE);
    }

    private void clearPassword(View view) {
        passwordField.setText("");
    }

    /**
     * Runs on every username edit: it shows the clear button whenever text is present, regardless
     * of focus, and feeds the non-empty check into the combined form validity.
     */
    private void onUsernameTextChanged(CharSequence text) {
        updateClearButton(usernameClearButton, text.toString());
        usernameValid.onNext(isUsernameValid(text.toString()));
    }

    private void onUsernameFocusChange(View view, boolean hasFocus) {
        usernameClearButton.setVisibility(hasFocus && (usernameField.getText().length() > 0) && usernameField.isEnabled() ? View.VISIBLE : View.GONE);
    }

    private void clearUsername(View view) {
        usernameField.setText("");
    }

    private void onAccountFocusChange(View view, boolean hasFocus) {
        accountClearButton.setVisibility(hasFocus && (accountField.getText().length() > 0) && accountField.isEnabled() ? View.VISIBLE : View.GONE);
    }

    private void clearAccount(View view) {
        accountField.setText("");
    }

    private void onAccountTextChanged(CharSequence text) {
        updateClearButton(accountClearButton, text.toString());
        accountValid.onNext(isAccountValid(text.toString()));
    }

    private void hideBanner(View view) {
        statusBanner.setVisibility(View.GONE);
    }

    /**
     * Only a true login event acts. It drops the login subscription and nulls it, so onResume
     * returns to its normal path, then recomputes guest state and the form and hides the popup;
     * false events are ignored.
     */
    private void onAuthStateChanged(Boolean isAuthenticated) {
        if (isAuthenticated) {
            authSubscription.unsubscribe();
            authSubscription = null;
            refreshState();
            credentialsService.dismiss();
        }
    }

    /**
     * Returns null as the Unit that the dialog callback expects; the alert's confirm action sends
     * the user back.
     */
    private Unit goBack() {
        activity.onBackPressed();
        return null;
    }

    /**
     * A login failure hides the progress popup and shows an alert whose confirmation leaves this
     * screen through the back action.
     */
    private void showSessionError(Object sessionError) {
        credentialsService.dismiss();
        MaterialDialogs.showAlert(activity, SharedStrings.sessionErrorTitle, SharedStrings.sessionErrorMessage, () -> {
            return goBack();
        });
    }

    /**
     * Starts the sign-in flow from the guest banner. Both login streams are subscribed on an IO
     * thread and observed on the main thread, because their handlers touch views. They are
     * subscribed before startLogin so the handlers are in place before the login flow begins.
     */
    private void onGuestBannerClick(View view) {
        authSubscription = userSession.loginEvents
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> onAuthStateChanged(Boolean.TRUE.equals(state)));
        sessionSubscription = userSession.loginErrors
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> showSessionError(error));
        AuthNavigator.startLogin(getParentActivity());
    }

    private void dismissGuestBanner(View view) {
        statusBanner.setVisibility(View.GONE);
    }

    /**
     * Handles the token emitted after a submit; the cast means the presenter must emit a String
     * here. Saving comes before refreshFields because refreshFields reads the stored token back to
     * lock the fields and switch the button to disconnect.
     */
    private void onSubmitSuccess(Object token) {
        submitSubscription.unsubscribe();
        submitErrorSubscription.unsubscribe();
        saveCredentials((String) token);
        refreshFields();
        credentialsService.dismiss();
        statusBanner.setVisibility(View.GONE);
        if (popOnSuccess) {
            getParentActivity().getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(getParentActivity(), getParentActivity().getResources().getString(StringRes.credentialsSaved), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Failed authentication keeps the entered values, shows the invalid-credentials message in the
     * error-styled banner and hides the popup.
     */
    private void onSubmitError(Object error) {
        submitErrorSubscription.unsubscribe();
        submitSubscription.unsubscribe();
        showBanner(getParentActivity().getResources().getString(StringRes.credentialsInvalid), true);
        credentialsService.dismiss();
    }

    /**
     * Receives the latest value from each of the four subjects and returns false at the first
     * false one; every value must be a Boolean or the cast throws. Example: [true, true, false,
     * true] stops at the third entry and yields false, so submit stays disabled.
     */
    private static Object allValid(Object[] values) {
        for (Object value : values) {
            if (!((Boolean) value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Guests never get an enabled submit button, whatever the validity.
     */
    private void onFormValidChanged(Object value) {
        boolean isValid = (Boolean)value;
        submitButton.setEnabled(!isGuest && isValid);
    }

    /**
     * Copies stored credentials into the form and picks the button mode. A stored value that is
     * null is skipped, so that field keeps its current text and its subject gets no value from
     * here. The password and the token are decrypted under their own key aliases. A decrypted
     * token means the account is linked, so the fields lock and the button disconnects; without
     * one the button connects. With nothing stored at all, clearFields resets the form.
     */
    private void refreshFields() {
        ServiceBenchCredentials serviceBenchCredentials = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(getParentActivity());

        String username;
        String accountNumber;
        String password;
        String dealerCode;
        if (serviceBenchCredentials != null) {
            username = serviceBenchCredentials.username;
            if (username != null) {
                usernameField.setText(username);
                usernameClearButton.setVisibility(View.GONE);
                usernameField.setSelection(usernameField.getText().length());
                usernameValid.onNext(isUsernameValid(serviceBenchCredentials.username));
            }

            accountNumber = serviceBenchCredentials.tenancyId;
            if (accountNumber != null) {
                accountField.setText(accountNumber);
                accountField.setSelection(accountField.getText().length());
                accountClearButton.setVisibility(View.GONE);
                accountValid.onNext(isAccountValid(serviceBenchCredentials.tenancyId));
            }

            EncryptedBlob encryptedBlob = serviceBenchCredentials.encryptedPassword;
            if (encryptedBlob != null) {
                password = AppUtils.decrypt(encryptedBlob, CryptoKeyStore.ALIAS_SERVICE_BENCH_PASSWORD);
                passwordField.setText(password);
                passwordField.setSelection(passwordField.getText().length());
                passwordClearButton.setVisibility(View.GONE);
                passwordValid.onNext(isPasswordValid(password));
            }

            // The dealer code field is filled from the stored expiresAt value and checked with the
            // dealer code rule.
            dealerCode = serviceBenchCredentials.expiresAt;
            if (dealerCode != null) {
                dealerCodeField.setText(dealerCode);
                dealerCodeField.setSelection(dealerCodeField.getText().length());
                dealerCodeClearButton.setVisibility(View.GONE);
                dealerCodeValid.onNext(isDealerCodeValid(serviceBenchCredentials.expiresAt));
            }

            // The switch is only turned on here, never off; setupSaveSwitch resets it to off
            // earlier in each refreshState.
            if (serviceBenchCredentials.remember) {
                saveCredentialsSwitch.setChecked(true);
            }

            String tokenEncrypted;
            EncryptedBlob tokenEncryptedBlob = serviceBenchCredentials.encryptedToken;
            if (tokenEncryptedBlob != null) {
                tokenEncrypted = AppUtils.decrypt(tokenEncryptedBlob, CryptoKeyStore.ALIAS_SERVICE_BENCH_TOKEN);
            } else {
                tokenEncrypted = null;
            }

            // A stored token locks the fields until the credentials are cleared
            usernameField.setEnabled(!isGuest && (tokenEncrypted == null));
            accountField.setEnabled(!isGuest && (tokenEncrypted == null));
            passwordField.setEnabled(!isGuest && (tokenEncrypted == null));
            dealerCodeField.setEnabled(!isGuest && (tokenEncrypted == null));

            // In the linked state the button is enabled here without consulting the validity
            // flags; a later validity emission can still change it.
            if (tokenEncrypted != null) {
                submitButton.setText(getParentActivity().getResources().getString(StringRes.disconnect));
                submitButton.setOnClickListener(clearCredentialsClickListener);
                submitButton.setEnabled(true);
                rootView.findViewById(ViewId.linkedAccountNotice).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewId.showPasswordCheckBox).setVisibility(View.GONE);
                rootView.findViewById(ViewId.credentialsHint).setVisibility(View.GONE);
            } else {
                submitButton.setText(getParentActivity().getResources().getString(StringRes.connect));
                submitButton.setOnClickListener(saveClickListener);
                rootView.findViewById(ViewId.linkedAccountNotice).setVisibility(View.GONE);
                rootView.findViewById(ViewId.showPasswordCheckBox).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewId.credentialsHint).setVisibility(View.VISIBLE);
            }
        } else {
            clearFields();
        }
    }

    /**
     * Resets every field to empty and the button to connect mode; fields and button are enabled
     * unless the user is a guest.
     */
    private void clearFields() {
        usernameField.setText("");
        usernameField.setEnabled(!isGuest);
        accountField.setText("");
        accountField.setEnabled(!isGuest);
        passwordField.setText("");
        passwordField.setEnabled(!isGuest);
        dealerCodeField.setText("");
        dealerCodeField.setEnabled(!isGuest);

        submitButton.setText(getParentActivity().getResources().getString(StringRes.connect));
        submitButton.setEnabled(!isGuest);
        submitButton.setOnClickListener(saveClickListener);
        rootView.findViewById(ViewId.linkedAccountNotice).setVisibility(View.GONE);
        rootView.findViewById(ViewId.credentialsHint).setVisibility(View.VISIBLE);
    }

    /**
     * Persists the form along with the token. The password and token are encrypted under separate
     * key aliases, while username, account, dealer code and the switch state are passed as
     * entered.
     */
    private void saveCredentials(String claimsAccessToken) {
        String username = usernameField.getText().toString();
        String accountNumber = accountField.getText().toString();
        EncryptedBlob encryptedPassword = AppUtils.encrypt(passwordField.getText().toString(), CryptoKeyStore.ALIAS_SERVICE_BENCH_PASSWORD);
        EncryptedBlob encryptedClaimsAccessToken = AppUtils.encrypt(claimsAccessToken, CryptoKeyStore.ALIAS_SERVICE_BENCH_TOKEN);
        String dealerCode = dealerCodeField.getText().toString();
        boolean shouldRemember = saveCredentialsSwitch.isChecked();

        ServiceLocator.get(AppPreferences.class).saveServiceBenchCredentials(getParentActivity(), username, accountNumber,
                encryptedPassword, dealerCode, shouldRemember, encryptedClaimsAccessToken);
    }

    /**
     * Same wiring as the other fields: text changes drive validity and clear-button visibility,
     * focus changes re-check the clear button, and the clear button starts hidden.
     */
    private void bindDealerCodeViews() {
        dealerCodeLabel = rootView.findViewById(ViewId.dealerCodeLabel);

        dealerCodeField = rootView.findViewById(ViewId.dealerCodeInput);
        dealerCodeClearButton = rootView.findViewById(ViewId.dealerCodeClearButton);

        ObservableSubscriber.textChanges(dealerCodeField)
                .subscribe(charSequence -> onDealerCodeTextChanged(charSequence));
        dealerCodeField.setOnFocusChangeListener((v, hasFocus) -> onDealerCodeFocusChange(v, hasFocus));
        dealerCodeClearButton.setVisibility(View.GONE);
        dealerCodeClearButton.setOnClickListener(v -> clearDealerCode(v));
    }

    /**
     * Runs only for a logged-in user whose profile has claims enabled; otherwise the remember row
     * keeps its layout visibility. The listener is removed before the switch is reset to off, so
     * the reset does not write the remember preference, and is reattached so user toggles do.
     * Opening the screen also marks claims settings as seen and saves the profile.
     */
    private void setupSaveSwitch() {
        if (userSession.isLoggedIn() && userSession.getUserProfile() != null && userSession.getUserProfile().claimsEnabled) {
            rootView.findViewById(ViewId.rememberCredentialsRow).setVisibility(View.VISIBLE);
            saveCredentialsSwitch.setText(getParentActivity().getResources().getString(StringRes.rememberCredentials));
            saveCredentialsSwitch.setOnCheckedChangeListener(null);
            saveCredentialsSwitch.setChecked(false);

            userSession.getUserProfile().claimsSettingsUnseen = false;
            userSession.updateUserProfile(userSession.getUserProfile());
            saveCredentialsSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onSaveCredentialsToggled(buttonView, isChecked));
        }
    }

    /**
     * Needs every view bound first, which is why onCreateView calls it after bindViews.
     */
    private void applyTypeface() {
        usernameLabel.setTypeface(typeface);
        usernameField.setTypeface(typeface);
        accountLabel.setTypeface(typeface);
        accountField.setTypeface(typeface);
        passwordLabel.setTypeface(typeface);
        passwordField.setTypeface(typeface);
        dealerCodeLabel.setTypeface(typeface);
        dealerCodeField.setTypeface(typeface);
        showPasswordLabel.setTypeface(typeface);
        saveCredentialsSwitch.setTypeface(typeface);
    }

    /**
     * The remember switch is looked up inside its container view. Submit starts disabled because
     * combineLatest emits nothing until each of the four subjects has a value.
     */
    @SuppressLint({"NewApi"})
    private void bindViews() {
        bindUsernameViews();
        bindAccountViews();
        bindPasswordViews();
        bindDealerCodeViews();

        showPasswordCheckBox = rootView.findViewById(ViewId.showPasswordCheckBox);
        showPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onShowPasswordToggled(buttonView, isChecked));

        saveCredentialsSwitch = (SwitchCompat) rootView.findViewById(ViewId.rememberCredentialsContainer).findViewById(ViewId.rememberCredentialsSwitch);
        saveCredentialsSwitch.setChecked(false);
        String switchText = activity.getString(StringRes.rememberCredentialsDescription);
        saveCredentialsSwitch.setContentDescription(switchText);
        showPasswordLabel = rootView.findViewById(ViewId.showPasswordLabel);

        submitButton = rootView.findViewById(ViewId.submitButton);
        submitButton.setEnabled(false);

        statusBanner = rootView.findViewById(ViewId.statusBanner);
        bannerText = rootView.findViewById(ViewId.bannerText);
        bannerIcon = statusBanner.findViewById(ViewId.bannerIcon);
        bannerDismissIcon = statusBanner.findViewById(ViewId.bannerCloseIcon);
    }

    /**
     * Guest status is computed first because updateBanner, the validity handler and refreshFields
     * all read it. A new form-validity subscription is made on every call, paired with the
     * unsubscribe in onPause.
     */
    private void refreshState() {
        isGuest = ServiceLocator.get(BaseViewModel.class).getUserRole() == UserRole.GUEST;
        updateBanner();
        setupSaveSwitch();
        subscribeFormValidity();
        refreshFields();
    }

    private void bindPasswordViews() {
        passwordLabel = rootView.findViewById(ViewId.passwordLabel);
        passwordField = rootView.findViewById(ViewId.passwordInput);
        passwordClearButton = rootView.findViewById(ViewId.passwordClearButton);
        passwordClearButton.setVisibility(View.GONE);
        ObservableSubscriber.textChanges(passwordField)
                .subscribe(charSequence -> onPasswordTextChanged(charSequence));
        passwordField.setOnFocusChangeListener((v, hasFocus) -> onPasswordFocusChange(v, hasFocus));
        passwordClearButton.setOnClickListener(v -> clearPassword(v));
    }

    private void bindUsernameViews() {
        usernameClearButton = rootView.findViewById(ViewId.usernameClearButton);
        usernameClearButton.setVisibility(View.GONE);
        usernameLabel = rootView.findViewById(ViewId.usernameLabel);
        usernameField = rootView.findViewById(ViewId.usernameInput);
        ObservableSubscriber.textChanges(usernameField)
                .subscribe(charSequence -> onUsernameTextChanged(charSequence));
        usernameField.setOnFocusChangeListener((v, hasFocus) -> onUsernameFocusChange(v, hasFocus));
        usernameClearButton.setOnClickListener(v -> clearUsername(v));
    }

    private void bindAccountViews() {
        accountClearButton = rootView.findViewById(ViewId.accountClearButton);
        accountClearButton.setVisibility(View.GONE);
        accountLabel = rootView.findViewById(ViewId.accountLabel);
        accountField = rootView.findViewById(ViewId.accountInput);
        ObservableSubscriber.textChanges(accountField)
                .subscribe(charSequence -> onAccountTextChanged(charSequence));
        accountField.setOnFocusChangeListener((v, hasFocus) -> onAccountFocusChange(v, hasFocus));
        accountClearButton.setOnClickListener(v -> clearAccount(v));
    }

    /**
     * Shows the clear button for any non-empty text: "a" shows it and "" hides it.
     */
    private void updateClearButton(ImageView imageView, String fieldText) {
        imageView.setVisibility(fieldText.length() != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * isError picks the error colours and icon over the info ones; the close icon hides the
     * banner.
     */
    private void showBanner(String text, boolean isError) {
        statusBanner.setVisibility(View.VISIBLE);
        statusBanner.setBackgroundColor(AppUtils.getColor(getParentActivity(), isError ? ColorRes.bannerErrorBackground : ColorRes.bannerInfoBackground));
        bannerText.setText(text);
        bannerText.setTypeface(typeface);
        bannerText.setTextColor(AppUtils.getColor(getParentActivity(), isError ? ColorRes.bannerErrorForeground : ColorRes.bannerForeground));
        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setImageResource(isError ? IconRes.errorIcon : IconRes.infoIcon);
        bannerIcon.setColorFilter(AppUtils.getColor(getParentActivity(), isError ? ColorRes.bannerErrorForeground : ColorRes.bannerForeground));
        bannerDismissIcon.setVisibility(View.VISIBLE);
        bannerDismissIcon.setImageResource(IconRes.closeIcon);
        bannerDismissIcon.setColorFilter(AppUtils.getColor(getParentActivity(), isError ? ColorRes.bannerErrorForeground : ColorRes.bannerForeground));
        bannerDismissIcon.setOnClickListener(v -> hideBanner(v));
    }

    /**
     * The sign-in word is wrapped in a font tag using the link colour resource and rendered as
     * HTML. Tapping anywhere on the banner text starts the login flow.
     */
    private void showGuestBanner() {
        statusBanner.setVisibility(View.VISIBLE);
        statusBanner.setBackgroundColor(AppUtils.getColor(getParentActivity(), ColorRes.bannerGuestBackground));
        String guestMsg = getResources().getString(StringRes.guestMessageStart) + " <font color="
                + getResources().getString(StringRes.linkColor) + ">" + getResources().getString(StringRes.signIn)
                + "</font> " + getResources().getString(StringRes.guestMessageEnd);
        AppUtils.setHtml(bannerText, guestMsg);
        bannerText.setTypeface(typeface);
        bannerText.setTextColor(AppUtils.getColor(getParentActivity(), ColorRes.bannerForeground));
        bannerText.setOnClickListener(v -> onGuestBannerClick(v));
        bannerIcon.setVisibility(View.VISIBLE);
        bannerIcon.setImageResource(IconRes.infoIcon);
        bannerIcon.setColorFilter(AppUtils.getColor(getParentActivity(), ColorRes.bannerForeground));
        bannerDismissIcon.setVisibility(View.VISIBLE);
        bannerDismissIcon.setImageResource(IconRes.closeIcon);
        bannerDismissIcon.setColorFilter(AppUtils.getColor(getParentActivity(), ColorRes.bannerForeground));
        bannerDismissIcon.setOnClickListener(v -> dismissGuestBanner(v));
    }

    /**
     * Creates new subscriptions on each submit. Each handler unsubscribes both subscriptions
     * after the first event it receives.
     */
    private void subscribeSubmit() {
        submitSubscription = claimService.serviceBenchCredentials
                .subscribe(token -> onSubmitSuccess(token));
        submitErrorSubscription = claimService.serviceBenchAuthError
                .subscribe(error -> onSubmitError(error));
    }

    // The submit button is enabled only while every field reports valid
    private void subscribeFormValidity() {
        // combineLatest emits only after each of the four subjects has produced a value, then
        // again on every later change, passing all latest values to allValid.
        formValiditySubscription = (Observable.combineLatest(subscriptions, values -> {
            return allValid(values);
        }).subscribe(isValid -> {
            onFormValidChanged(isValid);
        }));
    }

    /**
     * Only the form-validity subscription is released here; the login and submit subscriptions are
     * released in onDestroyView or by their own handlers.
     */
    private void unsubscribeAll() {
        formValiditySubscription.unsubscribe();
    }

    /**
     * Guests see the sign-in banner; for other users any banner is hidden.
     */
    private void updateBanner() {
        if (isGuest) {
            showGuestBanner();
        } else {
            statusBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to AppUtils.isValidCode, while the other three fields only need to be non-empty.
     */
    private boolean isDealerCodeValid(String dealerCode) {
        return AppUtils.isValidCode(dealerCode);
    }

    private boolean isPasswordValid(String password) {
        return password.length() > 0;
    }

    private boolean isUsernameValid(String username) {
        return username.length() > 0;
    }

    private boolean isAccountValid(String account) {
        return account.length() > 0;
    }

    private void onDealerCodeTextChanged(CharSequence text) {
        updateClearButton(dealerCodeClearButton, text.toString());
        dealerCodeValid.onNext(isDealerCodeValid(text.toString()));
    }

    private void onDealerCodeFocusChange(View view, boolean hasFocus) {
        dealerCodeClearButton.setVisibility(hasFocus && (dealerCodeField.getText().length() > 0) ? View.VISIBLE : View.GONE);
    }

    private void clearDealerCode(View view) {
        dealerCodeField.setText("");
    }

    /**
     * Writes the remember preference as soon as the switch is toggled, separately from submitting.
     */
    private void onSaveCredentialsToggled(CompoundButton buttonView, boolean isChecked) {
        ServiceLocator.get(AppPreferences.class).setRememberServiceBench(getParentActivity(), isChecked);
    }

    /**
     * Changing the input type can reset the typeface and the cursor, so the cursor is moved back
     * to the end and the app typeface is reapplied.
     */
    private void onShowPasswordToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        passwordField.setSelection(passwordField.getText().length());
        passwordField.setTypeface(typeface);
    }

    /**
     * Same pattern as the username handler: the clear button follows non-empty text and the
     * non-empty check feeds form validity.
     */
    private void onPasswordTextChanged(CharSequence text) {
        updateClearButton(passwordClearButton, text.toString());
        passwordValid.onNext(isPasswordValid(text.toString()));
    }

    /**
     * Used by onCreateView to pick the layout to inflate.
     */
    @Override
    protected int getLayoutId() {
        return LayoutRes.fragmentClaimsSetting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The validity subjects are created here, before onCreateView binds the text listeners
        // that push into them. The cast means the host activity must implement
        // StringEventListener.
        super.onCreate(savedInstanceState);
        activity = getParentActivity();
        typeface = FontLoader.getTypeface(activity);
        hostActivity = (StringEventListener) activity;

        usernameValid = BehaviorSubject2.create();
        accountValid = BehaviorSubject2.create();
        passwordValid = BehaviorSubject2.create();
        dealerCodeValid = BehaviorSubject2.create();
        subscriptions.add(usernameValid);
        subscriptions.add(accountValid);
        subscriptions.add(passwordValid);
        subscriptions.add(dealerCodeValid);

        claimService = ServiceLocator.get(ClaimsPresenter.class);
        credentialsService = ServiceLocator.get(EntitlementPopUp.class);
        userSession = ServiceLocator.get(BaseViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews();
        applyTypeface();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the login and submit subscriptions that may still be live when the view goes
        // away; each is null-checked because it exists only after its matching action.
        super.onDestroyView();
        if (authSubscription != null) {
            authSubscription.unsubscribe();
        }
        if (sessionSubscription != null) {
            sessionSubscription.unsubscribe();
        }
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
        }
        if (submitErrorSubscription != null) {
            submitErrorSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unsubscribeAll();
    }

    @Override
    public void onResume() {
        // Reports this screen's tag to the host activity. A non-null authSubscription means a
        // guest login started from the banner is still pending, so the banner stays hidden and the
        // popup shown instead of rebuilding the form.
        super.onResume();
        hostActivity.onSecond("ClaimsSettingFragment");
        if (authSubscription == null) {
            refreshState();
        } else {
            statusBanner.setVisibility(View.GONE);
            credentialsService.show(activity);
        }
        Analytics.trackScreen("Warranty Claim Credentials");
    }
}
