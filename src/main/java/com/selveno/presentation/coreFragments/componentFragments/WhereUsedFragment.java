/*
 * Runs a where-used search: a part or model number, typed, scanned or picked from history, is sent
 * with an optional last name to the shared SearchController. Results come back through
 * subscriptions made just before each request, and non-empty results are passed on through
 * resultsSubject. Search history is read from and written to AppPreferences under the
 * "historyWhereUsedSearch" key, and barcode entries carry a "Scan:" prefix there. Subscriptions to
 * entitlement and history events are made in onResume and released in onPause. Search
 * subscriptions are replaced on every search.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import app.services.BarcodeRulesManager;
import app.services.EntitlementPopUp;
import app.services.FlashlightHelper;
import app.services.SearchController;
import app.util.AppPreferences;
import app.util.FontLoader;

import android.Manifest;
import android.app.Activity;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import rx.functions.Action1;
import analytics.Analytics;
import app.api.StringEventListener;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.utils.AppUtils;
import com.selveno.presentation.activity.ScannerActivity;

import autocomplete.AutoCompleteAdapter;

import app.warranty3.ResponseEnvelope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import subjects.BehaviorSubject2;

import partmodels.PartModelsResult;

import app.domain.ProductSearchType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import adapters.SerialNumberAdapter;

public class WhereUsedFragment extends BaseFragment {
    private SearchController searchService;
    /**
     * Public stream of non-empty search results, created without replay, so only subscribers
     * present when a result arrives receive it.
     */
    public BehaviorSubject2<PartModelsResult> resultsSubject;
    /**
     * The first three and the two history subscriptions are created in subscribeToEvents, while
     * resultsSubscription and failureSubscription are created in performSearch; each set has its
     * own release path.
     */
    Subscription entitlementSubscription, errorSubscription, invalidSubscription, resultsSubscription, failureSubscription, historyClickSubscription, suggestionClickSubscription;
    /**
     * BARCODE only while the query text is still exactly what a scan or a "Scan:" history entry
     * put there; it decides whether the history entry gets the "Scan:" prefix.
     */
    private ProductSearchType inputMode = ProductSearchType.STANDARD;
    /**
     * cameraActive tracks the torch state toggled by the flashlight button, and
     * cameraPermissionRequested is set while the scanner activity is open so onPause leaves the
     * torch alone.
     */
    private boolean cameraActive = false, cameraPermissionRequested = false;
    /**
     * Length of the last resolved barcode, compared in the query watcher to tell whether the text
     * was edited after a scan.
     */
    private int barcodeLength = 0;
    private AutoCompleteTextView searchInput;
    private SerialNumberAdapter suggestionAdapter;
    private ImageButton scanButton, barcodeToggleButton, clearInputButton;
    private View rootView;
    private EntitlementPopUp loadingDialog;
    private TextView headerText, titleLabel, subtitleLabel, hintLabel;
    private Button searchButton;
    private StringEventListener hostActivity;
    private ImageButton closeResultButton;
    private EditText lastNameInput;
    private LinearLayout errorPanel;
    private TextView errorText;
    private ImageButton clearLastNameButton;
    private AutoCompleteAdapter autoCompleteAdapter;
    private AppPreferences historyStore;

    /**
     * Creates a where-used part/model search fragment and grabs shared services.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup shown while a search runs; it is dismissed by both the result and the failure
        // handler.
        loadingDialog = ServiceLocator.get(EntitlementPopUp.class);
        resultsSubject = BehaviorSubject2.createWithoutReplay();
        hostActivity = (StringEventListener) getHostContext();
        BehaviorSubject2.create();
        historyStore = ServiceLocator.get(AppPreferences.class);
        // The suggestion adapter starts with the stored history, so the dropdown has entries on
        // the first tap before anything is typed.
        suggestionAdapter = new SerialNumberAdapter(getHostContext().getApplicationContext(), ViewIds.history_list_item, IdRes.history_item_text, loadSearchHistory());
        searchService = ServiceLocator.get(SearchController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews must run before hideResultPanel and the flashlight setup, because both use
        // views that initViews looks up.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        initViews();
        hideResultPanel();
        // Without a flash on the device the torch button is hidden, so barcodeClickListener can
        // only fire where a torch exists.
        if (!ServiceLocator.get(FlashlightHelper.class).hasFlashFeature()) {
            barcodeToggleButton.setVisibility(View.GONE);
        } else {
            barcodeToggleButton.setVisibility(View.VISIBLE);
            barcodeToggleButton.setImageResource(DrawableRes.flashlight_off);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // When the pause comes from opening the scanner (flag set in cameraClickListener), the
        // torch stays on; otherwise it is switched off.
        if (!cameraPermissionRequested) stopScanning();

        hostActivity.onFirst("WhereUsedFragment");
        unsubscribeAll();
        // Releases the subscriptions made in subscribeToEvents; onResume makes them again, so they
        // are never stacked.
        if (entitlementSubscription != null) entitlementSubscription.unsubscribe();
        if (errorSubscription != null) errorSubscription.unsubscribe();
        if (invalidSubscription != null) invalidSubscription.unsubscribe();
        if (historyClickSubscription != null) historyClickSubscription.unsubscribe();
        if (suggestionClickSubscription != null) suggestionClickSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the torch to the state the helper last recorded, for example after returning
        // from the scanner activity.
        ServiceLocator.get(FlashlightHelper.class).setTorch(getHostContext(), ServiceLocator.get(FlashlightHelper.class).torchOn);
        // Cleared here so a later pause that is not caused by opening the scanner switches the
        // torch off again.
        cameraPermissionRequested = false;
        subscribeToEvents();
        hostActivity.onSecond("WhereUsedFragment");
        Analytics.trackScreen("Where Used Search");
    }

    private void stopScanning() {
        // Only switches the torch off and resets the icon; cameraActive is left as it is, and the
        // caller in barcodeClickListener flips it afterwards.
        if (cameraActive) {
            ServiceLocator.get(FlashlightHelper.class).setTorch(getHostContext(), false);
            barcodeToggleButton.setImageResource(DrawableRes.flashlight_off);
        }
    }

    /**
     * Initializes the where-used fragment UI, and wires in action listeners
     */
    private void initViews() {
        errorText = rootView.findViewById(IdRes.error_message_text);
        errorPanel = rootView.findViewById(IdRes.error_panel);
        errorText.setTypeface(FontLoader.load(getHostContext()));
        // The error panel's secondary view is hidden once here and stays hidden; only the message
        // text and panel visibility change later.
        errorPanel.findViewById(IdRes.error_panel_secondary_view).setVisibility(View.GONE);
        titleLabel = rootView.findViewById(IdRes.title_label);
        titleLabel.setTypeface(FontLoader.load(getHostContext()));
        subtitleLabel = rootView.findViewById(IdRes.subtitle_label);
        subtitleLabel.setTypeface(FontLoader.load(getHostContext()));
        hintLabel = rootView.findViewById(IdRes.hint_label);
        hintLabel.setTypeface(FontLoader.load(getHostContext()));
        closeResultButton = rootView.findViewById(IdRes.close_error_button);
        closeResultButton.setOnClickListener(hideResultListener);
        headerText = rootView.findViewById(IdRes.header_text);
        headerText.setTypeface(FontLoader.load(getHostContext()));
        lastNameInput = rootView.findViewById(IdRes.last_name_input);
        lastNameInput.setTypeface(FontLoader.load(getHostContext()));
        scanButton = rootView.findViewById(IdRes.scan_button);
        scanButton.setOnClickListener(cameraClickListener);
        barcodeToggleButton = rootView.findViewById(IdRes.flashlight_button);
        barcodeToggleButton.setOnClickListener(barcodeClickListener);
        clearInputButton = rootView.findViewById(IdRes.clear_search_button);
        clearInputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchInput = rootView.findViewById(IdRes.search_input);
        searchInput.setTypeface(FontLoader.load(getHostContext()));
        autoCompleteAdapter = new AutoCompleteAdapter(getHostContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        autoCompleteAdapter.attachTo(searchInput);
        // Tapping an empty field with stored history reattaches the history adapter and opens its
        // dropdown; returning false lets the normal touch handling (focus, cursor) go on.
        searchInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput.getText().length() == 0 && suggestionAdapter.getCount() > 0) {
                    searchInput.setAdapter(suggestionAdapter);
                    searchInput.showDropDown();
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text: refresh history from storage, show it as suggestions, disable search
                // and hide the clear button.
                if (s.length() == 0) {
                    suggestionAdapter.setItems(loadSearchHistory());
                    searchInput.setAdapter(suggestionAdapter);
                    if (searchInput.isPerformingCompletion()) {
                        searchInput.showDropDown();
                    }
                    searchButton.setEnabled(false);
                    clearInputButton.setVisibility(View.GONE);
                } else {
                    // With 1 or 2 characters no adapter is attached and any open dropdown is
                    // closed; from 3 characters on the autocomplete adapter supplies suggestions,
                    // which matches the 3-character minimum that submitSearch enforces.
                    if (s.length() > 0 && s.length() < 3) {
                        searchInput.dismissDropDown();
                    }
                    searchButton.setEnabled(true);
                    clearInputButton.setVisibility(View.VISIBLE);
                    if (s.length() >= 3) {
                        searchInput.setAdapter(autoCompleteAdapter);
                    } else {
                        searchInput.setAdapter(null);
                    }
                }
                // BARCODE survives only if it was already set and the length is unchanged.
                // Example: a scan gives "12345678", so barcodeLength is 8; setText gives length 8
                // and the mode stays BARCODE. Deleting one character gives 7 and switches to
                // STANDARD, and typing back to 8 stays STANDARD because the previous mode is no
                // longer BARCODE.
                inputMode = inputMode == ProductSearchType.BARCODE && barcodeLength == s.toString().length() ? ProductSearchType.BARCODE : ProductSearchType.STANDARD;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lastNameInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter on key-down is consumed when the search button is enabled and passed on
                // otherwise; this listener does not start a search itself.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                    return searchButton.isEnabled();

                return false;

            }
        });
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only ever shows the clear button; it is hidden again by the clear button's
                // own handler.
                if (s.length() > 0) {
                    clearLastNameButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearLastNameButton = rootView.findViewById(IdRes.clear_last_name_button);
        clearLastNameButton.setVisibility(View.GONE);
        clearLastNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastNameInput.setText("");
                clearLastNameButton.setVisibility(View.GONE);
            }
        });
        // searchButton is looked up after the text watchers are added; they read it only when text
        // changes, which happens after initViews has returned.
        searchInput.setAdapter(suggestionAdapter);
        searchButton = rootView.findViewById(IdRes.search_button);
        searchButton.setTypeface(FontLoader.load(getHostContext()));
        searchButton.setEnabled(false);
        searchButton.setOnClickListener(submitListener);
    }

    @Override
    protected int getLayoutResId() {
        return ViewIds.fragment_where_used;
    }

    public void startScanner() {
        Intent i = new Intent(getHostContext(), ScannerActivity.class);
        // The scanner's answer comes back through onActivityResult as the "text_result" extra.
        startActivityForResult(i, 4);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled scans leave the field and mode untouched. The request code is not checked, so
        // any OK result with that extra is treated as a scan.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("text_result");
            // The raw scan text is rewritten by BarcodeRulesManager, and the resolved text is what
            // goes into the field and into barcodeLength.
            String barcodeResult = ServiceLocator.get(BarcodeRulesManager.class).resolveBarcode(result);
            // Mode and length are set before setText, so the watcher it triggers sees a matching
            // length and keeps BARCODE.
            inputMode = ProductSearchType.BARCODE;
            barcodeLength = barcodeResult.length();
            searchInput.setText(barcodeResult);
            // Hides the clear button after setText, because the watcher has just made it visible
            // for the non-empty text.
            clearInputButton.setVisibility(View.GONE);
            lastNameInput.requestFocus();
        }
    }

    private void submitSearch() {
        stopScanning();
        String modBarList = searchInput.getText().toString().trim();
        // The check uses trimmed text, so "  ab" enables the button (raw length 4) but is rejected
        // here with the too-short message.
        if (modBarList.length() < 3) {
            showMessage(getHostContext().getResources().getString(StringRes.search_too_short));
            return;
        }

        String entryText = modBarList;
        if (inputMode == ProductSearchType.BARCODE) {
            entryText = "Scan:" + modBarList;
        }

        // Recorded before the request is sent, so a query is saved to history whether the search
        // later succeeds or fails.
        historyStore.addRecentEntry(getHostContext(), entryText, "historyWhereUsedSearch");

        suggestionAdapter.setItems(loadSearchHistory());
        hideResultPanel();

        if (lastNameInput.getText().length() > 0) {
            // The last name is stored against entryText, including the "Scan:" prefix when in
            // BARCODE mode.
            historyStore.saveModelNumberAndName(getHostContext(), entryText, lastNameInput.getText().toString());
        }

        // Only the first line of a multi-line entry is searched; split always returns at least one
        // element, so partList[0] exists.
        String[] partList = searchInput.getText().toString().trim().split("\n");
        performSearch(partList.length > 0 ? partList[0] : "", lastNameInput.getText().toString().trim());
    }

    private void performSearch(String barcodeScan, String lastName) {
        // These subscriptions are replaced on every search; the previous ones are released first.
        unsubscribeAll();
        // Subscribing before the request starts puts the handlers in place before
        // searchWhereUsedPartsModels runs.
        resultsSubscription = searchService.whereUsedPartsModels.subscribe(new Action1<Object>() {
            @Override
            public void call(Object results) {
                loadingDialog.dismiss();
                PartModelsResult searchResults = (PartModelsResult) results;
                // An empty item list gives the no-results message rather than an emission on
                // resultsSubject.
                if (searchResults.items.size() > 0) {
                    resultsSubject.onNext(searchResults);
                } else {
                    showMessage(getHostContext().getResources().getString(StringRes.no_results_found));
                }
            }
        });

        failureSubscription = searchService.whereUsedPartsModelsError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object error) {
                loadingDialog.dismiss();
                showMessage(getHostContext().getResources().getString(StringRes.search_failed));
            }
        });
        loadingDialog.show(getHostContext());
        searchService.searchWhereUsedPartsModels(barcodeScan, lastName);
    }

    private void subscribeToEvents() {
        // Each entitlement handler first dismisses the loading popup; the error handlers cast
        // their payload to String and show it in the error panel.
        entitlementSubscription = searchService.entitlement.subscribe(new Action1<ResponseEnvelope>() {
            @Override
            public void call(ResponseEnvelope data) {
                hideLoading();
                Map parser = new ArrayMap();
                parser.put("entitlementResult", AppUtils.toJsonOrNull(data));
                parser.put("sentLastName", lastNameInput.getText().toString());
            }
        });

        errorSubscription = searchService.entitlementError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object error) {
                hideLoading();
                showMessage((String) error);
            }
        });

        invalidSubscription = searchService.entitlementNetworkError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object netErrorMsg) {
                hideLoading();
                showMessage((String) netErrorMsg);
            }
        });

        historyClickSubscription = suggestionAdapter.deleteClicks.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                String selectedKey = (String) o;
                // Removing an entry rereads the sorted history and reopens the dropdown so the
                // list reflects the deletion at once.
                historyStore.removeKeyByValue(getHostContext(), selectedKey, "historyWhereUsedSearch");
                suggestionAdapter.setItems(loadSearchHistory());
                searchInput.showDropDown();
            }
        });

        suggestionClickSubscription = suggestionAdapter.itemClicks.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                String selectedKey = (String) o;
                // History entries from barcode searches carry the "Scan:" prefix; it is stripped
                // for display and BARCODE mode is restored before setText, where the watcher keeps
                // it only if the length equals barcodeLength from the last scan.
                if (selectedKey.contains("Scan:")) {
                    selectedKey = selectedKey.replace("Scan:", "");
                    inputMode = ProductSearchType.BARCODE;
                }
                searchInput.setText(selectedKey);
                // Moves the cursor to the start of the restored query; the clear button is hidden
                // after setText for the same reason as after a scan.
                searchInput.setSelection(0);
                clearInputButton.setVisibility(View.GONE);
                String modelName = historyStore.getModelNameByNumber(getHostContext(), selectedKey);
                // Fills the last name saved for this number and puts the cursor at its end, ready
                // for editing or search.
                lastNameInput.setText(modelName);
                lastNameInput.requestFocus();
                lastNameInput.setSelection(lastNameInput.getText().length());
            }
        });
    }

    private void hideLoading() {
        // Fetches the popup from the locator on each call instead of using the loadingDialog
        // field.
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    private void showMessage(String msg) {
        // The error panel is shared by validation, no-results, search and entitlement messages;
        // each call overwrites the previous text.
        errorText.setText(msg);
        errorPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Only the search subscriptions are released here. The entitlement and history subscriptions
     * made in subscribeToEvents are released in onPause and created again on each resume.
     */
    private void unsubscribeAll() {
        if (resultsSubscription != null)
            resultsSubscription.unsubscribe();
        if (failureSubscription != null)
            failureSubscription.unsubscribe();
    }

    private void hideResultPanel() {
        errorPanel.setVisibility(View.GONE);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getHostContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The keyboard is closed before searching so the loading popup and any message are not
            // covered.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            submitSearch();
        }
    };

    private View.OnClickListener hideResultListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideResultPanel();
        }
    };

    private List<String> loadSearchHistory() {
        // Passes true to getSortedEntries for the same history key that submitSearch writes and
        // the delete handler removes from.
        return ServiceLocator.get(AppPreferences.class).getSortedEntries(getHostContext(), true, "historyWhereUsedSearch");
    }

    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without camera permission this click only asks for it; the scanner opens on a click
            // made while the permission is held.
            if (ContextCompat.checkSelfPermission(getHostContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getHostContext(), new String[]{Manifest.permission.CAMERA},
                        4);
            } else {
                startScanner();
                // Set after starting the scanner so the pause it causes keeps the torch on.
                cameraPermissionRequested = true;
            }
        }
    };

    private View.OnClickListener barcodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // stopScanning acts only while cameraActive is true, so it must be called before the
            // flag is flipped on the last line.
            if (cameraActive) {
                stopScanning();
            } else {
                //turn on camera flashlight and button icon
                ServiceLocator.get(FlashlightHelper.class).setTorch(getHostContext(), true);
                barcodeToggleButton.setImageResource(DrawableRes.flashlight_on);
            }
            cameraActive = !cameraActive;
        }
    };
}
