/*
 * Shows one notification choice (SMS, email or push) as a card with a switch, a description, two
 * links and an input field, and writes the user's edits straight back into the NotificationType it
 * was bound to. bind sets the starting switch state, lets bindViewState configure the views for
 * the type, then subscribes to switch, text and focus streams. Switch changes set subscribed and
 * run updateState, which rewrites keyValue and visibility; text changes validate input into
 * selected and keyValue; losing focus reformats a phone number and may publish it. Every
 * subscription goes into disposables, which the owner must clear.
 */
package com.es.CEdev.adapters.cards;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.domain.Brand2;

import com.es.CEdev.customViews.InputText;
import com.selveno.domain.models.notification.NotificationType;

import app.config.AppConfig;

import app.data.UserSession;

import koin.locator.ServiceLocator;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;

import app.services.UAShipController;

import app.rx.RelaySubject;

import app.account.usecase.IsUserAuthenticatedUseCase;
import app.account.usecase.LocaleProvider;

import util.ActivityHelper;
import app.util.AppUtils;
import app.util.FormFieldBinder;
import app.util.MaterialDialogs;
import app.util.PhoneNumberFormatter;
import app.util.PhoneNumberLengthFilter;

import app.view.focus.RxFocusChanges;

import com.jakewharton.rxbinding4.widget.RxCompoundButton;
import com.jakewharton.rxbinding4.widget.RxTextView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public so the owner can clear it. Each bind call adds three or four subscriptions, and
     * nothing in this class clears them.
     */
    public CompositeDisposable disposables = new CompositeDisposable();
    private TextView descriptionView;
    private TextView firstLinkView;
    private TextView secondLinkView;
    private SwitchCompat toggle;
    private InputText inputField;
    /**
     * Both link listeners pass a configured URL to sendStatusEmail: the second link uses the
     * privacy policy URL and the first uses the SMS terms URL.
     */
    private View.OnClickListener onSecondLinkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendStatusEmail(AppConfig.privacyPolicyUrl);
        }
    };
    private View.OnClickListener onFirstLinkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendStatusEmail(AppConfig.smsTermsUrl);
        }
    };
    /**
     * Outside source of phone numbers; only ten-digit values reach the field, and only for SMS
     * cards. Null when the first constructor is used.
     */
    private RelaySubject<String> onInputChanged;
    /**
     * Receives the normalized phone number when an SMS field loses focus while holding a valid
     * number. Null when the first constructor is used, so nothing is published.
     */
    private RelaySubject<String> onTextPublished;
    private Activity activity;
    private FormFieldBinder textStyler;
    /**
     * Colored labels built once per holder: hintText from the SMS label and defaultText from the
     * email label.
     */
    private SpannableStringBuilder hintText;
    private SpannableStringBuilder defaultText;
    /**
     * When false, the description view stays hidden even while the links are shown.
     */
    private boolean showDetails;

    /**
     * Leaves both relays null, so this card neither takes outside phone numbers nor publishes its
     * own.
     */
    public NotificationViewHolder(Activity activity, @NonNull View itemView, Typeface customTypeface, boolean showDetails) {
        super(itemView);
        this.activity = activity;
        this.showDetails = showDetails;

        toggle = itemView.findViewById(IdRes.notificationToggle);
        toggle.setTypeface(customTypeface);

        descriptionView = itemView.findViewById(IdRes.notificationDescription);
        firstLinkView = itemView.findViewById(IdRes.notificationFirstLink);
        secondLinkView = itemView.findViewById(IdRes.notificationSecondLink);
        inputField = itemView.findViewById(IdRes.notificationInput);
        inputField.input.setTypeface(customTypeface);
        inputField.input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        textStyler = new FormFieldBinder(activity);
        hintText = textStyler.buildColoredLabel(activity.getString(StringRes.smsInputLabel));
        defaultText = textStyler.buildColoredLabel(activity.getString(StringRes.emailInputLabel));
    }

    /**
     * Same setup as the first constructor, plus the two relays used for SMS cards.
     */
    public NotificationViewHolder(Activity activity, @NonNull View itemView, Typeface customTypeface, boolean showDetails, RelaySubject<String> onInputChanged, RelaySubject<String> onTextPublished) {
        super(itemView);
        this.activity = activity;
        this.showDetails = showDetails;

        toggle = itemView.findViewById(IdRes.notificationToggle);
        toggle.setTypeface(customTypeface);

        descriptionView = itemView.findViewById(IdRes.notificationDescription);
        firstLinkView = itemView.findViewById(IdRes.notificationFirstLink);
        secondLinkView = itemView.findViewById(IdRes.notificationSecondLink);
        inputField = itemView.findViewById(IdRes.notificationInput);
        inputField.input.setTypeface(customTypeface);
        inputField.input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        textStyler = new FormFieldBinder(activity);
        hintText = textStyler.buildColoredLabel(activity.getString(StringRes.smsInputLabel));
        defaultText = textStyler.buildColoredLabel(activity.getString(StringRes.emailInputLabel));
        this.onInputChanged = onInputChanged;
        this.onTextPublished = onTextPublished;
    }

    private Consumer<String> createTextConsumer(NotificationType notificationType) {
        return newText -> handleTextChange(notificationType, newText);
    }

    private Consumer<Boolean> createCheckedConsumer(NotificationType notificationType) {
        return isChecked -> handleFocusChange(notificationType, isChecked);
    }

    /**
     * True only for a push-notification type while notifications are turned off for the app at
     * system level.
     */
    private boolean areNotificationsDisabled(NotificationType notificationType) {
        return notificationType.isNotification() &&
                !NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

    /**
     * Runs only when the card is subscribed and already holds a key value; it shows the formatted
     * incoming number, not the stored one.
     */
    private void showInputText(NotificationType notificationType, String phoneNumber) throws Throwable {
        if (notificationType.subscribed && notificationType.hasKeyValue()) {
            inputField.input.setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
        }
    }

    /**
     * For SMS, the separator-stripped text is stored as keyValue even when it is not ten digits,
     * so keyValue can hold a partial number while selected is false and the box is highlighted.
     * For email, selected comes from the email check, the raw text is stored, and no highlight is
     * applied.
     */
    private void handleTextChange(NotificationType notificationType, String newText) throws Throwable {
        if (notificationType.isSms()) {
            String normalizedPhoneNumber = PhoneNumberFormatter.stripPhoneSeparators(newText);
            boolean isValid = AppUtils.isTenDigitNumber(normalizedPhoneNumber);
            notificationType.selected = isValid;
            notificationType.keyValue = normalizedPhoneNumber;
            setHighlight(isValid);
        } else if (notificationType.isEmail()) {
            notificationType.selected = AppUtils.isValidEmail(newText);
            notificationType.keyValue = newText;
        }
    }

    /**
     * Acts only when an SMS field loses focus. Setting the formatted text emits through the text
     * stream again, so handleTextChange stores the stripped form once more.
     */
    private void handleFocusChange(NotificationType notificationType, Boolean isFocused) throws Throwable {
        if (notificationType.isSms() && !isFocused) {
            inputField.input.setText(PhoneNumberFormatter.formatPhoneNumber(notificationType.getKeyValue()));
            if (notificationType.selected && onTextPublished != null) {
                onTextPublished.onNext(notificationType.getKeyValue());
            }
        }
    }

    /**
     * Declared to return Unit so it can be passed as the dialog callback; the value returned is
     * null.
     */
    private Unit openAppSettings() {
        ActivityHelper.openAppSettings(activity);
        return null;
    }

    /**
     * subscribed is set first so that updateState sees the new state. If push is switched on while
     * system notifications are off, the switch is turned back off and the settings dialog opens.
     */
    private void handleToggle(NotificationType notificationType, Boolean isChecked) throws Throwable {
        notificationType.subscribed = isChecked;
        updateState(notificationType);
        boolean shouldShowDialog = isChecked && areNotificationsDisabled(notificationType);
        if(shouldShowDialog) {
            uncheckSwitch(notificationType);
            requestPermission();
        }
    }

    /**
     * Appends "EC" to the given URL and passes it to trackEvent with an empty email and a fixed
     * subject.
     */
    private void sendStatusEmail(String url) {
        String label = "EC";
        String statusUrl = url + label;
        String email = "";
        String subject = "order status notification";
        ActivityHelper.trackEvent(activity,statusUrl,email,subject);
    }

    /**
     * setChecked(false) emits a new checked change, so handleToggle runs again with false and
     * updateState hides the input.
     */
    private void uncheckSwitch(NotificationType notificationType) {
        toggle.setChecked(false);
        notificationType.subscribed = false;
    }

    /**
     * The links always follow the given visibility. The description follows it only when
     * showDetails is true.
     */
    private void setFieldsVisibility(int visibility) {
        int descriptionVisibility = (showDetails) ? visibility : View.GONE;
        descriptionView.setVisibility(descriptionVisibility);
        firstLinkView.setVisibility(visibility);
        secondLinkView.setVisibility(visibility);
    }

    /**
     * Configures SMS and email cards only; a push-notification card keeps the layout's defaults.
     */
    private void bindViewState(NotificationType notificationType) {
        if (notificationType.isSms()) {
            String smsDescription = activity.getString(StringRes.smsDescription, Brand2.displayName("EC"));
            String accessLabel = activity.getString(StringRes.smsToggleDescription);
            toggle.setContentDescription(accessLabel);
            Spanned text;
            // The one-argument fromHtml is deprecated from API 24, so the mode-taking overload is
            // used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(smsDescription, Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml(smsDescription);
            }
            descriptionView.setText(text);
            firstLinkView.setOnClickListener(onFirstLinkClick);
            secondLinkView.setOnClickListener(onSecondLinkClick);

            inputField.label.setText(hintText);

            setFieldsVisibility(View.VISIBLE);

            if (notificationType.subscribed) {
                String phoneNumber = notificationType.getKeyValue();
                inputField.input.setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
            }

            // The phone input type and the length filter are set after any stored number has been
            // filled in.
            inputField.input.setInputType(InputType.TYPE_CLASS_PHONE);
            inputField.setContentDescription(activity.getString(StringRes.smsInputDescription));
            InputFilter lengthFilter = new PhoneNumberLengthFilter();
            inputField.input.setFilters(new InputFilter[]{lengthFilter});
        } else if (notificationType.isEmail()) {
            toggle.setContentDescription(activity.getString(StringRes.emailDescription));

            // toString drops the spans of defaultText, so the label is plain text in both
            // branches.
            String text = ServiceLocator.get(IsUserAuthenticatedUseCase.class).value() ? activity.getString(StringRes.emailInputLabel) : defaultText.toString();

            inputField.label.setText(text);
            inputField.setContentDescription(activity.getString(StringRes.emailDescription));

            inputField.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    private void requestPermission() {
        MaterialDialogs.showAppSettingsDialog(activity, this::openAppSettings);
    }

    /**
     * The region is the locale value when it is not blank, otherwise the session region. It fills
     * keyValue for a subscribed email card with no stored email, and for a push card with no named
     * user id.
     */
    private void updateState(NotificationType notificationType) {
        String region = !ServiceLocator.get(LocaleProvider.class).value().trim().isEmpty() ?
                ServiceLocator.get(LocaleProvider.class).value() : ServiceLocator.get(UserSession.class).getRegion();
        if (notificationType.isSms() && notificationType.subscribed) {
            inputField.container.setVisibility(View.VISIBLE);
            inputField.input.setHint(hintText);
            String phoneNumber = notificationType.getKeyValue();
            inputField.input.setText(PhoneNumberFormatter.formatPhoneNumber(phoneNumber));
            inputField.setEnabled(true);
            inputField.clearButton.setVisibility(View.VISIBLE);
            setFieldsVisibility(View.VISIBLE);
        } else if (notificationType.isSms() && !notificationType.subscribed) {
            setFieldsVisibility(View.GONE);
            notificationType.keyValue = "";
            inputField.input.setText("");
            inputField.container.setVisibility(View.GONE);
        } else if (notificationType.isEmail() && notificationType.subscribed) {
            // A stored email that differs from the region value is kept; the region value fills
            // in only when no email is stored.
            if (notificationType.hasKeyValue() && !notificationType.getKeyValue().equals(region)) {
                region = notificationType.getKeyValue();
            }
            notificationType.keyValue = region;
            inputField.container.setVisibility(View.VISIBLE);
            inputField.input.setText(region);
            // Signed-in users cannot edit the email: the field is disabled and the clear button is
            // hidden.
            if (ServiceLocator.get(IsUserAuthenticatedUseCase.class).value()) {
                inputField.input.setHint("");
                inputField.input.setEnabled(false);
                inputField.clearButton.setVisibility(View.INVISIBLE);
            } else {
                inputField.input.setHint(defaultText);
            }
        } else if (notificationType.isNotification() && notificationType.subscribed) {
            // Example: a null or empty named user id means keyValue becomes the region; an id such
            // as "u1" is stored as is.
            boolean hasNamedUserId = ServiceLocator.get(UAShipController.class).getNamedUserId() != null &&
                    !ServiceLocator.get(UAShipController.class).getNamedUserId().isEmpty();

            String valueToBeSet = hasNamedUserId ? ServiceLocator.get(UAShipController.class).getNamedUserId() : region;
            notificationType.keyValue = valueToBeSet;
            inputField.container.setVisibility(View.GONE);
        } else {
            inputField.container.setVisibility(View.GONE);
        }
    }

    private Consumer<Boolean> createToggleConsumer(NotificationType notificationType) {
        return isChecked -> handleToggle(notificationType, isChecked);
    }

    // Highlights the input box while the entered phone number is not valid
    private void setHighlight(boolean isValid) {
        if (!isValid) {
            inputField.container.setBackgroundResource(DrawableRes.inputBoxHighlight);
        } else {
            inputField.container.setBackgroundResource(DrawableRes.inputBox);
        }
    }

    /**
     * RxBinding's checkedChanges and textChanges emit the current value when subscribed, so
     * handleToggle and handleTextChange run once during bind. A subscribed push card with system
     * notifications off is therefore unchecked and shows the settings dialog straight away.
     */
    public void bind(NotificationType notificationType) {
        toggle.setText(notificationType.notificationType);
        toggle.setChecked(notificationType.subscribed);

        bindViewState(notificationType);

        disposables.add(RxCompoundButton.checkedChanges(toggle).subscribe(createToggleConsumer(notificationType)));
        disposables.add(RxTextView.textChanges(inputField.input)
                .map(CharSequence::toString)
                .subscribe(createTextConsumer(notificationType)));
        disposables.add(RxFocusChanges.focusChanges(inputField.input).subscribe(createCheckedConsumer(notificationType)));

        // Only SMS cards built with the second constructor listen for outside phone numbers.
        if (notificationType.isSms() && onInputChanged != null) {
            disposables.add(onInputChanged
                    .filter(AppUtils::isTenDigitNumber)
                    .subscribe(s -> showInputText(notificationType, s)));
        }
    }
}
