/*
 * Builds the general tab of a claim form, binding each input to one field of the shared `claim`
 * through the outer and inner field names set on it. Forms and listeners report `(label, filled)`
 * pairs on `fieldChangeSubject`. Those labels are checked against `requiredFields` to publish the
 * tab's fill state. The warranty type spinner changes which labels are required and drives the
 * parts, optional and model-search subjects. When the serial number field loses focus, an
 * entitlement search starts. The result streams, subscribed in `onResume` and released in
 * `onPause`, write the returned unit and owner data back into the claim and its forms.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import app.services.EntitlementPopUp;
import app.services.SearchController;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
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

import androidx.collection.ArrayMap;

import com.es.CEdev.customViews.DateFieldForm;
import com.es.CEdev.customViews.EditTextForm;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.search.warrantyEntitlement.success.Address;
import com.selveno.domain.models.userInfo.CustomerInfoData;

import app.config.AppConfig;
import app.data.BaseViewModel;
import app.functional.Function2;
import app.profile.ServiceBenchCredentials;
import app.resources.ArrayRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FormFieldFactory;
import app.util.MaterialDialogs;
import app.warranty3.ResponseEnvelope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

import logging.Logger;

import bindings.ObservableSubscriber;

import subjects.BehaviorSubject2;

import kotlin.Unit;

import network.ApiErrorResponse;

import app.domain.FillState;
import app.domain.ProductSearchType;
import app.domain.TabType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import tutorial.TutorialBuilder;

public class ClaimTabGeneralFragment extends BaseFragment {

  /**
   * `onCreateView` copies this reference into `formFactory.callback`, so assigning a new subject
   * after the view is built does not reach the factory.
   */
  public BehaviorSubject2<Object> completionSubject;

  private FormFieldFactory formFactory;
  private Activity activity;
  private SearchController searchController;
  private EntitlementPopUp popUp;
  /**
   * Created in `subscribeToEvents` (from `onResume`) and released in `unsubscribeFromEvents` (from
   * `onPause`), so a pause expects a preceding resume.
   */
  private Subscription unitSearchSubscription, warrantySubscription, searchErrorSubscription;
  private View rootView;
  private ScrollView scrollView;
  /**
   * Mirrors `setUserVisibleHint`; the serial number search on focus loss runs only while this is
   * true.
   */
  public boolean userVisible;
  /** False once the claim form is back in view-only mode (after a save or discard). */
  public boolean isEditing;
  /** Set while the claim tabs' coach marks still have to be shown. */
  public boolean tutorialPending;
  /**
   * Serial number of the last search started here, compared ignoring case and surrounding spaces,
   * so re-leaving the field with the same text does not search again. Seeded from the claim in
   * `onCreate`.
   */
  private String lastSerialNumber;

  /**
   * Shared with every form created in `onCreateView`, which dereferences its detail sections
   * without null checks, so it must be set before the view is created; `onCreate` alone tolerates
   * null.
   */
  public Claim claim;

  // Forms
  public EditTextForm serialNumberForm;
  private EditTextForm referenceNumberForm;
  private EditTextForm authorizationNumberForm;
  private EditTextForm modelNumberForm;
  private EditTextForm accountNumberForm;
  private EditTextForm commentForm;
  private DateFieldForm installDateForm, serviceRequestDateForm, serviceCompleteDateForm;
  private EditTextForm serviceExplanationForm;
  /**
   * Carries `(label, filled)` pairs from the forms and listeners to `fieldStateListener`, which is
   * attached in `onCreate`.
   */
  private BehaviorSubject2<Pair<String, Boolean>> fieldChangeSubject;

  private LinearLayout warrantyTypeContainer;
  /**
   * Emits true only while the spinner is on index 2 (`service_parts`).
   */
  public BehaviorSubject2<Boolean> servicePartsSubject = BehaviorSubject2.create();
  /**
   * Emits true while the spinner is on index 4 or 5 (`optional_contract` or `unit_exchange`).
   */
  public BehaviorSubject2<Boolean> optionalSubject = BehaviorSubject2.create();
  /**
   * Carries a model number to look up for unit exchange, or null when another warranty type is
   * chosen.
   */
  public BehaviorSubject2<String> modelSearchSubject = BehaviorSubject2.create();
  /**
   * Not created here; `fieldStateListener` pushes `(TabType.GENERAL, FillState)` pairs into it, so
   * it has to be assigned before the first field change arrives.
   */
  public BehaviorSubject2<Object> tabStatusSubject;
  /**
   * Re-emits each successful entitlement response after its data has been copied into the claim.
   */
  public BehaviorSubject2<Object> warrantyDataSubject = BehaviorSubject2.create();
  private TextView warrantyTypeLabel;

  /**
   * Both sets hold field label strings from resources, so a form's label is also its key here.
   */
  private HashSet<String> completedFields = new HashSet<>(), requiredFields = new HashSet<>();

  public BehaviorSubject2<Object> tutorialSubject = BehaviorSubject2.create();

  public ClaimTabGeneralFragment() {
    this.fieldChangeSubject = BehaviorSubject2.create();
  }

  private static final String TAG = ClaimTabGeneralFragment.class.toString();

  @Override
  protected int getLayoutId() {
    return ViewIds.claimGeneralTab;
  }

  /**
   * Adds or removes the label, then derives the tab state. An empty completed set gives EMPTY;
   * otherwise COMPLETED needs every required label present. Example: with the six base labels all
   * completed, the state is COMPLETED. Choosing a preauthorization warranty adds the authorization
   * label, so the state becomes INCOMPLETE until that field reports filled. The `("", false)`
   * pairs sent elsewhere remove a label that is never added, so they only force this
   * recomputation.
   */
  private Action1<Pair<String, Boolean>> fieldStateListener = new Action1<Pair<String, Boolean>>() {
    @Override
    public void call(Pair<String, Boolean> changeData) {
      if (changeData.second) {
        completedFields.add((changeData.first));
      } else {
        completedFields.remove((changeData.first));
      }
      if (completedFields.size() == 0) {
        tabStatusSubject.onNext(new Pair<>(TabType.GENERAL, FillState.EMPTY));
      } else {
        if (completedFields.containsAll(requiredFields)) {
          tabStatusSubject.onNext(new Pair<>(TabType.GENERAL, FillState.COMPLETED));
        } else {
          tabStatusSubject.onNext(new Pair<>(TabType.GENERAL, FillState.INCOMPLETE));
        }
      }
    }
  };


  /**
   * Writes the switch state straight into the claim; it is not tracked for tab completion.
   */
  private CompoundButton.OnCheckedChangeListener creditCardListener = new CompoundButton.OnCheckedChangeListener() {
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      claim.serviceDetails.isPaidWithCreditCard = isChecked;
    }
  };

  /**
   * Writes the switch state straight into the claim; it is not tracked for tab completion.
   */
  private CompoundButton.OnCheckedChangeListener equipmentListener = new CompoundButton.OnCheckedChangeListener() {
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      claim.unitDetails.equipment = isChecked;
    }
  };

  /**
   * Turning the switch on makes the hold label required and shows the comment form, and turning it
   * off does the reverse. The trailing empty pair makes the tab state reflect the changed required
   * set at once.
   */
  private CompoundButton.OnCheckedChangeListener holdBListener = new CompoundButton.OnCheckedChangeListener() {
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
      if (isChecked) {
        updateRequiredFields(3);
        commentForm.setVisibility(View.VISIBLE);
        // Posted so the scroll runs after the newly visible comment form has been laid out;
        // scrolling immediately would stop short of it.
        scrollView.post(new Runnable() {
          @Override
          public void run() {
            scrollView.fullScroll(View.FOCUS_DOWN);
          }
        });
      } else {
        updateRequiredFields(4);
        commentForm.setVisibility(View.GONE);
      }
      claim.generalDetails.holdB = isChecked;
      fieldChangeSubject.onNext(new Pair<>("", false));
    }
  };

  /**
   * Maps the spinner index to the claim's warranty type string and updates the required set and
   * the three subjects. Example: index 3 stores `bulletin`, requires and reveals the authorization
   * field, emits false for parts and optional, and emits null for model search.
   */
  private AdapterView.OnItemSelectedListener warrantyTypeListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
      claim.generalDetails.warrantyType = warrantyTypeForIndex(i);
      if (i == 1 || i == 3) {
        updateRequiredFields(1);
        warrantyTypeLabel.setVisibility(View.VISIBLE);
        authorizationNumberForm.setVisibility(View.VISIBLE);
        // Expands the authorization field to the serial field's current height, used as the height
        // of one input row.
        AppUtils.animateHeight(authorizationNumberForm, serialNumberForm.getHeight());
      } else {
        updateRequiredFields(2);
        AppUtils.animateHeight(authorizationNumberForm, 0);
        warrantyTypeLabel.setVisibility(View.GONE);
      } // parts
      // Runs after the block above, so for index 2 the note label hidden there is shown again.
      if (i == 2) {
        warrantyTypeLabel.setVisibility(View.VISIBLE);
        servicePartsSubject.onNext(true);
      } else {
        servicePartsSubject.onNext(false);
      } // optional or unit
      if (i == 4 || i == 5) {
        optionalSubject.onNext(true);
      } else {
        optionalSubject.onNext(false);
      } // unit
      // For unit exchange a model search is emitted only when the claim has a non-null first parts
      // entry and a non-empty model. Otherwise nothing is emitted, and the previous value on the
      // subject stays.
      if (i == 5) {
        List<Claim.ClaimPartsDetails> partsDetailsList = claim.partsDetailsList;
        if (partsDetailsList != null && !partsDetailsList.isEmpty() && partsDetailsList.get(0) != null) {
          String model = claim.unitDetails.modelNumber;
          if (model != null && !model.isEmpty()) {
            modelSearchSubject.onNext(claim.unitDetails.modelNumber);
          }
        }
      } else {
        modelSearchSubject.onNext(null);
      }
      // Recomputes the tab state against the required set just changed.
      fieldChangeSubject.onNext(new Pair<>("", false));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
  };

  /**
   * Runs before `onCreateView`. It resolves services, attaches the completion tracker, and seeds
   * the base required labels, which needs resources and so an attached fragment.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    activity = getHostActivity();
    searchController = ServiceLocator.get(SearchController.class);
    popUp = ServiceLocator.get(EntitlementPopUp.class);
    formFactory = new FormFieldFactory(getHostActivity());
    fieldChangeSubject.subscribe(fieldStateListener);
    lastSerialNumber = claim != null && claim.unitDetails.serialNumber != null ? claim.unitDetails.serialNumber : "";
    updateRequiredFields(0);
  }

  /**
   * Codes: 0 adds the six base labels, 1/2 add or remove the authorization label, 3/4 add or
   * remove the hold label; any other code changes nothing. Sets make repeated adds or removes
   * harmless.
   */
  private void updateRequiredFields(int i) {
    switch (i) {
      case 0:
        requiredFields.add(getResources().getString(StringRes.serialNumberLabel));
        requiredFields.add(getResources().getString(StringRes.modelNumberLabel));
        requiredFields.add(getResources().getString(StringRes.serviceRequestDateLabel));
        requiredFields.add(getResources().getString(StringRes.serviceCompleteDateLabel));
        requiredFields.add(getResources().getString(StringRes.installDateLabel));
        requiredFields.add(getResources().getString(StringRes.serviceExplanationLabel));
        break;
      case 1:
        requiredFields.add(getResources().getString(StringRes.authorizationNumberLabel));
        break;

      case 2:
        requiredFields.remove(getResources().getString(StringRes.authorizationNumberLabel));
        break;
      case 3:
        requiredFields.add(getResources().getString(StringRes.holdBLabel));
        break;
      case 4:
        requiredFields.remove(getResources().getString(StringRes.holdBLabel));
        break;
    }
  }

  /**
   * Each form is built only while its field is null, so a later call keeps the existing form
   * objects. The spinner and the switch rows are built on every call. Field order in the layout
   * follows the order of these blocks.
   */
  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // inflate form layout
    rootView = inflater.inflate(getLayoutId(), container, false);
    formFactory.callback = completionSubject;
    scrollView = rootView.findViewById(IdRes.formScrollView);
    // inflate form inputs
    final LinearLayout formInputs = rootView.findViewById(IdRes.formInputs);

    // ********************************************************
    // account # edit text
    if (accountNumberForm == null) {
      // Loaded into the claim-bound form but hidden by default.
      accountNumberForm = formFactory.createEditTextField(formInputs, StringRes.accountNumberLabel, StringRes.accountNumberLabel, true, StringRes.numberInfoTitle,
              StringRes.numberInfoText);

      accountNumberForm.validityChanges = fieldChangeSubject;
      accountNumberForm.claim = claim;
      accountNumberForm.outerFieldName = "customerDetails";
      accountNumberForm.innerFieldName = "accountNumber";


      // check for cached user data
      accountNumberForm.loadValue();
      accountNumberForm.setVisibility(View.GONE);
      CustomerInfoData cachedData = ServiceLocator.get(BaseViewModel.class).getCustomerInfo();
      ServiceBenchCredentials serviceBenchCredentials = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(getHostActivity());
      // Shown only when the cached customer info has the feature flag set and saved credentials
      // exist with `remember` enabled.
      if (cachedData != null && cachedData.serviceBenchEnabled && serviceBenchCredentials != null && serviceBenchCredentials.remember)
        accountNumberForm.setVisibility(View.VISIBLE);
    }
    // ********************************************************
    // serial number edit text
    if (serialNumberForm == null) {
      serialNumberForm = formFactory.createEditTextField(formInputs, StringRes.serialNumberLabel, StringRes.serialNumberLabel, true, StringRes.serialNumberInfoTitle,
              StringRes.serialNumberInfoText);

      // set proper data
      serialNumberForm.validityChanges = fieldChangeSubject;
      serialNumberForm.claim = claim;
      serialNumberForm.outerFieldName = "unitDetails";
      serialNumberForm.innerFieldName = "serialNumber";
      serialNumberForm.loadValue();
      serialNumberForm.applyInputType(0, true);

      // move cursor to end of string
      serialNumberForm.input.setSelection(serialNumberForm.input.getText().length());

      // API search initiated here
      serialNumberForm.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // A search starts only when focus leaves a non-empty field on the visible tab with text
          // different from the last search. Example: last `ab12`, field ` AB12 ` trims and matches
          // ignoring case, so no search. The stored value is updated before searching, so a failed
          // search is not repeated for the same text.
          if (!hasFocus
                  && serialNumberForm.input.getText().toString().trim().length() > 0
                  && userVisible
                  && !lastSerialNumber.equalsIgnoreCase(serialNumberForm.input.getText().toString().trim())) {
            lastSerialNumber = serialNumberForm.input.getText().toString().trim();
            searchBySerialNumber(serialNumberForm.input.getText().toString().trim());
          }
        }
      });
    }
    // ********************************************************
    // model number edit text
    if (modelNumberForm == null) {
      modelNumberForm = formFactory.createEditTextField(formInputs, StringRes.modelNumberLabel, StringRes.modelNumberLabel, true, StringRes.modelNumberInfoTitle,
              StringRes.modelNumberInfoText);

      // set proper data
      modelNumberForm.validityChanges = fieldChangeSubject;
      modelNumberForm.claim = claim;
      modelNumberForm.outerFieldName = "unitDetails";
      modelNumberForm.innerFieldName = "modelNumber";
      modelNumberForm.loadValue();
      modelNumberForm.applyInputType(0, true);
      // Model edits are forwarded for lookup only when the claim has parts and the warranty type
      // contains `unit`; of the mapped types only `unit_exchange` does.
      ObservableSubscriber.textChanges(modelNumberForm.input)
              .subscribe(new Action1<CharSequence>() {
                @Override
                public void call(CharSequence charSequence) {
                  if (claim != null
                          && claim.partsDetailsList != null
                          && claim.partsDetailsList.size() > 0
                          && !charSequence.toString().isEmpty()
                          && claim.generalDetails.warrantyType != null
                          && claim.generalDetails.warrantyType.contains("unit")) {
                    modelSearchSubject.onNext(charSequence.toString());
                  }
                }
              });
    }
    // ********************************************************
    // warranty type spinner
    String[] items;
    ArrayList<String> list = new ArrayList<>();
    // Spinner items come from the resource array; index positions must match
    // `warrantyTypeForIndex` and `warrantyTypeItem`.
    items = getHostActivity().getResources().getStringArray(ArrayRes.warrantyTypes);
    list.addAll(Arrays.asList(items));
    this.warrantyTypeContainer = (LinearLayout) formFactory.createSpinnerRow(formInputs,
            StringRes.warrantyTypeLabel,
            warrantyTypeListener,
            list,
            warrantyTypeItem(claim.generalDetails.warrantyType, list),
            true,
            StringRes.warrantyTypeInfoTitle,
            StringRes.warrantyTypeInfoText
    );
    // Note view inside the spinner row, toggled by `warrantyTypeListener`.
    this.warrantyTypeLabel = this.warrantyTypeContainer.findViewById(IdRes.spinnerNote);
    // ********************************************************
    // authorization number edit text
    if (authorizationNumberForm == null) {
      authorizationNumberForm = formFactory.createEditTextField(formInputs, StringRes.authorizationNumberLabel, StringRes.authorizationNumberLabel, true, StringRes.authorizationNumberInfoTitle,
              StringRes.authorizationNumberInfoText);
      // Hidden until the spinner selects index 1 or 3.
      authorizationNumberForm.setVisibility(View.GONE);
      authorizationNumberForm.validityChanges = fieldChangeSubject;
      authorizationNumberForm.claim = claim;
      authorizationNumberForm.outerFieldName = "generalDetails";
      authorizationNumberForm.innerFieldName = "authorizationNumber";

      // check for cached user data
      authorizationNumberForm.loadValue();
    }

    // ********************************************************
    // service date picker
    if (serviceRequestDateForm == null) {
      serviceRequestDateForm = formFactory.createDateField(formInputs, StringRes.serviceRequestDateLabel, StringRes.dateHint, true,
              StringRes.serviceRequestDateInfoTitle, StringRes.serviceRequestDateInfoText);

      serviceRequestDateForm.activity = getHostActivity();
      serviceRequestDateForm.validityChanges = fieldChangeSubject;
      serviceRequestDateForm.claim = claim;
      serviceRequestDateForm.outerFieldName = "serviceDetails";
      serviceRequestDateForm.innerFieldName = "serviceRequestDate";

      // check for cached user data
      if (claim.serviceDetails.serviceRequestDate == null) {
        claim.serviceDetails.serviceRequestDate = AppUtils.formatIsoDate(getHostActivity(),Calendar.getInstance());
      }

      serviceRequestDateForm.loadValue();
    }
    // ********************************************************
    // service complete picker
    if (serviceCompleteDateForm == null) {
      serviceCompleteDateForm = formFactory.createDateField(formInputs, StringRes.serviceCompleteDateLabel, StringRes.dateHint, true,
              StringRes.serviceCompleteDateInfoTitle, StringRes.serviceCompleteDateInfoText);
      serviceCompleteDateForm.activity = getHostActivity();
      serviceCompleteDateForm.validityChanges = fieldChangeSubject;
      serviceCompleteDateForm.claim = claim;
      serviceCompleteDateForm.outerFieldName = "serviceDetails";
      serviceCompleteDateForm.innerFieldName = "serviceCompleteDate";

      // check for cached user data
      if (claim.serviceDetails.serviceCompleteDate == null) {
        // Same default as the request date: today, when the claim has none.
        claim.serviceDetails.serviceCompleteDate = AppUtils.formatIsoDate(getHostActivity(),Calendar.getInstance());
      }

      serviceCompleteDateForm.loadValue();
    }
    // ********************************************************
    // install picker
    if (installDateForm == null) {
      installDateForm = formFactory.createDateField(formInputs, StringRes.installDateLabel, StringRes.dateHint, true,
              StringRes.installDateInfoTitle, StringRes.installDateInfoText);

      // set proper data
      installDateForm.activity = getHostActivity();
      installDateForm.validityChanges = fieldChangeSubject;
      installDateForm.claim = claim;
      installDateForm.outerFieldName = "unitDetails";
      installDateForm.innerFieldName = "installDate";

      // check for cached user data
      installDateForm.loadValue();
    }
    // ********************************************************
    // service explanation edit text
    if (serviceExplanationForm == null) {
      serviceExplanationForm = formFactory.createMultilineEditText(formInputs, StringRes.serviceExplanationLabel, StringRes.serviceExplanationLabel, true,
              StringRes.serviceExplanationInfoTitle, StringRes.serviceExplanationInfoText);

      // set proper data
      serviceExplanationForm.validityChanges = fieldChangeSubject;
      serviceExplanationForm.claim = claim;
      serviceExplanationForm.outerFieldName = "serviceDetails";
      serviceExplanationForm.innerFieldName = "serviceExplanation";
      // The field counts as valid only from 20 characters on.
      serviceExplanationForm.setMinRequiredLength(20);

      // focus listener for scroll to content
      serviceExplanationForm.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus)
            scrollChildIntoView(scrollView, serviceExplanationForm, serviceExplanationForm.divider);
        }
      });

      // check for cached user data
      serviceExplanationForm.loadValue();
      // Emits the loaded text's length once, so the length subscribers start from the saved value
      // instead of waiting for an edit.
      serviceExplanationForm.lengthChanges.onNext(serviceExplanationForm.input.getText().length());
    }

    // ********************************************************
    // ********************************************************
    // inflate extra info form
    final LinearLayout extraData = rootView.findViewById(IdRes.extraInfo);
    final LinearLayout showMoreToggle = rootView.findViewById(IdRes.showMoreToggle);

    // set up the extra section toggle
    formFactory.bindExpandToggle(extraData, showMoreToggle, scrollView);

    // ********************************************************
    // ********************************************************

    // reference number text field
    if (referenceNumberForm == null) {
      // Optional and not wired to `fieldChangeSubject`, so it never affects the tab state.
      referenceNumberForm = formFactory.createEditTextField(extraData,
              StringRes.referenceNumberLabel,
              StringRes.referenceNumberHint,
              false,
              StringRes.numberInfoTitle,
              StringRes.numberInfoText);

      referenceNumberForm.claim = claim;
      referenceNumberForm.outerFieldName = "generalDetails";
      referenceNumberForm.innerFieldName = "referenceNumber";

      // check for cached user data
      referenceNumberForm.loadValue();
    }

    // ********************************************************
    // equipment checkbox
    LinearLayout equipmentRow = (LinearLayout) formFactory.createSwitchRow(extraData, StringRes.equipmentLabel, equipmentListener, claim.unitDetails.equipment, false, StringRes.equipmentInfo);
    // ********************************************************
    // paid by credit card checkbox
    LinearLayout creditCardRow = (LinearLayout) formFactory.createSwitchRow(extraData, StringRes.paidWithCreditCardLabel, creditCardListener, claim.serviceDetails.isPaidWithCreditCard, false, StringRes.paidWithCreditCardInfo);
    // ********************************************************
    // hold BL entitlements checkbox
    LinearLayout holdBRow = (LinearLayout) formFactory.createSwitchRow(extraData, StringRes.holdBLabel, holdBListener, claim.generalDetails.holdB, false, StringRes.holdBInfo);

    // ********************************************************
    // if clicked, show more fields
    // hold entitlements comment multiline edit text
    if (commentForm == null) {
      commentForm = formFactory.createMultilineEditText(extraData, StringRes.commentLabel, StringRes.commentLabel, true,
              StringRes.commentInfoTitle, StringRes.commentInfoText);
      // Visible only while the hold switch is on, matching `holdBListener`.
      commentForm.setVisibility(claim.generalDetails.holdB ? View.VISIBLE : View.GONE);
      commentForm.claim = claim;
      commentForm.outerFieldName = "generalDetails";
      commentForm.innerFieldName = "comment";

      // Not wired to `validityChanges`; this subscriber writes the comment itself. It reports the
      // hold label as filled only while the hold switch is on. `skip(1)` ignores the first emitted
      // value.
      ObservableSubscriber.textChanges(commentForm.input)
              .skip(1)
              .subscribe(new Action1<CharSequence>() {
                @Override
                public void call(CharSequence charSequence) {
                  claim.generalDetails.comment = charSequence.toString();
                  if (claim.generalDetails.holdB) {
                    fieldChangeSubject.onNext(new Pair<>(getString(StringRes.holdBLabel), charSequence.toString().length() > 0));
                  }
                }
              });
      // check for cached user data
      commentForm.loadValue();
    }

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
    unsubscribeFromEvents();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Subscribes before any search can run from this tab; showing the tutorial needs the serial
    // form built in `onCreateView`.
    subscribeToEvents();
    TutorialBuilder.with(getHostActivity())
        .setListener(new TutorialBuilder.Listener() {
          @Override
          public void onComplete() {
            // Tells listeners the serial number coach mark has finished.
            tutorialSubject.onNext(true);
          }
        })
        .setLayout(ViewIds.serialNumberTutorial)
        .setTarget(serialNumberForm.input)
        .useDefaults()
        .build()
        .show("tutorial_sn");
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
  }

  /**
   * Inverse of `warrantyTypeItem`; any index outside 0 to 5 gives an empty string.
   */
  private String warrantyTypeForIndex(int i) {
    switch (i) {
      case 0:
        return "standard";
      case 1:
        return "preauthorization";
      case 2:
        return "service_parts";
      case 3:
        return "bulletin";
      case 4:
        return "optional_contract";
      case 5:
        return "unit_exchange";
    }
    return "";
  }

  /**
   * Turns a stored warranty type into the spinner item to preselect. Null selects the first item.
   * An unrecognised value returns a string that is not among the items. Needs at least six items
   * for `unit_exchange`.
   */
  private String warrantyTypeItem(String wt, List<String> items) {
    if (wt == null)
      return items.get(0);
    switch (wt) {
      case "standard":
        return items.get(0);
      case "preauthorization":
        return items.get(1);
      case "service_parts":
        return items.get(2);
      case "bulletin":
        return items.get(3);
      case "optional_contract":
        return items.get(4);
      case "unit_exchange":
        return items.get(5);
    }
    return "unknow";
  }

  /**
   * Selecting index 5 fires `warrantyTypeListener`, so the claim becomes `unit_exchange` with its
   * side effects. False leaves the spinner alone, and so does a call before the view exists.
   */
  public Action1<Boolean> unitExchangeListener = new Action1<Boolean>() {
    @Override
    public void call(Boolean isUnit) {
      if (isUnit && warrantyTypeContainer != null) {
        ((Spinner)warrantyTypeContainer.findViewById(IdRes.spinner)).setSelection(5);
      }
    }
  };

  /**
   * Each of the three streams dismisses the progress popup opened by a search, so exactly one of
   * them should answer each request.
   */
  private void subscribeToEvents() {
    unitSearchSubscription = searchController
            .entitlement
            .subscribe(new Action1<ResponseEnvelope>() {
              @Override
              public void call(ResponseEnvelope responseEnvelope) {
                popUp.dismiss();

                // dislpay entitlement data
                claim.unitDetails.serialNumber = responseEnvelope.data.serialNumber;
                claim.unitDetails.modelNumber = responseEnvelope.data.model;
                // A first or last name containing a dot is stored as empty.
                claim.customerDetails.firstName = responseEnvelope.data.owner.firstName.contains(".") ? "" : responseEnvelope.data.owner.firstName;
                claim.customerDetails.lastName = responseEnvelope.data.owner.lastName.contains(".") ? "" : responseEnvelope.data.owner.lastName;

                // install date
                claim.unitDetails.installDate = responseEnvelope.data.installDate;

                // user info retrieval
                Address address = responseEnvelope.data.installAddressObject;
                // The address is copied only when present; the response's `postcode` goes to
                // `zipcode`.
                if(address != null) {
                  claim.customerDetails.address.address1 = address.address1;
                  claim.customerDetails.address.address2 = address.address2;
                  claim.customerDetails.address.city = address.city;
                  claim.customerDetails.address.region = address.region;
                  claim.customerDetails.address.zipcode = address.postcode;
                  claim.customerDetails.address.country = address.country;
                }

                // Reloads the three forms whose claim fields were just replaced so the screen
                // shows the new values.
                serialNumberForm.loadValue();
                modelNumberForm.loadValue();
                installDateForm.loadValue();
                warrantyDataSubject.onNext(responseEnvelope);
              }
            });

    warrantySubscription = searchController
            .entitlementHttpError
            .subscribe(new Action1<Object>() {
              @Override
              public void call(Object e) {
                popUp.dismiss();
                // Expects an `ApiErrorResponse` whose first error lists candidate models; the
                // picker shows them with the current serial number.
                List<String> models = ((ApiErrorResponse)e).errors.get(0).details.models;
                showModelPicker(models,serialNumberForm.input.getText().toString().trim());
              }
            });

    searchErrorSubscription = searchController
            .entitlementError
            .subscribe(new Action1<Object>() {
              @Override
              public void call(Object o) {
                // The error payload is expected to be a string; it is logged and a generic message
                // is shown.
                String error = (String)o;
                popUp.dismiss();
                ServiceLocator.get(Logger.class).log(TAG, 'e', error, true);
                MaterialDialogs.showTitledMessage(activity, StringRes.searchErrorMessage, android.R.string.ok);
              }
            });
  }

  private void unsubscribeFromEvents() {
    warrantySubscription.unsubscribe();
    searchErrorSubscription.unsubscribe();
    unitSearchSubscription.unsubscribe();
  }

  /**
   * Waits 300 ms, then asks the scroll view to reveal `child`'s hit rect. That rect is in the
   * coordinates of `view`, its parent, so the area up to `child` scrolls smoothly on screen.
   */
  private void scrollChildIntoView(final ScrollView scrollView, final LinearLayout view, final View child) {
    scrollView.postDelayed(new Runnable() {
      @Override
      public void run() {
        Rect hitRect = new Rect();
        child.getHitRect(hitRect);
        scrollView.requestChildRectangleOnScreen(view, hitRect, false);
      }
    }, 300);

  }

  /**
   * A model picked from the list goes to `searchByModelNumber` with the same serial number.
   */
  private void showModelPicker(List<String> models, String serialNumber) {
    String title = getHostActivity().getResources().getString(StringRes.modelPickerTitle);
    MaterialDialogs.showEntitlementSearchList(getHostActivity(), models, title, serialNumber, createModelPickerListener());
  }

  /**
   * Shows the progress popup, then sends a standard search with claim history for this
   * manufacturer and serial number. The result arrives on the streams subscribed in
   * `subscribeToEvents`.
   */
  private void searchBySerialNumber(String serialNumber) {
    Map<String, String> data = new ArrayMap<>();
    data.put("manufacturer_id", AppConfig.carrierPair.first);
    data.put("serial_num", serialNumber);
    data.put("include", "claim_history");
    data.put("search_type", ProductSearchType.STANDARD.toString());
    popUp.show(getHostActivity());
    searchController.searchEntitlement(data);
  }

  /**
   * Same request as `searchBySerialNumber`, plus `model_num`. It is used after the model picker to
   * narrow a serial number that matched several models.
   */
  public void searchByModelNumber(String model, String serialNumber) {
    Map<String, String> data = new ArrayMap<>();
    data.put("manufacturer_id", AppConfig.carrierPair.first);
    data.put("serial_num", serialNumber);
    data.put("include", "claim_history");
    data.put("model_num", model);
    data.put("search_type", ProductSearchType.STANDARD.toString());
    popUp.show(getHostActivity());
    searchController.searchEntitlement(data);
  }

  /**
   * Adapts the picker callback to `searchByModelNumber`; the `Unit` result is unused and returned
   * as null.
   */
  private Function2<String, String, Unit> createModelPickerListener() {
    return new Function2<String, String, Unit>() {
      @Override
      public Unit invoke(String model, String serialNumber) {
        searchByModelNumber(model,serialNumber);
        return null;
      }
    };
  }

}
