/*
 * Builds the customer tab of a claim form and keeps it in step with the shared claim object.
 * onCreateView creates spinner, switch and text-field rows through FormFieldFactory, and binds
 * each text field to a path in claim and to tabStatusSubject. Every row reports (field label,
 * filled) pairs on tabStatusSubject. filledFieldsListener turns these into an EMPTY, INCOMPLETE or
 * COMPLETED state for the CUSTOMER tab on completionSubject, based on requiredFields. claim,
 * completionSubject and formChanges must be assigned before onCreate and onCreateView run.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.customViews.EditTextForm;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.models.claims.Country;
import com.selveno.domain.models.claims.Claim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

import subjects.BehaviorSubject2;

import app.util.FormFieldFactory;

import app.domain.FillState;
import app.domain.TabType;

import app.giveaway.ui.TextSpinnerAdapter;
import app.resources.ArrayRes;
import app.resources.DimenRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

public class ClaimTabCustomerFragment extends BaseFragment {

	private View rootView;
	private ScrollView scrollView;

	public Claim claim;
	private FormFieldFactory formBuilder;
	private EditTextForm firstNameForm, lastNameForm, zipcodeForm, addressForm, address2Form, companyNameForm,
	emailForm, phoneForm, cityForm;
	private LinearLayout originalOwnerLayout;
	private Spinner countrySpinner, stateSpinner;
	private Country country;
	/**
	 * Must be assigned before any row reports a status, because filledFieldsListener calls onNext
	 * on it without a null check.
	 */
	public BehaviorSubject2<Object> completionSubject;
	/**
	 * Emits true when application type position 2 is chosen and false for any other position.
	 */
	public BehaviorSubject2<Boolean> residentialSubject = BehaviorSubject2.create();
	/**
	 * Shared by the application type spinner, the state spinner and every text field, so all of
	 * them feed one completion calculation.
	 */
	BehaviorSubject2<Pair<String, Boolean>> tabStatusSubject = BehaviorSubject2.create();
	/**
	 * Passed to formBuilder.callback at the start of onCreateView.
	 */
	public BehaviorSubject2<Object> formChanges;
	private static final String TAG = ClaimTabCustomerFragment.class.toString();

	/**
	 * Holds the labels of the fields last reported as filled. The entries are display strings, so
	 * they only match requiredFields because both come from the same string resources.
	 */
	private HashSet<String> filledFields = new HashSet<>();
	/**
	 * Labels that must all be in filledFields for the tab to count as COMPLETED.
	 * updateRequiredFields is the only method that changes this set.
	 */
	private HashSet<String> requiredFields = new HashSet<>();

	public ClaimTabCustomerFragment() {
	}

	/**
	 * Example: with the seven base labels required, filling first name leaves one filled label, so
	 * the tab is INCOMPLETE. Filling all seven makes it COMPLETED. Clearing every field makes it
	 * EMPTY again. HashSet add and remove make repeated reports for the same label harmless.
	 */
	private Action1<Pair<String, Boolean>> filledFieldsListener = fieldStatus -> {

		if (fieldStatus.second) {
			filledFields.add(fieldStatus.first);
		} else {
			filledFields.remove(fieldStatus.first);
		}

		// Emptiness is checked first, so a tab with no filled fields reads EMPTY even if the
		// required set is somehow satisfied.
		if (filledFields.size() == 0) {
			completionSubject.onNext(new Pair<>(TabType.CUSTOMER, FillState.EMPTY));
		} else if (filledFields.containsAll(requiredFields)) {
			completionSubject.onNext(new Pair<>(TabType.CUSTOMER, FillState.COMPLETED));
		} else {
			completionSubject.onNext(new Pair<>(TabType.CUSTOMER, FillState.INCOMPLETE));
		}
	};

	/**
	 * Writes straight into the claim and reports no status, so the switch never affects the tab's
	 * completion state.
	 */
	private CompoundButton.OnCheckedChangeListener ownerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			claim.customerDetails.isOriginalOwner = isChecked;
		}
	};

	private AdapterView.OnItemSelectedListener applicationTypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// The positions follow applicationTypeFromPosition: 1 is owner-occupied residential, 2
			// is commercial, 3 is other residential, and 0 has no type.
			switch (position) {
				// commercial property
				case 2: {
					// Adds the company name label to requiredFields, so a commercial claim cannot
					// be COMPLETED without it.
					updateRequiredFields(1);
					companyNameForm.setVisibility(View.VISIBLE);
					// Expands the company field to the current height of the first name field.
					// That height is 0 until the view has been laid out.
					app.util.AppUtils.animateHeight(companyNameForm, firstNameForm.getHeight());

					residentialSubject.onNext(true);
					break;
				}
				default: {
					// Removes company name from requiredFields for every position other than 2,
					// including 0.
					updateRequiredFields(2);
					// hide company field
					app.util.AppUtils.animateHeight(companyNameForm, 0);

					residentialSubject.onNext(false);
				}
			}
			// Position 0 stores a null application type.
			claim.generalDetails.applicationType = applicationTypeFromPosition(position);
			// Position 0 counts as not filled. Sending this status right after
			// updateRequiredFields also recomputes completion against the changed required set.
			tabStatusSubject.onNext(new Pair<>(getResources().getString(StringRes.application_type), position != 0));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Triggered when the country is changed by the spinner.
	 * It will trigger a state load and reset the postalcode/zip code
	 */
	private AdapterView.OnItemSelectedListener countryListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			// Replaces country and the state adapter first, so the lines below and stateListener
			// use the newly chosen country.
			loadStates(position);

			// Only clear the zipcode if the country was changed by spinner
			if (!country.toString()
							.equalsIgnoreCase(claim.customerDetails.address.country)) {
				// The claim still holds the previous country at this point. A claim country of
				// null therefore also clears the zip code, because equalsIgnoreCase(null) is
				// false.
				zipcodeForm.setText("");
			}

			// Written only after the comparison above, so the comparison sees the old value.
			claim.customerDetails.address.country = country.toString();

			// checks if the state spinner should select the first state or if
			// one has already been set
			stateSpinner.setSelection(claim.customerDetails.address.region == null
							|| claim.customerDetails.address.region.isEmpty() ? 0
							: getStateIndex());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	private AdapterView.OnItemSelectedListener stateListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (view != null) {
				// The spinner shows the state map's keys, so the selected label is looked up and
				// the matching map value is stored as region. Without a row view the region is
				// left unchanged, but a status is still sent.
				claim.customerDetails.address.region = country.states.get(((TextView) view)
								.getText()
								.toString());
			}
			// The first state entry, position 0, is reported as not filled.
			tabStatusSubject.onNext(new Pair<>(getResources().getString(StringRes.state), position != 0));
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};

	/**
	 * Determines which application item should be loaded based on applications
	 * type
	 */
	private String resolveApplicationItem(String applicationType, List<String> items) {
		// A null type returns null. Any unknown type returns an empty string. Known types map to
		// indexes 1 to 3, the inverse of applicationTypeFromPosition.
		if (applicationType == null) return applicationType;

		switch (applicationType) {
			case "owner_occupied_residential":
				return items.get(1);
			case "other_commercial_application":
				return items.get(2);
			case "other_residential_application":
				return items.get(3);
			default:
				return "";
		}
	}

	/**
	 * Determines the country index related to the loaded claim
	 */
	private int getCountryIndex() {
		// The comparison is case-sensitive: only exactly "US" selects index 0, and any other
		// non-empty code, including "us", selects index 1.
		return !claim.customerDetails.address.country.equals("US") ? 1 : 0;
	}

	/**
	 * Determines the state index related to the loaded claim
	 */
	private int getStateIndex() {
		// Builds a list from the map's values so the stored region can be found by position.
		// keySet and values of the same map iterate in the same order, so this index matches the
		// adapter built from the keys in loadStates.
		ArrayList<String> spinnerArray = new ArrayList<>();
		spinnerArray.addAll(country.states.values());
		int spinnerPosition = spinnerArray.indexOf(claim.customerDetails.address.region);
		// A region that is not in the list falls back to the first state.
		return spinnerPosition == -1 ? 0 : spinnerPosition;
	}

	/**
	 * Initializes the state spinner
	 *
	 * @param position selected country id
	 */
	private void loadStates(int position) {
		// Replaces the shared country field, which stateListener and getStateIndex read later.
		country = new Country(getFragmentContext(), position);
		TextSpinnerAdapter statesAdapter;
		ArrayList<String> states = new ArrayList<>(country.states.keySet());
		statesAdapter = new TextSpinnerAdapter(getFragmentContext(), states);
		stateSpinner.setAdapter(statesAdapter);
	}

	@Override
	protected int getLayoutId() {
		return ViewIds.fragment_claim_tab_customer;
	}

	/**
	 * Reloads the name, address, city and zip fields and both spinners from claim. getStateIndex
	 * searches whichever country is currently held in the country field.
	 */
	public void refreshFields() {
		firstNameForm.loadValue();
		lastNameForm.loadValue();
		addressForm.loadValue();
		address2Form.loadValue();

		// loads the country spinner based on the claim
		countrySpinner.setSelection(
						claim.customerDetails.address.country == null
										|| claim.customerDetails.address.country.isEmpty() ? 0 : getCountryIndex());

		// load the state spinner based on the claim
		stateSpinner.setSelection(
						claim.customerDetails.address.region == null
										|| claim.customerDetails.address.region.isEmpty() ? 0 : getStateIndex());

		cityForm.loadValue();
		zipcodeForm.loadValue();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds country with index 0 so it is non-null before any spinner event.
		// updateRequiredFields(0) adds the seven base required labels.
		country = new Country(getFragmentContext(), 0);
		formBuilder = new FormFieldFactory(getFragmentContext());
		updateRequiredFields(0);
		// Subscribed once per fragment instance, not per view, so the subscription outlives view
		// recreation.
		tabStatusSubject.subscribe(filledFieldsListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		// formChanges has to be assigned before view creation, or the factory receives null.
		formBuilder.callback = formChanges;

		scrollView = (ScrollView) rootView.findViewById(IdRes.customer_scroll_view);

		LinearLayout formContainer = (LinearLayout) rootView.findViewById(IdRes.customer_form_container);

		// application
		ArrayList<String> spinnerArray = new ArrayList<>();
		spinnerArray.addAll(Arrays.asList(
						getFragmentContext().getResources()
										.getStringArray(ArrayRes.application_types)));

		LinearLayout spinnerContainer = (LinearLayout) formBuilder.createSpinnerRow(formContainer,
						StringRes.application_type,
						applicationTypeListener,
						spinnerArray,
						resolveApplicationItem(claim.generalDetails.applicationType, spinnerArray),
						true,
						StringRes.application_type_description,
						StringRes.application_type_label_description);

		// Each field is created once per view. The fields are cleared in onDestroyView, so a
		// recreated view builds new fields and adds them to the new container.
		if (companyNameForm == null) {
			// Starts hidden (GONE). applicationTypeListener makes it visible when the commercial
			// type is chosen.
			companyNameForm = formBuilder.createEditTextField(formContainer, StringRes.company_name, StringRes.company_name, true, StringRes.company_name_description, StringRes.company_name_label_description);
			companyNameForm.setVisibility(View.GONE);
			companyNameForm.validityChanges = tabStatusSubject;
			companyNameForm.claim = claim;
			// outerFieldName and innerFieldName name the claim path, here
			// customerDetails.companyName. Address fields also set addressFieldName, for example
			// customerDetails.address.address1.
			companyNameForm.outerFieldName = "customerDetails";
			companyNameForm.innerFieldName = "companyName";
			companyNameForm.loadValue();
		}

		if (firstNameForm == null) {
			firstNameForm = formBuilder.createEditTextField(formContainer, StringRes.first_name, StringRes.first_name, true, StringRes.first_name_description, StringRes.first_name_label_description);
			firstNameForm.validityChanges = tabStatusSubject;
			firstNameForm.claim = claim;
			firstNameForm.outerFieldName = "customerDetails";
			firstNameForm.innerFieldName = "firstName";
			firstNameForm.loadValue();
		}

		if (lastNameForm == null) {
			lastNameForm = formBuilder.createEditTextField(formContainer, StringRes.last_name, StringRes.last_name, true, StringRes.last_name_description, StringRes.last_name_label_description);
			lastNameForm.validityChanges = tabStatusSubject;
			lastNameForm.claim = claim;
			lastNameForm.outerFieldName = "customerDetails";
			lastNameForm.innerFieldName = "lastName";
			lastNameForm.loadValue();
		}

		// Rebuilt on every view creation from the current isOriginalOwner value in the claim.
		originalOwnerLayout = (LinearLayout) formBuilder.createSwitchRow(formContainer,
						StringRes.original_owner,
						ownerCheckedListener,
						claim.customerDetails.isOriginalOwner,
						true, StringRes.original_owner_description);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) originalOwnerLayout.getLayoutParams();
		// getDimension returns pixels as a float, which the cast truncates to an int.
		params.topMargin = (int) getFragmentContext().getResources().getDimension(DimenRes.original_owner_top_margin);
		originalOwnerLayout.setLayoutParams(params);

		if (addressForm == null) {
			addressForm = formBuilder.createEditTextField(formContainer, StringRes.address, StringRes.address, true, StringRes.address_description, StringRes.address_label_description);
			addressForm.validityChanges = tabStatusSubject;
			addressForm.claim = claim;
			addressForm.outerFieldName = "customerDetails";
			addressForm.innerFieldName = "address";
			addressForm.addressFieldName = "address1";
			addressForm.loadValue();
		}

		if (address2Form == null) {
			address2Form = formBuilder.createEditTextField(formContainer, StringRes.address_2, StringRes.address_2, false, StringRes.address_2_description, StringRes.address_2_label_description);
			address2Form.validityChanges = tabStatusSubject;
			address2Form.claim = claim;
			address2Form.outerFieldName = "customerDetails";
			address2Form.innerFieldName = "address";
			address2Form.addressFieldName = "address2";
			address2Form.loadValue();
		}

		if (cityForm == null) {
			cityForm = formBuilder.createEditTextField(formContainer, StringRes.city, StringRes.city, true, StringRes.city_description, StringRes.city_label_description);
			cityForm.validityChanges = tabStatusSubject;
			cityForm.claim = claim;
			cityForm.outerFieldName = "customerDetails";
			cityForm.innerFieldName = "address";
			cityForm.addressFieldName = "city";
			cityForm.loadValue();
		}

		// country
		ArrayList<String> spinnerCountryArray = new ArrayList<>();
		spinnerCountryArray.addAll(Arrays.asList(
						getFragmentContext().getResources()
										.getStringArray(ArrayRes.countries)));

		// Created with no preselected item. The selection is set explicitly below from the claim.
		spinnerContainer = (LinearLayout) formBuilder.createSpinnerRow(formContainer,
						StringRes.country,
						countryListener,
						spinnerCountryArray,
						null,
						true,
						StringRes.country_description,
						StringRes.country_label_description);

		countrySpinner = (Spinner) spinnerContainer.findViewById(IdRes.spinner);
		// This selection drives countryListener, which loads the state list and picks the state.
		countrySpinner.setSelection(
						claim.customerDetails.address.country == null
										|| claim.customerDetails.address.country.isEmpty() ? 0 : getCountryIndex());

		if (zipcodeForm == null) {
			zipcodeForm = formBuilder.createEditTextField(formContainer, StringRes.zipcode, StringRes.zipcode, true, StringRes.zipcode_description, StringRes.zipcode_label_description);
			zipcodeForm.validityChanges = tabStatusSubject;
			zipcodeForm.claim = claim;
			zipcodeForm.outerFieldName = "customerDetails";
			zipcodeForm.innerFieldName = "address";
			zipcodeForm.addressFieldName = "zipcode";
			zipcodeForm.loadValue();
		}

		// state
		ArrayList<String> spinnerStateArray = new ArrayList<>();

		// Starts with an empty list. loadStates later replaces its adapter with the states of the
		// chosen country.
		spinnerContainer = (LinearLayout) formBuilder.createSpinnerRow(formContainer,
						StringRes.state,
						stateListener,
						spinnerStateArray,
						null,
						true,
						StringRes.state_description,
						StringRes.state_label_description);

		// countryListener calls setAdapter and setSelection on stateSpinner, so this field has to
		// be assigned before that listener first runs.
		stateSpinner = (Spinner) spinnerContainer.findViewById(IdRes.spinner);

		// additional info
		LinearLayout additionalInfoContainer = (LinearLayout) rootView.findViewById(IdRes.additional_info_container);

		LinearLayout interactionView = (LinearLayout) rootView.findViewById(IdRes.additional_info_toggle);
		interactionView.setContentDescription(getFragmentContext().getString(StringRes.additional_info_description));

		// Email and phone are created inside this expandable container, not in the main form.
		formBuilder.bindExpandToggle(additionalInfoContainer, interactionView, scrollView);

		if (emailForm == null) {
			emailForm = formBuilder.createEditTextField(additionalInfoContainer, StringRes.email, StringRes.email, false, StringRes.email_description, StringRes.email_label_description);
			emailForm.validityChanges = tabStatusSubject;
			emailForm.claim = claim;
			emailForm.outerFieldName = "customerDetails";
			emailForm.innerFieldName = "email";
			// Plain text with suggestions off and the email-address variation.
			emailForm.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			emailForm.loadValue();
		}

		if (phoneForm == null) {
			phoneForm = formBuilder.createEditTextField(additionalInfoContainer, StringRes.phone, StringRes.phone, false, StringRes.phone_description, StringRes.phone_label_description);
			phoneForm.validityChanges = tabStatusSubject;
			phoneForm.claim = claim;
			phoneForm.outerFieldName = "customerDetails";
			// Phone is stored under the address object, as customerDetails.address.phone.
			phoneForm.innerFieldName = "address";
			phoneForm.addressFieldName = "phone";
			phoneForm.loadValue();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// filledFields, requiredFields and the tabStatusSubject subscription are kept, so
		// completion state carries over to the next view.
		super.onDestroyView();
		// The fields belong to the destroyed view, so the next view builds its own.
		companyNameForm = firstNameForm = lastNameForm = addressForm = address2Form = cityForm = zipcodeForm = emailForm = phoneForm = null;
	}

	/**
	 * Positions 1 to 3 map to type keys. Position 0, or any other position, returns null.
	 */
	private String applicationTypeFromPosition(int position) {
		String type = null;

		if (position == 1) {
			type = "owner_occupied_residential";
		} else if (position == 2) {
			type = "other_commercial_application";
		} else if (position == 3) {
			type = "other_residential_application";
		}

		return type;
	}

	/**
	 * Mode 0 adds the base required labels, mode 1 adds company name and mode 2 removes it. Any
	 * other value changes nothing. No completion state is emitted here, so the change takes effect
	 * on the next status report.
	 */
	private void updateRequiredFields(int position) {
		switch (position) {
			case 0: {
				requiredFields.add(getResources().getString(StringRes.application_type));
				requiredFields.add(getResources().getString(StringRes.first_name));
				requiredFields.add(getResources().getString(StringRes.last_name));
				requiredFields.add(getResources().getString(StringRes.address));
				requiredFields.add(getResources().getString(StringRes.city));
				requiredFields.add(getResources().getString(StringRes.zipcode));
				requiredFields.add(getResources().getString(StringRes.state));
				break;
			}
			case 1: {
				requiredFields.add(getResources().getString(StringRes.company_name));
				break;
			}
			case 2: {
				requiredFields.remove(getResources().getString(StringRes.company_name));
				break;
			}
		}
	}
}
