/*
 * Edits and submits the giveaway registration profile. onCreate takes the profile from the
 * arguments or creates one, then fills the user id and account name from the session. onCreateView
 * binds the text fields and the terms checkbox, whose listeners write straight into that shared
 * profile. It also sets up the job-role spinner with a prompt at index 0 and subscribes to the
 * presenter's dropdown streams, which fill the options and the banner. On submit the form is
 * validated, the result and error streams are subscribed, and the profile is sent. Success shows
 * an opt-in or opt-out dialog that closes the activity, and an error stores the profile locally.
 */
package com.selveno.presentation.coreFragments;

import app.data.UserSession;
import app.services.DailyGiveawayPresenter;
import app.services.EntitlementPopUp;

import res.ViewId;
import res.LayoutRes;
import giveaway.GiveawayStrings;
import resources.ColorRes;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.activity.landingpage.DailyGiveawayPageActivity;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import app.util.MaterialDialogs;
import app.util.FormFieldBinder;
import app.util.GlideImageLoader;
import app.util.DeepLinkHandler;
import app.util.AppUtils;

import app.domain.LandingType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import app.giveaway.ui.IndicatorListAdapter;

import app.account.usecase.IsUserAuthenticatedUseCase;

import giveaway.GiveawayProfile;
import giveaway.ProfileOption;

import app.config.AppConfig;

import analytics.Analytics;

public class DailyGiveawayProfileFragment extends BaseFragment {

	private View rootView;
	private StringEventListener hostCallbacks;
	private Subscription saveSubscription;
	private Subscription loadSubscription;
	private Subscription optOutSubscription;
	private Subscription optionsSubscription;

	/**
	 * Holds the profile's opt-in state as it was when the view was built. It lets a user who was
	 * already opted in skip the terms check, and it is compared with the profile after submit to
	 * detect an opt-out.
	 */
	private boolean optedIn = false;
	private GiveawayProfile profile;
	private FormFieldBinder formBinder;
	private DailyGiveawayPresenter profileService;
	private UserSession sessionStore;

	private InputText firstNameInput;
	private InputText lastNameInput;
	private InputText emailInput;
	private InputText phoneInput;
	private Spinner roleSpinner;
	private AppCompatCheckBox termsCheckBox;
	private AppCompatImageView bannerImage;
	private TextView termsText;
	private Button submitButton;
	private TextView promoText;
	private Activity hostActivity;
	/**
	 * Only its value() is read, in updateAddressFieldsState.
	 */
	private IsUserAuthenticatedUseCase addressSyncFlag;

	private View.OnClickListener openPageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(hostActivity, DailyGiveawayPageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("landingTypeKey", LandingType.DAILY_GIVEAWAY);
			intent.putExtra("bundleKey", bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			hostActivity.startActivity(intent);
		}
	};

	/**
	 * Each text listener copies the field into profile as the user types, so profile already holds
	 * the form values when submit runs.
	 */
	private Action1<CharSequence> firstNameListener = new Action1<CharSequence>() {
		@Override
		public void call(CharSequence value) {
			profile.firstName = value.toString();
		}
	};

	private Action1<CharSequence> lastNameListener = new Action1<CharSequence>() {
		@Override
		public void call(CharSequence value) {
			profile.lastName = value.toString();
		}
	};

	private Action1<CharSequence> emailListener = new Action1<CharSequence>() {
		@Override
		public void call(CharSequence value) {
			profile.email = value.toString();
		}
	};

	private Action1<CharSequence> phoneListener = new Action1<CharSequence>() {
		@Override
		public void call(CharSequence value) {
			profile.phone = value.toString();
		}
	};

	private AdapterView.OnItemSelectedListener roleSelectionListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the prompt entry. Choosing it blanks the promo text with a single
			// space and leaves profile.jobRole as it was; any other position stores that option's
			// value.
			if (position != 0) {
				profile.jobRole = ((ProfileOption) jobRoleOptions.get(position)).value;
				String promoLabel = hostActivity.getResources().getString(GiveawayStrings.rolePromo);
				SpannableStringBuilder formattedLabel = formBinder.buildColoredLabel(promoLabel);
				promoText.setText(formattedLabel);
			} else {
				promoText.setText(" ");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private final CompoundButton.OnCheckedChangeListener optInChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps profile's opt-in in step with the box as it changes; syncOptInFromForm copies
			// it once more right before submitting.
			profile.setOptedIn(isChecked);
		}
	};

	private View.OnClickListener submitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both streams are subscribed before submitProfile is called. Whichever fires first
			// dismisses the popup and cancels both subscriptions, so one submit handles only one
			// outcome.
			if (validateForm()) {
				ServiceLocator.get(EntitlementPopUp.class).show(hostActivity);
				saveSubscription = profileService.profileSubmitError.subscribe(storeLocallyCallback);
				optOutSubscription = profileService.profileSubmitResult.subscribe(optOutResultCallback);
				syncOptInFromForm();
				profileService.submitProfile(profile);
			}
		}
	};

	/**
	 * Runs on a submit error. It saves the profile through storeProfile on a new thread, then
	 * posts a toast to the UI thread.
	 */
	private Action1 storeLocallyCallback = new Action1() {
		@Override
		public void call(Object ignored) {
			ServiceLocator.get(EntitlementPopUp.class).dismiss();
			optOutSubscription.unsubscribe();
			saveSubscription.unsubscribe();
			(new Thread(new Runnable() {
				@Override
				public void run() {
					profileService.storeProfile(profile);
					final Activity activity = getHostActivity();
					// The fragment may have lost its activity by the time the background save
					// ends; in that case no toast is shown.
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "SubmitProfile/Failure -> StoreProfileLocally/Success", Toast.LENGTH_LONG).show();
						}
					});
				}
			})).start();
		}
	};

	private Action1 optOutResultCallback = new Action1() {
		@Override
		public void call(Object ignored) {
			ServiceLocator.get(EntitlementPopUp.class).dismiss();
			optOutSubscription.unsubscribe();
			saveSubscription.unsubscribe();
			// For example, a profile that was opted in when the view opened and is submitted with
			// the box cleared takes the opt-out branch. Every other combination shows the
			// registration dialog, and both dialogs finish the activity when confirmed.
			if (isOptedOut()) {
				showOptOutDialog();
				Analytics.track("Giveaway Registration Opted Out");
			} else {
				showOptInDialog();
				Analytics.track("Giveaway Registration Confirmation");
			}
		}
	};

	/**
	 * Raw option lists filled by populateOptions. Only jobRoleOptions backs a spinner in this
	 * fragment, and the spinner's adapter shares that list, which is why notifyDataSetChanged is
	 * enough to show new entries.
	 */
	List<Object> yearsExperienceOptions = new ArrayList<>();
	List<Object> jobRoleOptions = new ArrayList<>();
	List<Object> purchaseRoleOptions = new ArrayList<>();
	List<Object> companyTrucksOptions = new ArrayList<>();

	/**
	 * Uses the same first-wins pattern as submit: an error loads the default banner, and success
	 * fills the options. Both subscriptions are in place before getDropdownOptions asks for the
	 * data.
	 */
	private void subscribeToOptions() {
		loadSubscription = profileService.dropdownError.subscribe(new Action1() {
			@Override
			public void call(Object ignored) {
				loadSubscription.unsubscribe();
				optionsSubscription.unsubscribe();
				loadBanner(null);
			}
		});
		optionsSubscription = profileService.dropdownOptions.subscribe(new Action1() {
			@Override
			public void call(Object options) {
				loadSubscription.unsubscribe();
				optionsSubscription.unsubscribe();
				populateOptions((List<ProfileOption>) options);
			}
		});
		profileService.getDropdownOptions();
	}

	private int getAccentColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 and above the color is resolved against the activity theme; older versions
			// use the theme-less overload.
			return getResources().getColor(ColorRes.accent, hostActivity.getTheme());
		}
		return getResources().getColor(ColorRes.accent);
	}

	/**
	 * Matches by value ignoring case, so a stored "foreman" selects an option whose value is
	 * "Foreman". With no match it returns 0, which is the prompt.
	 */
	private int findOptionIndex(List<Object> options, String value) {
		for (int i = 0; i < options.size(); i++) {
			if (value.equalsIgnoreCase(((ProfileOption) options.get(i)).value)) {
				return i;
			}
		}
		return 0;
	}

	// Makes linkText inside text clickable and colored, opening the terms link
	@NonNull
	private SpannableStringBuilder createLinkText(String text, String linkText) {
		ClickableSpan linkSpan = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View view) {
				if (getHostActivity() != null) {
					DeepLinkHandler.open(getHostActivity(), AppConfig.dailyGiveawayRulesUrl,
						DailyGiveawayProfileFragment.class.toString());
				}
			}

			@Override
			public void updateDrawState(@NonNull TextPaint paint) {
				super.updateDrawState(paint);
				paint.setUnderlineText(false);
			}
		};
		// The span covers the first occurrence of linkText. The termsContent passed in is
		// formatted from that same link text, so the text does contain it.
		int start = text.indexOf(linkText);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(linkSpan, start, linkText.length() + start, 33);
		builder.setSpan(new ForegroundColorSpan(getAccentColor()), start, linkText.length() + start, 33);
		return builder;
	}

	private boolean isOptedOut() {
		// Example: optedIn true and the box now unchecked gives true. A user who was never opted
		// in can't count as opting out.
		return optedIn && !profile.isOptedIn();
	}

	/**
	 * Checks run in form order and stop at the first failure, showing only that message. The terms
	 * box is required only from users who were not already opted in.
	 */
	private boolean validateForm() {
		if (firstNameInput.input.getText().toString().trim().isEmpty()) {
			showErrorDialog(GiveawayStrings.firstNameRequired);
			return false;
		}
		if (lastNameInput.input.getText().toString().trim().isEmpty()) {
			showErrorDialog(GiveawayStrings.lastNameRequired);
			return false;
		}
		if (emailInput.input.getText().toString().trim().isEmpty()) {
			showErrorDialog(GiveawayStrings.emailRequired);
			return false;
		}
		if (phoneInput.input.getText().toString().trim().isEmpty()) {
			showErrorDialog(GiveawayStrings.phoneRequired);
			return false;
		}
		if (roleSpinner.getSelectedItemPosition() == 0) {
			showErrorDialog(GiveawayStrings.roleRequired);
			return false;
		}
		if (!optedIn && !termsCheckBox.isChecked()) {
			MaterialDialogs.showAlert(hostActivity, GiveawayStrings.termsRequired, GiveawayStrings.errorTitle);
			return false;
		}
		return true;
	}

	/**
	 * Both confirm handlers close the host activity and return null as the Unit the dialog
	 * callback expects.
	 */
	private Unit onOptOutConfirmed() {
		if (hostActivity != null) {
			hostActivity.finish();
		}
		return null;
	}

	private Unit onOptInConfirmed() {
		if (hostActivity != null) {
			hostActivity.finish();
		}
		return null;
	}

	private void updateAddressFieldsState() {
		// The expression reduces to "phone is empty", whatever the flag holds. A profile phone of
		// "555" disables the field, and an empty phone leaves it editable.
		boolean phoneEnabled = !((!addressSyncFlag.value() || !profile.getPhone().isEmpty())
			&& (addressSyncFlag.value() || !profile.getPhone().isEmpty()));
		phoneInput.input.setEnabled(phoneEnabled);
		phoneInput.input.setFocusable(phoneEnabled);
		phoneInput.clearButton.setEnabled(phoneEnabled);
	}

	private void loadBanner(@Nullable String bannerUrl) {
		bannerImage = this.rootView.findViewById(ViewId.bannerImage);
		bannerImage.setOnClickListener(openPageClickListener);
		(ServiceLocator.get(GlideImageLoader.class)).loadUrlWithWidth(hostActivity, bannerUrl == null
			? AppConfig.dailyGiveawayBannerUrl
			: bannerUrl, bannerImage, AppUtils.getScreenWidth(hostActivity));
		// Sized with the arguments 8 and 3.
		AppUtils.applyAspectRatio(hostActivity, bannerImage, 8, 3);
	}

	// Fills missing user data on the profile from the current session
	private void ensureProfileDefaults() {
		// Only missing values are filled, so a user id or account name passed in the arguments is
		// kept.
		if (profile.user == null) {
			profile.user = ServiceLocator.get(UserSession.class).getUserId();
		}
		if (profile.accountName == null || profile.accountName.isEmpty()) {
			profile.accountName = sessionStore.getAccountName();
		}
	}

	private void populateOptions(List<ProfileOption> options) {
		String bannerUrl = null;
		for (ProfileOption option : options) {
			// Each option is appended to the list for its category. The prompt added in
			// onCreateView therefore stays at index 0, and categories not listed here are ignored.
			switch (option.category) {
			case "YearsExperience":
				yearsExperienceOptions.add(option);
				continue;
			case "JobRole":
				jobRoleOptions.add(option);
				continue;
			case "CompanyTrucks":
				companyTrucksOptions.add(option);
				continue;
			case "PurchaseRole":
				purchaseRoleOptions.add(option);
				continue;
			case "Banner":
				// A blank Banner value is skipped, leaving bannerUrl null so loadBanner falls back
				// to the configured URL. The case then falls through to an empty default.
				if (!option.value.trim().isEmpty()) {
					bannerUrl = option.value;
				}
			default:
			}
		}
		loadBanner(bannerUrl);
		((IndicatorListAdapter) ((Spinner) rootView.findViewById(ViewId.roleSpinner)).getAdapter()).notifyDataSetChanged();
		// Restores the saved job role in the spinner once the options exist, or shows the prompt
		// when the role is not found.
		int index = findOptionIndex(jobRoleOptions, profile.jobRole);
		((Spinner) rootView.findViewById(ViewId.roleSpinner)).setSelection(index);
	}

	private void showOptOutDialog() {
		MaterialDialogs.showConfirmDialog(hostActivity, GiveawayStrings.optedOutMessage, android.R.string.ok, () ->
			DailyGiveawayProfileFragment.this.onOptOutConfirmed());
	}

	private void showOptInDialog() {
		MaterialDialogs.showConfirmDialog(hostActivity, GiveawayStrings.registeredMessage, android.R.string.ok, () ->
			DailyGiveawayProfileFragment.this.onOptInConfirmed());
	}

	private void showErrorDialog(@StringRes int messageRes) {
		MaterialDialogs.showDialog(hostActivity, GiveawayStrings.errorTitle, messageRes);
	}

	private void syncOptInFromForm() {
		profile.setOptedIn(termsCheckBox.isChecked());
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.fragmentDailyGiveawayProfile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getHostActivity();
		hostCallbacks = (StringEventListener) getHostActivity();
		formBinder = new FormFieldBinder(getHostActivity());
		profileService = ServiceLocator.get(DailyGiveawayPresenter.class);
		sessionStore = ServiceLocator.get(UserSession.class);
		addressSyncFlag = ServiceLocator.get(IsUserAuthenticatedUseCase.class);
		// The profile comes from the "dailyGiveawayProfile" argument when present; otherwise a
		// blank one is created.
		GiveawayProfile profileArg = getArguments() != null ? (GiveawayProfile) getArguments().get("dailyGiveawayProfile") : null;
		profile = profileArg != null ? profileArg : new GiveawayProfile();
		ensureProfileDefaults();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		firstNameInput = rootView.findViewById(ViewId.firstNameInput);
		lastNameInput = rootView.findViewById(ViewId.lastNameInput);
		emailInput = rootView.findViewById(ViewId.emailInput);
		phoneInput = rootView.findViewById(ViewId.phoneInput);

		lastNameInput.input.setInputType(16385);
		emailInput.input.setInputType(16385);
		phoneInput.input.setInputType(16385);

		// Runs after profile is set up in onCreate, because the phone field's enabled state
		// depends on the stored phone.
		updateAddressFieldsState();

		TextView errorText = rootView.findViewById(ViewId.errorText);
		// Each field is seeded with the profile's current value and wired to the listener that
		// writes edits back into profile.
		formBinder.bindFieldWithValidation(profile.getFirstName(), firstNameInput, errorText, GiveawayStrings.firstNameLabel, GiveawayStrings.fieldError, firstNameListener, true, 0);
		formBinder.bindField(profile.getLastName(), lastNameInput, errorText, GiveawayStrings.lastNameLabel, GiveawayStrings.fieldError, lastNameListener, true);
		formBinder.bindField(profile.getEmail(), emailInput, errorText, GiveawayStrings.emailLabel, GiveawayStrings.fieldError, emailListener, true);
		formBinder.bindField(profile.getPhone(), phoneInput, errorText, GiveawayStrings.phoneLabel, GiveawayStrings.fieldError, phoneListener, true);

		roleSpinner = rootView.findViewById(ViewId.roleSpinner);
		// The prompt is added before the options arrive, so it stays at index 0, which the
		// validation and the selection listener depend on. Recreating the view starts the list
		// afresh.
		jobRoleOptions.clear();
		jobRoleOptions.add(new ProfileOption(hostActivity.getResources().getString(GiveawayStrings.rolePrompt)));
		formBinder.setupSpinner(0, roleSpinner, jobRoleOptions, roleSelectionListener);

		submitButton = rootView.findViewById(ViewId.submitButton);
		submitButton.setOnClickListener(submitClickListener);

		termsCheckBox = rootView.findViewById(ViewId.termsCheckBox);
		termsCheckBox.setOnCheckedChangeListener(optInChangeListener);
		// The snapshot is taken before setChecked. setChecked fires optInChangeListener, which
		// only writes back the value profile already has.
		optedIn = profile.isOptedIn();
		termsCheckBox.setChecked(optedIn);

		// Subscribed after the spinner and its adapter exist, since populateOptions notifies that
		// adapter and sets the spinner's selection.
		subscribeToOptions();

		termsText = rootView.findViewById(ViewId.termsText);
		String termsContent = String.format(hostActivity.getString(GiveawayStrings.termsFormat), hostActivity.getString(GiveawayStrings.termsLinkText));
		termsText.setText(createLinkText(termsContent, hostActivity.getString(GiveawayStrings.termsLinkText)), TextView.BufferType.SPANNABLE);
		// LinkMovementMethod lets the ClickableSpan from createLinkText receive taps, and tapping
		// it opens the configured rules URL.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
		promoText = rootView.findViewById(ViewId.promoText);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reports this fragment to the host and logs a registration analytics event.
		hostCallbacks.onSecond("DailyGiveawayProfileFragment");
		Analytics.track("Giveaway Registration");
	}
}
