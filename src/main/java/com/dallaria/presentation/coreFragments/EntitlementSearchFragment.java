/*
 * Screen for checking warranty entitlement: the user types or scans a serial number, adds a last
 * name, and the lookup result goes to the host through resultSubject as a map of strings. The
 * fragment passes itself as the MapConsumer to the serial-number and search helpers, and
 * applyParams starts the SearchController request while a loading popup is shown. The
 * SearchController success and error streams, and the suggestion adapter's select and remove
 * events, are subscribed in onResume and released in onPause. The shared fields scanMode and
 * barcodeLength record whether the current text is an unedited scanned barcode. The host activity
 * must implement StringEventListener, or the cast in onCreate throws ClassCastException.
 */
package com.dallaria.presentation.coreFragments;

import app.services.BarcodeRulesManager;
import app.services.EntitlementPopUp;
import app.services.FlashlightHelper;
import app.services.SearchController;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.es.CEdev.coreFragments.UnprocessableEntityDialog;
import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.AppUtils;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.api.MapConsumer;
import app.api.StringEventListener;
import app.functional.Function1;
import app.navigation2.NavigationIntents;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.FontLoader;
import app.util.MaterialDialogs;
import app.util.SearchHelper;
import app.warranty.SerialNumberHelpersKt;
import koin.locator.ServiceLocator;
import analytics.Analytics;
import app.domain.ProductSearchType;
import adapters.SerialNumberAdapter;
import network.ApiErrorResponse;
import rx.Subscription;
import data.models.Manufacturer;
import subjects.BehaviorSubject2;
import app.account.usecase.BranchInformationProvider;
import app.config.AppConfig;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * To check warranty eligibility of your devices. This screen accomplishes this by
 * requesting the user to manually enter the serial number of the item or scan the
 * barcode by your device's camera
 */
public class EntitlementSearchFragment extends BaseFragment implements MapConsumer {

  /**
   * The field names do not match what they receive: resultSubscription takes successful
   * entitlements, suggestionSubscription takes entitlementError, warningSubscription takes network
   * errors, messageSubscription takes HTTP errors, validationSubscription takes history removals
   * and barcodeSubscription takes history selections.
   */
  Subscription resultSubscription;
  Subscription warningSubscription;
  Subscription messageSubscription;
  Subscription suggestionSubscription;
  Subscription validationSubscription;
  /**
   * Six subscriptions are filled by bindSubscriptions on every resume; unsubscribeAll releases
   * all six of them.
   */
  Subscription barcodeSubscription;

  private Activity activity;
  private View rootView;
  private SerialNumberAdapter suggestionAdapter;
  private AutoCompleteTextView searchInput;
  private EditText lastNameInput;
  private LinearLayout resultPanel;
  private TextView messageView;
  private Button searchButton;
  private AppPreferences searchService;
  private StringEventListener navigationListener;
  /**
   * Successful lookups are published here as a map holding the JSON result, the manufacturer id,
   * the last name sent and the California flag.
   */
  public BehaviorSubject2<Object> resultSubject;
  private SearchController entitlementApi;
  /**
   * Tracks the torch state as toggled by the flash button, and is passed to the search helpers
   * with each search.
   */
  private boolean flashEnabled = false;
  /**
   * Set only when the scanner activity is actually started, so onPause leaves the flashlight
   * alone; onResume clears it again.
   */
  private boolean cameraLaunched = false;
  /**
   * Updated through setInCalifornia from the checkbox observer in bindBranchInfo, and sent both
   * with the search and in the result extras.
   */
  private Boolean inCalifornia = false;

  private Manufacturer manufacturerInfo;

  private String serialNumber;
  private TextView hintView;
  private TextView labelOne;
  private TextView labelTwo;
  private TextView titleView;
  private TextView noteView;
  private Spinner manufacturerSpinner;
  private ImageButton cameraButton;
  private ImageButton scanToggleButton, clearInputButton, clearLastNameButton;
  private ImageButton closeButton;
  private MapConsumer searchListener;
  private View dividerView;
  /**
   * BARCODE only while the input still holds exactly barcodeLength characters from a scan or a
   * "Scan:" history entry; the text watcher drops back to STANDARD otherwise.
   */
  private ProductSearchType scanMode = ProductSearchType.STANDARD;
  private int barcodeLength = 0;

  /**
   * Without the camera permission this only asks for it and does not start the scanner, so
   * cameraLaunched stays false.
   */
  private View.OnClickListener cameraClickListener = (View v) -> {
    if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(getHostActivity(), new String[]{Manifest.permission.CAMERA},
              4);
    } else {
      launchBarcodeScanner();
      cameraLaunched = true;
    }
  };
  /**
   * Turning off goes through SearchHelper.resetFlashLight, and turning on sets the torch directly
   * and swaps the icon; the flag flips after either branch.
   */
  private View.OnClickListener flashClickListener = (View v) -> {
    if (flashEnabled) {
      SearchHelper.resetFlashLight(activity, true, scanToggleButton);
    } else {
      ServiceLocator.get(FlashlightHelper.class).setTorch(getHostActivity(), true);
      scanToggleButton.setImageResource(DrawableRes.flashOn);
    }
    flashEnabled = !flashEnabled;
  };
  private View.OnClickListener backClickListener = (v) -> {
    hideResultPanel();
  };
  /**
   * The keyboard is hidden before the search starts, so it does not cover the loading popup or the
   * result panel.
   */
  private View.OnClickListener searchClickListener = (View v) -> {
    InputMethodManager mgr = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

    SerialNumberHelpersKt.openSerialNumberSearch(activity, manufacturerInfo.getManufacturerId(), searchInput, scanMode, suggestionAdapter, this.searchListener, flashEnabled,
            scanToggleButton, resultPanel, lastNameInput, inCalifornia);
  };

  @Override protected int getLayoutId() {
    return ViewIds.entitlementSearch;
  }

  /**
   * The scanner returns its text under "text_result", and BarcodeRulesManager turns it into the
   * value that is searched. The requestCode is not checked here.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      String barcodeResult = data.getStringExtra("text_result");
      String parsedBarcode = ServiceLocator.get(BarcodeRulesManager.class).resolveBarcode(barcodeResult);

      // These must be set before setText: the text watcher runs during setText and keeps BARCODE
      // only if barcodeLength equals the new length. For a 12-character barcode, 12 == 12, so the
      // mode stays BARCODE.
      scanMode = ProductSearchType.BARCODE;
      barcodeLength = parsedBarcode.length();

      searchInput.setText(parsedBarcode);
      // setText has just made the clear button visible through the watcher, so it is hidden again
      // after it.
      clearInputButton.setVisibility(View.GONE);
      lastNameInput.requestFocus();
    }
  }

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    activity = getHostActivity();
    searchService = ServiceLocator.get(AppPreferences.class);
    // The manufacturer comes from the last brand stored by AppPreferences, so the screen reopens
    // on the previously searched brand.
    String manufacturerId = searchService.getHistoryWarrantyBrandSearch(activity);
    ArrayList<String> manufacturerList = new ArrayList<>();

    manufacturerInfo = new Manufacturer(manufacturerId, manufacturerList, manufacturerSpinner);
    SerialNumberHelpersKt.applyBrandManufacturer(manufacturerId, manufacturerInfo);
    this.navigationListener = (StringEventListener) activity;
    // Without replay: the host subscribes again on each resume and must not reopen an old result.
    this.resultSubject = BehaviorSubject2.createWithoutReplay();
    BehaviorSubject2.create();
    // Suggestions start from the stored search history for this manufacturer; the remove handler
    // in bindSubscriptions reloads the same list.
    this.suggestionAdapter = new SerialNumberAdapter(getHostActivity().getApplicationContext(), ViewIds.entitlementSearch, IdRes.suggestionText,
            SearchHelper.getHistoryList(activity, manufacturerInfo.getManufacturerId()));
    this.entitlementApi = ServiceLocator.get(SearchController.class);
    // Passing searchListener to the helpers makes them report through this fragment's applyParams.
    this.searchListener = this;
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    rootView = layoutInflater.inflate(getLayoutId(), viewGroup, false);
    initViews();

    // When opened from product search, a search runs at once with the passed serial number.
    // scanMode is still STANDARD at this point unless it was changed earlier.
    if (getArguments() != null) {
      Bundle arguments = getArguments();

      serialNumber = arguments.getString("serialNumberFromProductSearch");

      boolean isWarranty = arguments.getBoolean("warrantyFromProductSearch");
      String manufacturerId = manufacturerInfo.getManufacturerId();

      SearchHelper.searchWithParams(activity, manufacturerId, serialNumber, scanMode.toString(), suggestionAdapter, this.searchListener);
    }

    hideResultPanel();

    // The flash toggle is shown only on devices that report a flash feature, and it starts with
    // the off icon.
    if (!ServiceLocator.get(FlashlightHelper.class).hasFlashFeature()) {
      scanToggleButton.setVisibility(View.GONE);
    } else {
      scanToggleButton.setVisibility(View.VISIBLE);
      scanToggleButton.setImageResource(DrawableRes.flashOff);
    }

    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();

    // A pause caused by starting the scanner keeps the torch as it is; any other pause turns it
    // off through resetFlashLight.
    if (!cameraLaunched) {
      SearchHelper.resetFlashLight(activity, flashEnabled, scanToggleButton);
    }

    unsubscribeAll();

    // The host is told about this screen by key: onFirst on pause and onSecond on resume.
    navigationListener.onFirst("entitlementSearch");
  }

  @Override
  public void onResume() {
    super.onResume();
    bindSubscriptions();
    // Restores the torch to whatever state FlashlightHelper currently holds in torchOn.
    ServiceLocator.get(FlashlightHelper.class).setTorch(getHostActivity(), ServiceLocator.get(FlashlightHelper.class).torchOn);
    cameraLaunched = false;
    navigationListener.onSecond("entitlementSearch");
    Analytics.trackScreen("Warranty Search");
  }

  /**
   * Search entry point reached through MapConsumer. The loading popup shown here is dismissed by
   * each of the four SearchController subscriptions, whether the request succeeds or fails.
   */
  @Override
  public void applyParams(Map<String, String> kwargs) {
    showLoading();
    entitlementApi.searchEntitlement(kwargs);
  }

  private void bindSubscriptions() {
    resultSubscription = entitlementApi.entitlement.subscribe((response) -> {
      hideLoading();

      Map<String, String> warrantyExtras = new ArrayMap<>();
      // The last name is read from the input before clearInputs below empties it, so this order
      // matters.
      warrantyExtras.put("entitlementResult", AppUtils.toJsonOrNull(response));
      warrantyExtras.put("detailManufacturerKey", manufacturerInfo.getManufacturerId());
      warrantyExtras.put("sentLastName", lastNameInput.getText().toString());
      warrantyExtras.put("isInCalifornia", inCalifornia.toString());

      resultSubject.onNext(warrantyExtras);
      clearInputs();
    });

    // Plain and network errors are handled the same way: the String value is shown in the result
    // panel.
    suggestionSubscription = entitlementApi.entitlementError.subscribe(value -> {
      hideLoading();
      showMessage((String) value);
    });

    warningSubscription = entitlementApi.entitlementNetworkError.subscribe(value -> {
      hideLoading();
      showMessage((String) value);
    });

    // An HTTP error value is cast to ApiErrorResponse. Only the first error entry is read, and if
    // neither check matches, nothing is shown apart from dismissing the loading popup.
    messageSubscription = entitlementApi.entitlementHttpError.subscribe(value -> {
      hideLoading();
      ApiErrorResponse error = (ApiErrorResponse) value;
      FragmentActivity activity = getHostActivity();

      // When the error carries options, the user picks one in a model-picker dialog, and
      // createRetryHandler reruns the search with that choice.
      if (SearchHelper.hasErrorDescription(error)) {
        List<String> messages = error.errors.get(0).meta.options;
        String buttonText = getHostActivity().getResources().getString(StringRes.modelPickerButton);

        MaterialDialogs.showModelPickerDialog(getHostActivity(), messages, buttonText, createRetryHandler());
      } else if (activity != null && SearchHelper.hasErrorDetails(error)) {
        UnprocessableEntityDialog fragment = UnprocessableEntityDialog.newInstance(error.errors.get(0).detail);
        FragmentManager fm = activity.getSupportFragmentManager();

        fragment.show(fm, "unprocessableEntityDialog");
      }
    });

    // Removes a history entry the user dismissed from the dropdown, then reloads the list and
    // reopens the dropdown so the change shows at once.
    validationSubscription = suggestionAdapter.removeEvents.subscribe(value -> {
      String keyToRemove = (String) value;

      ServiceLocator.get(AppPreferences.class).removeKeyByValue(getHostActivity(), keyToRemove, manufacturerInfo.getManufacturerId());

      suggestionAdapter.updateItems(SearchHelper.getHistoryList(activity, manufacturerInfo.getManufacturerId()));
      searchInput.showDropDown();
    });

    barcodeSubscription = suggestionAdapter.selectEvents.subscribe(value -> {
      String scanValue = (String) value;
      // The cached last name is looked up with the raw entry, before any "Scan:" prefix is
      // removed.
      String lastNameCache = searchService.getCachedLastName(getHostActivity(), scanValue);
      // History entries from the scanner carry a "Scan:" prefix
      if (scanValue.contains("Scan:")) {
        scanValue = scanValue.replace("Scan:", "");
        scanMode = ProductSearchType.BARCODE;
        barcodeLength = scanValue.length();
      }
      // setText runs after scanMode and barcodeLength are updated, so a scanned entry stays
      // BARCODE in the watcher. The cursor is then moved to the end of the last name.
      searchInput.setText(scanValue);
      lastNameInput.setText(lastNameCache);
      lastNameInput.requestFocus();
      lastNameInput.setSelection(lastNameInput.getText().length());
    });
  }

  private void unsubscribeAll() {
    resultSubscription.unsubscribe();
    warningSubscription.unsubscribe();
    messageSubscription.unsubscribe();
    suggestionSubscription.unsubscribe();
    validationSubscription.unsubscribe();
    barcodeSubscription.unsubscribe();
  }

  private void initViews() {
    // The serial-number helper sets up the layout before the individual views are looked up and
    // styled below.
    SerialNumberHelpersKt.setupView(activity, rootView);
    messageView = rootView.findViewById(IdRes.messageText);
    resultPanel = rootView.findViewById(IdRes.resultPanel);

    messageView.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    resultPanel.findViewById(IdRes.resultPanelExtra).setVisibility(View.GONE);
    dividerView = rootView.findViewById(IdRes.divider);
    labelOne = rootView.findViewById(IdRes.labelOne);
    labelOne.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    noteView = rootView.findViewById(IdRes.note);
    noteView.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    labelTwo = rootView.findViewById(IdRes.labelTwo);
    labelTwo.setTypeface(SerialNumberHelpersKt.getTypeface(activity));
    hintView = rootView.findViewById(IdRes.hint);
    hintView.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    closeButton = rootView.findViewById(IdRes.closeButton);
    closeButton.setOnClickListener(backClickListener);
    titleView = rootView.findViewById(IdRes.title);
    SerialNumberHelpersKt.updateSerialNumberLabel(activity, titleView);
    titleView.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    lastNameInput = rootView.findViewById(IdRes.lastNameInput);
    lastNameInput.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    cameraButton = rootView.findViewById(IdRes.cameraButton);
    cameraButton.setOnClickListener(cameraClickListener);
    scanToggleButton = rootView.findViewById(IdRes.scanToggleButton);
    scanToggleButton.setOnClickListener(flashClickListener);
    clearInputButton = rootView.findViewById(IdRes.clearInputButton);
    clearInputButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchInput.setText("");
      }
    });

    searchInput = rootView.findViewById(IdRes.searchInput);
    searchInput.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    // With a threshold of 1000 characters, typing never filters the list in practice; the dropdown
    // appears only through the explicit showDropDown calls.
    searchInput.setThreshold(1000);
    // Tapping an empty field with history present opens the dropdown. Returning false lets the
    // normal touch handling go on.
    searchInput.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (searchInput.getText().length() == 0
                && suggestionAdapter.getCount() > 0) {
          searchInput.showDropDown();
        }
        return false;
      }
    });

    SerialNumberHelpersKt.applyTitleStyle(getHostActivity(), labelTwo, hintView);
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence theChangedText, int start, int before, int count) {
        // Empty text disables search and shows the camera and flash buttons; any text enables
        // search and swaps them for the clear button.
        if (theChangedText.length() == 0) {
          if (searchInput.isPerformingCompletion()) {
            searchInput.showDropDown();
          }
          searchButton.setEnabled(false);
          clearInputButton.setVisibility(View.GONE);
          cameraButton.setVisibility(View.VISIBLE);
          scanToggleButton.setVisibility(View.VISIBLE);
        } else {
          searchInput.dismissDropDown();
          searchButton.setEnabled(true);
          clearInputButton.setVisibility(View.VISIBLE);
          cameraButton.setVisibility(View.GONE);
          scanToggleButton.setVisibility(View.GONE);
        }
        // BARCODE survives only an edit that keeps the scanned length. For example, with
        // barcodeLength 12, typing a 13th character gives STANDARD, and deleting back to 12 stays
        // STANDARD because the first test now fails.
        scanMode = (scanMode == ProductSearchType.BARCODE && barcodeLength == theChangedText.toString().length()) ? ProductSearchType.BARCODE : ProductSearchType.STANDARD;
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    // Enter in either field searches like the search button, but only while that button is
    // enabled.
    searchInput.setOnKeyListener((v, keyCode, event) -> handleSearchKey(keyCode, event));
    lastNameInput.setOnKeyListener((v, keyCode, event) -> handleSearchKey(keyCode, event));
    // This only shows the clear button when text is present; hiding it is left to the clear
    // button's own handler.
    lastNameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(s.length() > 0) {
          clearLastNameButton.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
    clearLastNameButton = rootView.findViewById(IdRes.clearLastNameButton);
    clearLastNameButton.setVisibility(View.GONE);
    clearLastNameButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        lastNameInput.setText("");
        clearLastNameButton.setVisibility(View.GONE);
      }
    });
    searchInput.setAdapter(suggestionAdapter);

    searchButton = rootView.findViewById(IdRes.searchButton);
    searchButton.setTypeface(FontLoader.getDefaultTypeface(getHostActivity()));
    searchButton.setEnabled(false);
    searchButton.setOnClickListener(searchClickListener);


    // The branch information is read once here. The dialog callback and the first bindBranchInfo
    // both use this same value.
    DataBranchInformation dataBranchInformation = ServiceLocator.get(BranchInformationProvider.class).value();
    EntitlementSearchFragment fragment = this;
    SerialNumberHelpersKt.showSerialNumberDialog(activity, rootView, manufacturerInfo, suggestionAdapter, searchService,
            dividerView, searchInput, () -> {
              fragment.onBranchChanged(dataBranchInformation);
              return null;
            });
    bindBranchInfo(dataBranchInformation);
  }

  private void clearInputs() {
    searchInput.setText("");
    lastNameInput.setText("");
  }

  private void hideLoading() {
    ServiceLocator.get(EntitlementPopUp.class).dismiss();
  }

  /**
   * Called with the option picked in the model-picker dialog; it rebuilds the search from the
   * current inputs, the stored serialNumber and AppConfig.carrierPair.first.
   */
  private Function1<String, Unit> createRetryHandler() {
    return new Function1<String, Unit>() {
      @Override
      public Unit invoke(String dialogText) {
        SearchHelper.buildSearchParams(searchListener, searchInput, serialNumber,
                lastNameInput, AppConfig.carrierPair.first, dialogText);
        return null;
      }
    };
  }

  private void hideResultPanel() {
    resultPanel.setVisibility(View.GONE);
  }

  private Unit onBranchChanged(DataBranchInformation dataBranchInformation) {
    bindBranchInfo(dataBranchInformation);
    return null;
  }

  private Unit setInCalifornia(Boolean isInCalifornia) {
    inCalifornia = isInCalifornia;
    return null;
  }

  /**
   * Consumes only the ACTION_DOWN of Enter, so the matching ACTION_UP is not consumed and cannot
   * start a second search.
   */
  private boolean handleSearchKey(int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && searchButton.isEnabled()) {
      SerialNumberHelpersKt.openSerialNumberSearch(activity, manufacturerInfo.getManufacturerId(), searchInput, scanMode, suggestionAdapter, this.searchListener, flashEnabled,
              scanToggleButton, resultPanel, lastNameInput, inCalifornia);
      return true;
    }
    return false;
  }

  private void bindBranchInfo(DataBranchInformation dataBranchInformation) {
    EntitlementSearchFragment fragment = this;
    // The checkbox observer reports each change through setInCalifornia, so the next search and
    // result extras carry the current value.
    SerialNumberHelpersKt.observeCheckBoxStatus(rootView, manufacturerInfo.getManufacturerId(), dataBranchInformation, new Function1<Boolean, Unit>() {
      @Override
      public Unit invoke(Boolean isInCalifornia) {
        return fragment.setInCalifornia(isInCalifornia);
      }
    });
  }

  /**
   * The message is shown in the result panel, which stays visible until the close button hides it.
   */
  private void showMessage(String t) {
    messageView.setText(t);
    resultPanel.setVisibility(View.VISIBLE);
  }

  private void showLoading() {
    ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
  }

  /**
   * Does nothing without a host activity. The result comes back through onActivityResult under the
   * "text_result" extra.
   */
  public void launchBarcodeScanner() {
    if (getHostActivity() != null) {
      Intent scanIntent = ServiceLocator.get(NavigationIntents.class).createChatIntent(getHostActivity());

      // Tags the launched screen as "Warranty Scan" for analytics.
      scanIntent.putExtra("SCREEN_NAME_FOR_ANALYTICS", "Warranty Scan");
      startActivityForResult(scanIntent, 4);
    }
  }
}
