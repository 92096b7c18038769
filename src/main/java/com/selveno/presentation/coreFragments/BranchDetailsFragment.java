/*
 * Shows one branch's details: its name, address, contact numbers, weekly hours, a static map and a
 * button that makes it the user's preferred branch. onResume subscribes to the controller's
 * details and error subjects. It then either requests the branch by id, adding coordinates when
 * both are nonzero, or redraws the branch it already holds. onPause drops both subscriptions.
 * Results arrive in onBranchLoaded, which stores the branch and calls populateDetails; failures
 * reach onLookupFailed. branchManager, branchId and sessionState are public and are assigned by
 * the caller, not by this class.
 */
package com.selveno.presentation.coreFragments;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.account.usecase.IsUserAuthenticatedUseCase;
import app.api.StringEventListener;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.BranchInfoHelper;
import app.util.DoneCallback;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;

import callbacks.ResultCallback;

import logging.Logger;

import java.text.ParseException;
import java.util.Calendar;

import analytics.Analytics;

import app.domain.Brand2;

import koin.locator.ServiceLocator;

import rx.Subscription;

public class BranchDetailsFragment extends BaseFragment {
	/**
	 * Assigned from outside. onResume, both callbacks and populateDetails all dereference it, so
	 * it must be set before the fragment first resumes.
	 */
	public BranchInformationController branchManager;

	/**
	 * Id passed to the lookup requests in onResume while no branch is held yet.
	 */
	public String branchId = "";
	/**
	 * The branch being shown. When it is already non-null at resume, no lookup is made and this
	 * value is drawn again.
	 */
	public DataBranchInformation branch;
	private View rootView;
	private Context context;
	private StringEventListener navigator;

	// ================= UI Elements =================
	public ImageButton backButton;
	public TextView errorText;
	public LinearLayout errorContainer;
	public ImageView mapImage;
	public TextView branchName;
	public LinearLayout directionsRow;
	public TextView subtitleLabel, infoTitle, detailTitle, detailText;
	public TextView primaryPhone, phoneAlt, secondaryPhone, smsNumber, emailValue;
	public TextView phoneLabel, smsLabel, emailLabel, faxLabel;
	public TextView hoursTitle, mondayLabel, mondayHours, tuesdayLabel, tuesdayHours;
	public TextView wednesdayLabel, wednesdayHours, thursdayLabel, thursdayHours;
	public TextView fridayLabel, fridayHours, saturdayLabel, saturdayHours;
	public TextView sundayLabel, sundayHours;
	public Button branchActionButton;
	/**
	 * Receives onDone after a branch is saved as preferred, so it must be set before the user taps
	 * the button on a non-preferred branch.
	 */
	public DoneCallback sessionState;
	public TextView addressLine1;
	public TextView addressLine2;
	public TextView fullAddress;
	public TextView city;
	public TextView stateZip;
	public TextView unavailableLabel;
	/**
	 * Stores the preferred branch id and is handed to BranchInfoHelper when a branch is chosen.
	 */
	private ContractorAssistController recentBranchStore;
	private Logger logger;
	/**
	 * Created in subscribeToLookups and released in unsubscribeAll; both handles are replaced on
	 * each resume.
	 */
	private Subscription branchSubscription;
	private Subscription errorSubscription;
	/**
	 * Its value() chooses which region source and which location rule populateDetails uses to show
	 * the preferred-branch button.
	 */
	private IsUserAuthenticatedUseCase featureToggle;
	// ================= Callbacks =================
	private ResultCallback<Object> onBranchLoaded = new ResultCallback<Object>() {
		@Override
		public void call(Object result) {
			// The details subject is expected to emit DataBranchInformation; any other type fails
			// this cast.
			branch = (DataBranchInformation) result;
			// populateDetails normalizes again, so a branch held from before a resume gets the
			// same treatment as a freshly loaded one.
			branch = branchManager.normalizeBranchAddress(branch);
			logger.log("BranchDetailsFragment", 'd', " Branch Details Lookup: Success");
			populateDetails();
		}
	};

	/**
	 * The error subject emits the failure's message; it is shown as is and also reported through
	 * the logger.
	 */
	private ResultCallback<Object> onLookupFailed = new ResultCallback<Object>() {
		@Override
		public void call(Object error) {
			// The container starts out GONE in onCreateView; a failure reveals it.
			errorContainer.setVisibility(View.VISIBLE);
			String message = (String) error;
			errorText.setText(message);
			logger.logWithReport("BranchDetailsFragment", 'e', "Branch Details Lookup: Failure " + message, true);
		}
	};

	/**
	 * Order: the controller applies the selection, the id is stored as the user's preferred
	 * branch, the session is notified, and finally true is emitted on refreshSubject so that its
	 * subscribers see the new choice.
	 */
	private void saveSelectedBranch(DataBranchInformation selectedBranch) {
		branchManager.applyBranchSelection(selectedBranch);
		recentBranchStore.updateUserPreferredBranch(selectedBranch.branchId);
		sessionState.onDone();
		branchManager.refreshSubject.onNext(true);
	}

	/**
	 * Case-insensitive, so "ne" matches "NE". It needs a non-null branch and regionCode, because
	 * both are dereferenced here.
	 */
	private boolean isSameRegion(String regionCode) {
		return branch.regionCode.equalsIgnoreCase(regionCode);
	}

	/**
	 * Every view field must already be bound, so this runs only at the end of onCreateView. Three
	 * titles (the error text, info title and hours title) get the bold face and the rest get the
	 * regular face. populateDetails later makes today's hours row bold.
	 */
	private void applyTypefaces() {
		Context appContext = getHostActivity().getApplicationContext();
		errorText.setTypeface(FontLoader.getBoldTypeface(appContext));
		branchName.setTypeface(FontLoader.getRegularTypeface(appContext));
		branchActionButton.setTypeface(FontLoader.getRegularTypeface(appContext));
		addressLine1.setTypeface(FontLoader.getRegularTypeface(appContext));
		addressLine2.setTypeface(FontLoader.getRegularTypeface(appContext));
		fullAddress.setTypeface(FontLoader.getRegularTypeface(appContext));
		city.setTypeface(FontLoader.getRegularTypeface(appContext));
		stateZip.setTypeface(FontLoader.getRegularTypeface(appContext));
		subtitleLabel.setTypeface(FontLoader.getRegularTypeface(appContext));
		infoTitle.setTypeface(FontLoader.getBoldTypeface(appContext));
		detailTitle
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		detailText.setTypeface(FontLoader.getRegularTypeface(appContext));
		primaryPhone.setTypeface(FontLoader.getRegularTypeface(appContext));
		faxLabel.setTypeface(FontLoader.getRegularTypeface(appContext));
		phoneAlt
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		phoneLabel.setTypeface(FontLoader.getRegularTypeface(appContext));
		secondaryPhone
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		smsLabel.setTypeface(FontLoader.getRegularTypeface(appContext));
		smsNumber
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		emailLabel.setTypeface(FontLoader.getRegularTypeface(appContext));
		emailValue
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		hoursTitle.setTypeface(FontLoader.getBoldTypeface(appContext));
		mondayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		mondayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
		tuesdayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		tuesdayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
		wednesdayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		wednesdayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
		thursdayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		thursdayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
		fridayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		fridayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
		saturdayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		saturdayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
		sundayLabel
				.setTypeface(FontLoader.getRegularTypeface(appContext));
		sundayHours.setTypeface(FontLoader.getRegularTypeface(appContext));
	}

	// ================= Fragment Lifecycle =================
	@Override
	protected int getLayoutResId() {
		// Inflated in onCreateView.
		return ViewIds.fragment_branch_details;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context for preferences, resources and the dial and SMS
		// intents.
		this.context = getHostActivity();
		recentBranchStore = ServiceLocator.get(ContractorAssistController.class);
		logger = ServiceLocator.get(Logger.class);
		featureToggle = ServiceLocator.get(IsUserAuthenticatedUseCase.class);
		// The host activity must implement StringEventListener, or this cast throws while the
		// fragment is being created.
		navigator = (StringEventListener) getHostActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutResId(), container, false);
		logger = ServiceLocator.get(Logger.class);

		// --- Root scroll container ---
		ScrollView scroll = (ScrollView) rootView.findViewById(IdRes.details_scroll);

		// --- Error & Back UI ---
		errorContainer = (LinearLayout) rootView.findViewById(IdRes.error_container);
		// Hidden until onLookupFailed shows it.
		errorContainer.setVisibility(View.GONE);
		errorText = (TextView) rootView.findViewById(IdRes.error_text);
		// This default text stays until a failure message replaces it.
		errorText.setText(getResources().getString(StringRes.default_error_message));

		backButton = (ImageButton) rootView.findViewById(IdRes.back_button);
		// Hidden here; if shown, a tap finishes the whole host activity rather than popping the
		// fragment.
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHostActivity().finish();
			}
		});

		// --- Header block (map + info row + address) ---
		RelativeLayout mapHeader = (RelativeLayout) rootView.findViewById(IdRes.map_header);
		LinearLayout infoRow = (LinearLayout) rootView.findViewById(IdRes.info_row);

		mapImage = (ImageView) rootView.findViewById(IdRes.map_image);
		LinearLayout addressContainer = (LinearLayout) rootView.findViewById(IdRes.address_container);

		branchName = (TextView) rootView.findViewById(IdRes.branch_name);
		branchActionButton = (Button) rootView.findViewById(IdRes.branch_action_button);
		addressLine1 = (TextView) rootView.findViewById(IdRes.address_line1);
		addressLine2 = (TextView) rootView.findViewById(IdRes.address_line2);
		fullAddress = (TextView) rootView.findViewById(IdRes.full_address);
		city = (TextView) rootView.findViewById(IdRes.city);
		stateZip = (TextView) rootView.findViewById(IdRes.state_zip);
		unavailableLabel = (TextView) rootView.findViewById(IdRes.unavailable_label);
		directionsRow = (LinearLayout) rootView.findViewById(IdRes.directions_row);
		subtitleLabel = (TextView) rootView.findViewById(IdRes.subtitle_label);

		// --- About this branch section ---
		LinearLayout aboutSection = (LinearLayout) rootView.findViewById(IdRes.about_section);

		infoTitle = (TextView) rootView.findViewById(IdRes.info_title);
		detailTitle = (TextView) rootView.findViewById(IdRes.detail_title);
		detailText = (TextView) rootView.findViewById(IdRes.detail_text);

		// --- Phone & contact section ---
		primaryPhone = (TextView) rootView.findViewById(IdRes.primary_phone);
		faxLabel = (TextView) rootView.findViewById(IdRes.fax_label);
		phoneAlt = (TextView) rootView.findViewById(IdRes.phone_alt);
		phoneLabel = (TextView) rootView.findViewById(IdRes.phone_label);
		secondaryPhone = (TextView) rootView.findViewById(IdRes.secondary_phone);
		smsLabel = (TextView) rootView.findViewById(IdRes.sms_label);
		smsNumber = (TextView) rootView.findViewById(IdRes.sms_number);
		emailLabel = (TextView) rootView.findViewById(IdRes.email_label);
		emailValue = (TextView) rootView.findViewById(IdRes.email_value);

		// --- Business hours section ---
		LinearLayout hoursSection = (LinearLayout) rootView.findViewById(IdRes.hours_section);

		hoursTitle = (TextView) rootView.findViewById(IdRes.hours_title);
		mondayLabel = (TextView) rootView.findViewById(IdRes.monday_label);
		mondayHours = (TextView) rootView.findViewById(IdRes.monday_hours);
		tuesdayLabel = (TextView) rootView.findViewById(IdRes.tuesday_label);
		tuesdayHours = (TextView) rootView.findViewById(IdRes.tuesday_hours);
		wednesdayLabel = (TextView) rootView.findViewById(IdRes.wednesday_label);
		wednesdayHours = (TextView) rootView.findViewById(IdRes.wednesday_hours);
		thursdayLabel = (TextView) rootView.findViewById(IdRes.thursday_label);
		thursdayHours = (TextView) rootView.findViewById(IdRes.thursday_hours);
		fridayLabel = (TextView) rootView.findViewById(IdRes.friday_label);
		fridayHours = (TextView) rootView.findViewById(IdRes.friday_hours);
		saturdayLabel = (TextView) rootView.findViewById(IdRes.saturday_label);
		saturdayHours = (TextView) rootView.findViewById(IdRes.saturday_hours);
		sundayLabel = (TextView) rootView.findViewById(IdRes.sunday_label);
		sundayHours = (TextView) rootView.findViewById(IdRes.sunday_hours);

		// Runs after all the findViewById calls, because applyTypefaces touches every view field.
		applyTypefaces();
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the callbacks while paused. It pairs with subscribeToLookups in onResume, so each
		// resume starts fresh subscriptions.
		unsubscribeAll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this fragment's tag to the host activity each time it resumes.
		navigator.onSecond(this.getTag());

		// The callbacks are attached before any request is issued below.
		subscribeToLookups();

		if (branch == null) {
			// Both coordinates must be nonzero to send them. For example, latitude 40.7 with
			// longitude 0.0 falls back to the id-only request.
			if (branchManager.latitude != 0.0 && branchManager.longitude != 0.0) {
				branchManager.requestBranchDetailsAt(branchId, branchManager.latitude, branchManager.longitude);
			} else {
				branchManager.requestBranchDetails(branchId);
			}
		} else {
			// A held branch is redrawn without a new lookup.
			populateDetails();
		}
		Analytics.trackScreen("Branch Details");
	}

	/**
	 * Fills every field from branch and installs fresh click listeners. It runs after each
	 * successful lookup and on each resume that already holds a branch.
	 */
	private void populateDetails() {

		branch = branchManager.normalizeBranchAddress(branch);
		branchName.setText(branch.branchName);
		addressLine1.setText(branch.address.getAddress1());
		city.setText(branch.address.getCity());
		// State and zip are joined by a single space, for example "OH" and "44101" become "OH
		// 44101".
		stateZip.setText(branch.address.getState() + " " + branch.address.getZip());

		// The extra contact row is hidden whatever the branch holds.
		rootView.findViewById(IdRes.contact_extra_row).setVisibility(View.GONE);

		// A null or empty number hides its whole row; otherwise the formatted number is shown. The
		// fax, after-hours and SMS rows below follow the same rule.
		if (branch.phone == null || branch.phone.isEmpty()) {
			rootView.findViewById(IdRes.phone_row).setVisibility(View.GONE);
		} else {
			primaryPhone.setText(AppUtils.formatPhoneNumber(branch.phone));
		}
		if (branch.fax == null || branch.fax.isEmpty()) {
			rootView.findViewById(IdRes.fax_row).setVisibility(View.GONE);
		} else {
			// The fax number is displayed in the phoneAlt view.
			phoneAlt.setText(AppUtils.formatPhoneNumber(branch.fax));
		}

		if (branch.phoneAfterhours == null || branch.phoneAfterhours.isEmpty()) {
			rootView.findViewById(IdRes.after_hours_phone_row).setVisibility(View.GONE);
		} else {
			secondaryPhone.setText(AppUtils.formatPhoneNumber(branch.phoneAfterhours));
		}

		if (branch.phoneAfterhours2 == null || branch.phoneAfterhours2.isEmpty()) {
			rootView.findViewById(IdRes.after_hours_sms_row).setVisibility(View.GONE);
		} else {
			smsNumber.setText(AppUtils.formatPhoneNumber(branch.phoneAfterhours2));
		}

		// A tap builds a geo URI from the branch coordinates, with the first address line encoded
		// as the query, for example geo:41.5,-81.7?q=100%20Main%20St, and offers it through a
		// chooser.
		mapImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("geo:" + branch.latitude + "," + branch.longitude + "?q="
						+ Uri.encode(branch.address.getAddress1())));
				Intent chooser = Intent.createChooser(intent, "");

				getHostActivity().startActivity(chooser);

			}
		});

		// The map URL needs the view's real pixel size, which is only known after layout. The
		// listener removes itself first so it runs once, and the SDK check picks the removal
		// method available on that Android version.
		mapImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mapImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					mapImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// The URL is built from the branch, the measured width and height, the current
				// orientation and a true flag, then loaded into the map view.
				String buildBranchMapUrl = branchManager.buildBranchMapUrl(branch, mapImage.getWidth(),
						mapImage.getHeight(), getHostActivity().getResources().getConfiguration().orientation, true);
				ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(getHostActivity(), buildBranchMapUrl, mapImage);

			}
		});

		// This block runs only when Brand2.CE's string form equals "EC", ignoring case. Otherwise
		// the button and the unavailable label keep the visibility set in the layout.
		if ("EC".equalsIgnoreCase(Brand2.CE.toString())) {
			LocationTracker locationService = ServiceLocator.get(LocationTracker.class);
			boolean debugUsePreferredBranchCoordinates = ServiceLocator.get(AppPreferences.class)
					.isDebugUsePreferredBranchCoordinates(context);
			boolean hasLocationGranted = locationService.hasLocationPermission();
			boolean isProviderEnabled = locationService.isLocationEnabled();
			boolean isSameRegion = false;
			boolean hasLocation = false;
			// When the toggle is true, the region comes from the customer account and the button
			// shows on a region match or the debug flag, ignoring location permission and
			// provider. Otherwise the region comes from the first branch in the lookup, and the
			// button also needs permission granted and the provider enabled. For example, with the
			// provider on and permission granted but a different region and the debug flag off,
			// the button is hidden.
			if (featureToggle.value()) {
				isSameRegion = isSameRegion(ServiceLocator.get(AppPreferences.class)
						.getCustomerAccountRegion(context).regionCode);
				hasLocation = isSameRegion || debugUsePreferredBranchCoordinates;
			} else {
				isSameRegion = isSameRegion(ServiceLocator.get(AppPreferences.class)
						.getRegionFromFirstBranchInLookup(context));
				hasLocation = (isProviderEnabled && hasLocationGranted) && (isSameRegion || debugUsePreferredBranchCoordinates);
			}

			// The button and the unavailable label are always set opposite to each other.
			branchActionButton.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
			unavailableLabel.setVisibility(hasLocation ? View.GONE : View.VISIBLE);
		}

		// An already preferred branch gets the "preferred" text and a check icon. Otherwise the
		// icon is cleared and the "make preferred" text is set, so no check is left over from an
		// earlier draw.
		if (branch.branchId.equals(branchManager.getBranchId())) {
			branchActionButton.setText(getHostActivity().getResources().getString(StringRes.preferred_label) + " "
					+ getHostActivity().getResources().getString(StringRes.branch_label));
			branchActionButton.setBackgroundResource(DrawableRes.preferred_button_background);
			branchActionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
					AppUtils.getDrawableCompat(getHostActivity(), DrawableRes.preferred_check_icon), null, null, null);

			branchActionButton.setTextColor(AppUtils.getColorCompat(getHostActivity(), DrawableRes.preferred_text_color));
		} else {
			branchActionButton.setText(getHostActivity().getResources().getString(StringRes.make_preferred_label) + " "
					+ getHostActivity().getResources().getString(StringRes.branch_label));
			branchActionButton.setBackgroundResource(DrawableRes.default_button_background);
			branchActionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
			branchActionButton.setTextColor(AppUtils.getColorCompat(getHostActivity(), DrawableRes.default_text_color));
		}

		branchActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For the branch that is already preferred, a tap only shows a toast. Otherwise
				// the button switches to the preferred look at once, before the selection is
				// saved.
				if (branch.branchId.equals(branchManager.getBranchId())) {
					Toast.makeText(getHostActivity(),
							context.getResources().getString(StringRes.already_preferred_message) + " "
									+ getHostActivity().getResources().getString(StringRes.already_preferred_suffix), Toast.LENGTH_SHORT).show();
				} else {
					branchActionButton.setText(getHostActivity().getResources().getString(StringRes.preferred_label) + " "
							+ getHostActivity().getResources().getString(StringRes.branch_label));
					branchActionButton.setBackgroundResource(DrawableRes.preferred_button_background);
					branchActionButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
							AppUtils.getDrawableCompat(getHostActivity(), DrawableRes.preferred_check_icon), null, null, null);
					branchActionButton
							.setTextColor(AppUtils.getColorCompat(getHostActivity(), DrawableRes.preferred_text_color));
					// Needs sessionState set, since saveSelectedBranch calls onDone on it.
					saveSelectedBranch(branch);
					BranchInfoHelper.bindBranchInformation(branch, requireActivity(),
							recentBranchStore);
				}
			}
		});
		// A null or blank second address line leaves both lines as they were set above. A second
		// line equal to the first, ignoring case, is hidden so the address is not shown twice; any
		// other value is shown.
		if (branch.address.getAddress2() == null || branch.address.getAddress2().trim().equalsIgnoreCase("")) {

		} else {
			String addr = branch.address.getAddress1();
			if (branch.address.getAddress2().equalsIgnoreCase(addr)) {
				addressLine1.setText(branch.address.getAddress1());
				addressLine1.setVisibility(View.VISIBLE);
				addressLine2.setVisibility(View.GONE);
			} else {

				addressLine2.setText(branch.address.getAddress2());
				addressLine2.setVisibility(View.VISIBLE);
			}
		}

		// This view shows the distance text the controller formats for the branch.
		fullAddress.setText(branchManager.formatBranchDistance(branch));

		directionsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("geo:" + branch.latitude + "," + branch.longitude + "?q="
						+ Uri.encode(branch.address.getAddress1())));
				// Uses request code 1, so the result is delivered to the host activity, not to
				// this fragment.
				getHostActivity().startActivityForResult(intent, 1);

			}
		});

		primaryPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(Intent.ACTION_DIAL);
				// Dials the raw stored number, not the formatted text shown in the view.
				mainIntent.setData(Uri.parse("tel:" + branch.phone));

				Intent chooser = Intent.createChooser(mainIntent, "");
				context.startActivity(chooser);
			}
		});

		secondaryPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent(Intent.ACTION_DIAL);
				mainIntent.setData(Uri.parse("tel:" + branch.phoneAfterhours));

				Intent chooser = Intent.createChooser(mainIntent, "");
				context.startActivity(chooser);
			}
		});

		smsNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The SENDTO smsto intent is started directly, without a chooser, unlike the dial
				// intents.
				Intent mainIntent = new Intent(Intent.ACTION_SENDTO);
				mainIntent.setData(Uri.parse("smsto:" + branch.phoneAfterhours2));

				context.startActivity(mainIntent);
			}
		});
		try {
			// formatAddress is called once per Calendar day constant and returns that day's hours
			// text. A ParseException from any call stops the remaining rows and the highlight,
			// while the rows already filled keep their text.
			mondayHours.setText(branchManager.formatAddress(context, Calendar.MONDAY, branch, false));
			tuesdayHours.setText(branchManager.formatAddress(context, Calendar.TUESDAY, branch, false));
			wednesdayHours.setText(branchManager.formatAddress(context, Calendar.WEDNESDAY, branch, false));
			thursdayHours.setText(branchManager.formatAddress(context, Calendar.THURSDAY, branch, false));
			fridayHours.setText(branchManager.formatAddress(context, Calendar.FRIDAY, branch, false));
			saturdayHours.setText(branchManager.formatAddress(context, Calendar.SATURDAY, branch, false));
			sundayHours.setText(branchManager.formatAddress(context, Calendar.SUNDAY, branch, false));

			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and only the matching label
			// and hours pair is set to bold.
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

			// Highlight today's row
			switch (day) {
			case Calendar.SUNDAY: // Current day is Sunday
				sundayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				sundayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			case Calendar.MONDAY:
				mondayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				mondayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			case Calendar.TUESDAY:
				tuesdayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				tuesdayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			case Calendar.WEDNESDAY:
				wednesdayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				wednesdayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			case Calendar.THURSDAY:
				thursdayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				thursdayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			case Calendar.FRIDAY:
				fridayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				fridayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			case Calendar.SATURDAY:
				saturdayLabel.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));

				saturdayHours.setTypeface(FontLoader.getBoldTypeface(getHostActivity().getApplicationContext()));
				break;
			default:
				break;
			}
		} catch (ParseException e1) {
			// The failure is only printed; the error container is not shown.
			e1.printStackTrace();
		}

	}

	/**
	 * The handles are kept so that unsubscribeAll can release them. That method dereferences both,
	 * so it relies on this having run first, as onResume does before any onPause.
	 */
	private void subscribeToLookups() {
		branchSubscription = branchManager.branchDetailsSubject.subscribe(onBranchLoaded);
		errorSubscription = branchManager.branchDetailsErrorSubject.subscribe(onLookupFailed);
	}

	private void unsubscribeAll() {
		branchSubscription.unsubscribe();
		errorSubscription.unsubscribe();
	}

}
