/*
 * Builds the repair tab of a claim: a repair-category spinner, a causal-part defect-code spinner,
 * seven cost and hours edit forms, and a collapsible furnace section with location, orientation
 * and fuel-type spinners, each writing its choice straight into the shared claim. Defect codes are
 * requested from the presenter whenever the tab becomes visible with a replacement part, and the
 * answer refills the defect spinner, optionally reselecting the saved code. Every field reports
 * validity on fieldValidationSubject, whose subscriber keeps a set of filled field labels and
 * publishes EMPTY, INCOMPLETE or COMPLETED for the repair tab on repairStatusSubject. The warranty
 * toggle shows or hides the cost and hours forms and changes which labels count as required. The
 * host must set claim, dataSubject and repairStatusSubject before the view is created.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.customViews.EditTextForm;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.WarrantyDefectCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subjects.PublishSubject;
import subjects.BehaviorSubject2;

import app.services.ClaimsPresenter;
import app.util.FormFieldFactory;
import app.util.AppUtils;
import app.giveaway.ui.TextSpinnerAdapter;

import app.domain.FillState;
import app.domain.TabType;
import koin.locator.ServiceLocator;

import app.resources.ArrayRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

public class ClaimTabRepairFragment extends BaseFragment {
    /**
     * Claim being edited; read throughout onCreateView and written by every spinner listener, so
     * it must be set before the view is created.
     */
    public Claim claim;
    /**
     * Handed to the form factory as its callback in onCreateView, before any row is built.
     */
    public BehaviorSubject2<Object> dataSubject;
    /**
     * Receives Pair<TabType, FillState> updates for the repair tab, emitted only from
     * onFieldValidated.
     */
    public BehaviorSubject2<Object> repairStatusSubject;
    /**
     * Shared channel of (field label, isFilled) pairs from the edit forms, the defect-code
     * listener and the warranty toggle; onFieldValidated turns each pair into a tab status.
     */
    public PublishSubject<Pair<String, Boolean>> fieldValidationSubject = PublishSubject.create();

    private FormFieldFactory layoutHelper;
    private ScrollView scrollView;
    private LinearLayout defectCodeLayout;
    private LinearLayout rowContainer;
    private View rootView;
    private ClaimsPresenter viewModel;
    private Subscription noPartsSubscription;
    private Subscription defectCodesSubscription;
    private EditTextForm laborHoursForm;
    private EditTextForm localTaxAmountForm;
    private EditTextForm freightAmountForm;
    private EditTextForm weightForm;
    private EditTextForm serviceMaterialsForm;
    private EditTextForm travelHoursForm;
    private EditTextForm diagnosticHoursForm;
    
    
    /**
     * Resource key to display label maps; insertion order keeps the spinner labels in resource
     * array order, and the furnace listeners look labels back up to store the key.
     */
    private LinkedHashMap<String, String> furnaceFuelTypeMap;
    private LinkedHashMap<String, String> furnaceLocationMap;
    private LinkedHashMap<String, String> furnaceOrientationMap;

    /**
     * Labels of fields currently reported filled; compared against requiredFields to derive the
     * tab state.
     */
    private HashSet<String> filledFields = new HashSet<>();
    /**
     * Labels that must be filled for COMPLETED; starts with the defect-code label (mode 0) and
     * grows or shrinks with the warranty toggle.
     */
    private HashSet<String> requiredFields = new HashSet<>();

    /**
     * Part number, or the UnitExchange marker, that defect codes were last requested for; empty
     * when there was no part, null only until onCreateView or a visible pass sets it.
     */
    private String lastPartMpn = null;
    /**
     * Set by setUserVisibleHint just before each request; when true, populateDefectCodeSpinner
     * reselects the saved defect code in the new list.
     */
    private boolean restoreSelection = false;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_claim_tab_repair;
    }

    /** Fills the map, pairing each key with the value at the same index. */
    private LinkedHashMap<String, String> zipIntoMap(LinkedHashMap<String, String> map, ArrayList<String> keys, ArrayList<String> values) {
        // Loops over values, so keys must hold at least as many entries as values; a repeated key
        // keeps its first position but takes the later label.
        for (int i = 0; i < values.size(); i++) map.put(keys.get(i), values.get(i));
        return map;
    }

    /** Finds the map key whose value equals {@code target}, or null. */
    public String findKeyByValue(Map<String, String> hashMap, String target) {
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            if (entry.getValue().equals(target)) return entry.getKey();
        }
        return null;
    }

    /**
     * Pairs the fuel-type key array with the label array index by index; the location and
     * orientation loaders below follow the same pattern with their own arrays.
     */
    private void loadFuelTypes() {
        furnaceFuelTypeMap = new LinkedHashMap<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.furnace_fuel_type_labels)));
        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.furnace_fuel_type_keys)));
        furnaceFuelTypeMap = zipIntoMap(furnaceFuelTypeMap, keys, labels);
    }

    private void loadFurnaceLocations() {
        furnaceLocationMap = new LinkedHashMap<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.furnace_location_labels)));
        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.furnace_location_keys)));
        furnaceLocationMap = zipIntoMap(furnaceLocationMap, keys, labels);
    }

    private void loadFurnaceOrientations() {
        furnaceOrientationMap = new LinkedHashMap<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.furnace_orientation_labels)));
        ArrayList<String> keys = new ArrayList<>();
        keys.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.furnace_orientation_keys)));
        furnaceOrientationMap = zipIntoMap(furnaceOrientationMap, keys, labels);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutHelper = new FormFieldFactory(getHostActivity());
        // The presenter comes from the service locator; its defect-code result and error subjects
        // are subscribed here, for the fragment's whole lifetime rather than per view.
        viewModel = ServiceLocator.get(ClaimsPresenter.class);
        noPartsSubscription = viewModel.defectCodesErrors.subscribe(onNoPartsLoaded);
        defectCodesSubscription = viewModel.defectCodesSubject.subscribe(onDefectCodesLoaded);
        // Starts the required set with the defect-code label alone.
        setRequiredFieldsMode(0);
        // Routes every validity pair into onFieldValidated, which recomputes the tab status.
        fieldValidationSubject.subscribe(onFieldValidated);
    }

    @Override
    public void onDestroy() {
        // Stops presenter callbacks that would otherwise keep reaching this fragment's views after
        // it is destroyed.
        if (noPartsSubscription != null) noPartsSubscription.unsubscribe();
        if (defectCodesSubscription != null) defectCodesSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        layoutHelper.callback = dataSubject;
        scrollView = (ScrollView) rootView.findViewById(IdRes.repair_scroll_view);
        rowContainer = (LinearLayout) rootView.findViewById(IdRes.repair_fields_container);

        ArrayList<String> categories = new ArrayList<>();
        categories.addAll(Arrays.asList(getHostActivity().getResources().getStringArray(ArrayRes.repair_categories)));

        // A stored category code is turned back into its label so the spinner opens on it; no
        // stored code passes an empty selection.
        String savedCategory = claim.serviceDetails.repairCategory;
        String selectedCategory = savedCategory != null ? getRepairCategoryLabel(savedCategory, categories) : "";
        layoutHelper.createSpinnerRow(rowContainer, StringRes.repair_category, repairCategoryListener, categories, selectedCategory, true, StringRes.repair_category_description, StringRes.repair_category_hint);

        // The defect spinner starts with a single entry, the saved code or the no-defect-codes
        // text; the fetched list replaces it later through onDefectCodesLoaded or
        // setUserVisibleHint.
        ArrayList<String> defectCodes = new ArrayList<>();
        String savedDefectCode = claim.serviceDetails.causalPartDefectCode;
        String defectCodeValue = savedDefectCode == null || savedDefectCode.isEmpty()
                ? getResources().getString(StringRes.no_defect_codes)
                : claim.serviceDetails.causalPartDefectCode;
        defectCodes.add(defectCodeValue);

        defectCodeLayout = (LinearLayout) layoutHelper.createSpinnerRow(rowContainer, StringRes.causal_part_defect_code, causalPartListener, defectCodes, null, true, StringRes.causal_part_defect_code_description, StringRes.causal_part_defect_code_hint);

        // Seeds lastPartMpn with the same key setUserVisibleHint would request, so the first
        // visible pass sees an unchanged part and restores the saved code: a warranty type
        // containing unit gives UnitExchange, otherwise the first part's MPN, and no first-part
        // MPN gives an empty string.
        lastPartMpn = claim.partsDetailsList.size() > 0 && claim.partsDetailsList.get(0).replacementPartMpn != null
                ? (claim.generalDetails.warrantyType != null && claim.generalDetails.warrantyType.contains("unit")
                        ? "UnitExchange"
                        : claim.partsDetailsList.get(0).replacementPartMpn)
                : "";

        // Each form is built once per fragment instance and kept on later onCreateView calls;
        // every form shares fieldValidationSubject and is told the claim section (outer name) and
        // field (inner name) that loadValue reads.
        if (laborHoursForm == null) {
            laborHoursForm = layoutHelper.createEditTextField(rowContainer, StringRes.labor_hours, StringRes.labor_hours, true, StringRes.labor_hours_description, StringRes.labor_hours_hint);
            laborHoursForm.validityChanges = fieldValidationSubject;
            laborHoursForm.claim = claim;
            laborHoursForm.outerFieldName = "generalDetails";
            laborHoursForm.innerFieldName = "laborHours";
            laborHoursForm.setInputType(2);
            laborHoursForm.loadValue();
        }
        if (localTaxAmountForm == null) {
            localTaxAmountForm = layoutHelper.createEditTextField(rowContainer, StringRes.local_tax_amount, StringRes.local_tax_amount, true, StringRes.local_tax_amount_description, StringRes.local_tax_amount_hint);
            localTaxAmountForm.validityChanges = fieldValidationSubject;
            localTaxAmountForm.claim = claim;
            localTaxAmountForm.outerFieldName = "generalDetails";
            localTaxAmountForm.innerFieldName = "localTaxAmount";
            localTaxAmountForm.loadValue();
        }
        if (freightAmountForm == null) {
            freightAmountForm = layoutHelper.createEditTextField(rowContainer, StringRes.freight_amount, StringRes.freight_amount, true, StringRes.freight_amount_description, StringRes.freight_amount_hint);
            freightAmountForm.validityChanges = fieldValidationSubject;
            freightAmountForm.claim = claim;
            freightAmountForm.outerFieldName = "generalDetails";
            freightAmountForm.innerFieldName = "freightAmount";
            freightAmountForm.applyInputType(3, false);
            freightAmountForm.loadValue();
        }
        if (weightForm == null) {
            weightForm = layoutHelper.createEditTextField(rowContainer, StringRes.weight, StringRes.weight, true, StringRes.weight_description, StringRes.weight_hint);
            weightForm.validityChanges = fieldValidationSubject;
            weightForm.claim = claim;
            weightForm.outerFieldName = "generalDetails";
            weightForm.innerFieldName = "weight";
            weightForm.applyInputType(2, false);
            weightForm.loadValue();
        }
        if (serviceMaterialsForm == null) {
            serviceMaterialsForm = layoutHelper.createEditTextField(rowContainer, StringRes.service_materials, StringRes.service_materials, true, StringRes.service_materials_description, StringRes.service_materials_hint);
            serviceMaterialsForm.validityChanges = fieldValidationSubject;
            serviceMaterialsForm.claim = claim;
            serviceMaterialsForm.outerFieldName = "serviceDetails";
            serviceMaterialsForm.innerFieldName = "serviceMaterials";
            serviceMaterialsForm.loadValue();
        }
        if (travelHoursForm == null) {
            travelHoursForm = layoutHelper.createEditTextField(rowContainer, StringRes.travel_hours, StringRes.travel_hours, true, StringRes.travel_hours_description, StringRes.travel_hours_hint);
            travelHoursForm.validityChanges = fieldValidationSubject;
            travelHoursForm.claim = claim;
            travelHoursForm.outerFieldName = "serviceDetails";
            travelHoursForm.innerFieldName = "travelHours";
            travelHoursForm.setInputType(2);
            travelHoursForm.loadValue();
        }
        if (diagnosticHoursForm == null) {
            diagnosticHoursForm = layoutHelper.createEditTextField(rowContainer, StringRes.diagnostic_hours, StringRes.diagnostic_hours, true, StringRes.diagnostic_hours_description, StringRes.diagnostic_hours_hint);
            diagnosticHoursForm.validityChanges = fieldValidationSubject;
            diagnosticHoursForm.claim = claim;
            diagnosticHoursForm.outerFieldName = "serviceDetails";
            diagnosticHoursForm.innerFieldName = "diagnosticHours";
            diagnosticHoursForm.setInputType(2);
            diagnosticHoursForm.loadValue();
        }

        // The furnace spinners go in a separate container that the header expands and collapses,
        // with the scroll view passed along to the factory.
        LinearLayout furnaceContainer = (LinearLayout) rootView.findViewById(IdRes.furnace_fields_container);
        LinearLayout headerToggle = (LinearLayout) rootView.findViewById(IdRes.furnace_header);
        layoutHelper.bindExpandToggle(furnaceContainer, headerToggle, scrollView);
        headerToggle.setVisibility(View.VISIBLE);

        loadFurnaceLocations();
        // Labels are listed in array order; a stored key is mapped to its label for preselection,
        // giving null if the key is absent from the map and an empty string when nothing is
        // stored.
        ArrayList<String> locationLabels = new ArrayList<>(furnaceLocationMap.values());
        String savedLocation = claim.furnaceDetails.furnaceLocation;
        String selectedLocation = savedLocation != null && !savedLocation.isEmpty() ? furnaceLocationMap.get(claim.furnaceDetails.furnaceLocation) : "";
        layoutHelper.createSpinnerRow(furnaceContainer, StringRes.furnace_location, furnaceLocationListener, locationLabels, selectedLocation, false, StringRes.furnace_location_description, StringRes.furnace_location_hint);

        // Same steps as the location row, for orientation.
        loadFurnaceOrientations();
        ArrayList<String> orientationLabels = new ArrayList<>(furnaceOrientationMap.values());
        String savedOrientation = claim.furnaceDetails.furnaceOrientation;
        String selectedOrientation = savedOrientation != null && !savedOrientation.isEmpty() ? furnaceOrientationMap.get(claim.furnaceDetails.furnaceOrientation) : "";
        layoutHelper.createSpinnerRow(furnaceContainer, StringRes.furnace_orientation, furnaceOrientationListener, orientationLabels, selectedOrientation, false, StringRes.furnace_orientation_description, StringRes.furnace_orientation_hint);

        // Same steps as the location row, for fuel type.
        loadFuelTypes();
        ArrayList<String> fuelLabels = new ArrayList<>(furnaceFuelTypeMap.values());
        String savedFuelType = claim.furnaceDetails.furnaceFuelType;
        String selectedFuelType = savedFuelType != null && !savedFuelType.isEmpty() ? furnaceFuelTypeMap.get(claim.furnaceDetails.furnaceFuelType) : "";
        layoutHelper.createSpinnerRow(furnaceContainer, StringRes.furnace_fuel_type, furnaceFuelListener, fuelLabels, selectedFuelType, false, StringRes.furnace_fuel_type_description, StringRes.furnace_fuel_type_hint);

        return rootView;
    }

    /**
     * Runs on each visibility change: refreshes the replacement-part hint, and when shown with a
     * part requests defect codes for it; when shown without a part it clears lastPartMpn and shows
     * only the no-defect-codes entry.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A part counts only when the first entry has a non-empty replacement MPN.
        boolean hasPart = claim.partsDetailsList.size() > 0
                && claim.partsDetailsList.get(0).replacementPartMpn != null
                && !claim.partsDetailsList.get(0).replacementPartMpn.isEmpty();

        setPartReplacementHint(hasPart);
        if (isVisibleToUser) {
            if (hasPart) {
                // Without a host activity nothing is requested and lastPartMpn stays as it was.
                if (getHostActivity() != null) {
                    String partMpn;
                    if (claim.generalDetails.warrantyType.contains("unit")) {
                        partMpn = "UnitExchange";
                    } else {
                        partMpn = claim.partsDetailsList.get(0).replacementPartMpn;
                    }
                    // Keep the saved defect code selected only while the part is unchanged.
                    boolean sameAsLast = lastPartMpn == null || lastPartMpn.equals(partMpn);
                    // Example: last MPN A and now B gives false, so the saved code is not
                    // reselected in the new list; a null lastPartMpn counts as unchanged.
                    restoreSelection = sameAsLast;
                    viewModel.requestDefectCodes(partMpn);
                    // Recorded after the request so the next visible pass compares against this
                    // part.
                    lastPartMpn = partMpn;
                    return;
                }
                return;
            }
            lastPartMpn = "";
            ArrayList<String> emptyList = new ArrayList<>();
            emptyList.add(getResources().getString(StringRes.no_defect_codes));
            populateDefectCodeSpinner(emptyList);
        }
    }

    /**
     * Stores the code for the chosen position via categoryCodeForIndex, so the repair_categories
     * array order must match that switch.
     */
    private AdapterView.OnItemSelectedListener repairCategoryListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            claim.serviceDetails.repairCategory = categoryCodeForIndex(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private AdapterView.OnItemSelectedListener causalPartListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Works from the shown text rather than the position, so it handles both the single
            // placeholder list and the fetched list.
            if (view instanceof TextView) {
                String defectCode = AppUtils.extractDefectCode(((TextView) view).getText().toString());

                String causalPartDefectCode;
                // Placeholder texts store null; any other item stores the code extracted from its
                // text.
                if (isDefectCodeSelected(defectCode)) {
                    causalPartDefectCode = defectCode;
                } else {
                    causalPartDefectCode = null;
                }
                claim.serviceDetails.causalPartDefectCode = causalPartDefectCode;

                // Reports the defect code under its string label, the same label
                // setRequiredFieldsMode puts in the required set.
                fieldValidationSubject.onNext(new Pair<>(getString(StringRes.causal_part_defect_code), isDefectCodeSelected(defectCode)));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Maps the shown label back to its resource key; the select-location prompt clears the field,
     * and a label missing from the map also stores null because findKeyByValue returns null.
     */
    private AdapterView.OnItemSelectedListener furnaceLocationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectionText = ((TextView) view).getText().toString();
            String key;
            if (selectionText.equals(getResources().getString(StringRes.select_furnace_location))) {
                claim.furnaceDetails.furnaceLocation = null;
            } else {
                key = findKeyByValue(furnaceLocationMap, selectionText);
                claim.furnaceDetails.furnaceLocation = key;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Same mapping as the location listener, applied to orientation.
     */
    private AdapterView.OnItemSelectedListener furnaceOrientationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectionText = ((TextView) view).getText().toString();
            String key;
            if (selectionText.equals(getResources().getString(StringRes.select_furnace_orientation))) {
                claim.furnaceDetails.furnaceOrientation = null;
            } else {
                key = findKeyByValue(furnaceOrientationMap, selectionText);
                claim.furnaceDetails.furnaceOrientation = key;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Same mapping as the location listener, applied to fuel type.
     */
    private AdapterView.OnItemSelectedListener furnaceFuelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectionText = ((TextView) view).getText().toString();
            String key;
            if (selectionText.equals(getResources().getString(StringRes.select_furnace_fuel_type))) {
                claim.furnaceDetails.furnaceFuelType = null;
            } else {
                key = findKeyByValue(furnaceFuelTypeMap, selectionText);
                claim.furnaceDetails.furnaceFuelType = key;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Adds or removes the label, then publishes the tab state. Example: required {defect code}
     * with filled {labor hours} gives INCOMPLETE; once the defect code is also filled it gives
     * COMPLETED.
     */
    private rx.functions.Action1<Pair<String, Boolean>> onFieldValidated = new rx.functions.Action1<Pair<String, Boolean>>() {
        @Override
        public void call(Pair<String, Boolean> validation) {
            if (validation.second) {
                filledFields.add(validation.first);
            } else {
                filledFields.remove(validation.first);
            }

            // EMPTY is checked first, so an empty filled set never reaches the required-set
            // comparison.
            if (filledFields.size() == 0) {
                repairStatusSubject.onNext(new Pair<TabType, FillState>(TabType.REPAIR, FillState.EMPTY));
                return;
            }
            if (filledFields.containsAll(requiredFields)) {
                repairStatusSubject.onNext(new Pair<TabType, FillState>(TabType.REPAIR, FillState.COMPLETED));
            } else {
                repairStatusSubject.onNext(new Pair<TabType, FillState>(TabType.REPAIR, FillState.INCOMPLETE));
            }
        }
    };

    /**
     * Public handler for the warranty choice; it touches the forms, so it must only run after
     * onCreateView. True shows all seven cost and hours forms and makes them required; false hides
     * them and drops them from the required set.
     */
    public rx.functions.Action1<Boolean> onWarrantyToggled = new rx.functions.Action1<Boolean>() {
        @Override
        public void call(Boolean isAdvanceReplaceOrUnitExchange) {
            laborHoursForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);
            localTaxAmountForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);
            freightAmountForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);
            weightForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);
            serviceMaterialsForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);
            travelHoursForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);

            diagnosticHoursForm.setVisibility(isAdvanceReplaceOrUnitExchange ? View.VISIBLE : View.GONE);
            setRequiredFieldsMode(isAdvanceReplaceOrUnitExchange ? 1 : 2);
            // Sends a blank label as unfilled only to rerun onFieldValidated, so the tab state is
            // recomputed against the changed required set.
            fieldValidationSubject.onNext(new Pair<>("", Boolean.FALSE));
        }
    };

    /**
     * On a defect-code error the spinner gets a single no-defect-codes entry; unlike
     * populateDefectCodeSpinner it never restores a selection.
     */
    rx.functions.Action1<Object> onNoPartsLoaded = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object partList) {
            ArrayList<String> defectCodes = new ArrayList<>();
            defectCodes.add(getResources().getString(StringRes.no_defect_codes));
            ((Spinner) defectCodeLayout.findViewById(IdRes.form_spinner)).setAdapter(new TextSpinnerAdapter(getHostActivity(), defectCodes));
        }
    };

    rx.functions.Action1<Object> onDefectCodesLoaded = new rx.functions.Action1<Object>() {
        @Override
        public void call(Object defectCodeList) {
            // The presenter emits untyped values; this cast expects a list of defect-code data
            // items.
            List<WarrantyDefectCode.WarrantyDefectCodeData> defectCodes = (List<WarrantyDefectCode.WarrantyDefectCodeData>) defectCodeList;
            ArrayList<String> options = new ArrayList<>();

            // No codes gives only the no-defect-codes entry, which isDefectCodeSelected treats as
            // unselected.
            if (defectCodes == null || defectCodes.size() <= 0) {
                options.add(getResources().getString(StringRes.no_defect_codes));
            } else {
                // With codes, the select prompt comes first (empty if the activity is gone), then
                // one entry per code, e.g. code E12 with description Blower gives "E12 | Blower".
                String placeholder = getHostActivity() != null ? getResources().getString(StringRes.select_defect_code) : "";
                options.add(placeholder);
                for (WarrantyDefectCode.WarrantyDefectCodeData item : defectCodes) {
                    options.add(item.defectCode + " | " + item.defectDescription);
                }
            }
            populateDefectCodeSpinner(options);
        }
    };

    /**
     * Inverse of getRepairCategoryLabel: spinner position to stored code; a position outside 0 to
     * 7 stores an empty string.
     */
    private String categoryCodeForIndex(int index) {
        switch (index) {
            case 0:
                return "no_doa_labor";
            case 1:
                return "doa_minor_component";
            case 2:
                return "doa_compressor_ac_hp_spp_1_to_5_tons";
            case 3:
                return "doa_primary_heat_exchanger";
            case 4:
                return "doa_secondary_heat_exchanger";
            case 5:
                return "doa_leak_repair_tubing";
            case 6:
                return "doa_leak_repair_valves";
            case 7:
                return "doa_leak_repair_coil_1_to_5_tons";
            default:
                return "";
        }
    }

    /** Maps a stored repair category code to its label in {@code items}. */
    private String getRepairCategoryLabel(String savedCategory, List<String> items) {
        // Codes not listed below fall through to this fixed string instead of a list label; the
        // list must hold at least eight items since index 7 is read.
        String result = "unknow";
        switch (savedCategory) {
            case "doa_compressor_ac_hp_spp_1_to_5_tons":
                return items.get(2);
            case "doa_primary_heat_exchanger":
                return items.get(3);
            case "doa_secondary_heat_exchanger":
                return items.get(4);
            case "doa_leak_repair_tubing":
                return items.get(5);
            case "doa_leak_repair_valves":
                return items.get(6);
            case "no_doa_labor":
                return items.get(0);
            case "doa_minor_component":
                return items.get(1);
            case "doa_leak_repair_coil_1_to_5_tons":
                return items.get(7);
            default:
                return result;
        }
    }

    /**
     * False for either placeholder, the no-codes entry or the select prompt; any other extracted
     * text counts as a chosen code.
     */
    private boolean isDefectCodeSelected(String code) {
        return (code.equals(getResources().getString(StringRes.no_defect_codes)) || code.equals(getResources().getString(StringRes.select_defect_code))) ? false : true;
    }

    /** Mode 0 requires the defect code; mode 1 adds the cost and hours fields; mode 2 removes them again. */
    private void setRequiredFieldsMode(int mode) {
        // As requiredFields is a set, repeated adds leave no duplicates and removing an absent
        // label does nothing; any other mode changes nothing.
        switch (mode) {
            case 0:
                requiredFields.add(getResources().getString(StringRes.causal_part_defect_code));
                return;
            case 1:
                requiredFields.add(getResources().getString(StringRes.labor_hours));
                requiredFields.add(getResources().getString(StringRes.local_tax_amount));
                requiredFields.add(getResources().getString(StringRes.freight_amount));
                requiredFields.add(getResources().getString(StringRes.weight));
                requiredFields.add(getResources().getString(StringRes.service_materials));
                requiredFields.add(getResources().getString(StringRes.travel_hours));
                requiredFields.add(getResources().getString(StringRes.diagnostic_hours));
                return;
            case 2:
                requiredFields.remove(getResources().getString(StringRes.labor_hours));
                requiredFields.remove(getResources().getString(StringRes.local_tax_amount));
                requiredFields.remove(getResources().getString(StringRes.freight_amount));
                requiredFields.remove(getResources().getString(StringRes.weight));
                requiredFields.remove(getResources().getString(StringRes.service_materials));
                requiredFields.remove(getResources().getString(StringRes.travel_hours));
                requiredFields.remove(getResources().getString(StringRes.diagnostic_hours));
                return;
            default:
                return;
        }
    }

    /**
     * Returns the first index whose entry starts with target, else 0. Example: target E12 in
     * [prompt, "E12 | Blower"] gives 1; an empty target matches index 0 because every string
     * starts with the empty string.
     */
    private int indexOfPrefix(String target, ArrayList<String> list) {
        String match = target;
        int i = 0;
        while (i < list.size()) {
            if (!list.get(i).startsWith(match)) {
                i++;
            } else {
                return i;
            }
        }
        return 0;
    }

    /**
     * Does nothing before the view exists. Without a replacement part it shows the part-required
     * message and its accessibility description in the defect row's error view; otherwise it
     * clears and hides it.
     */
    private void setPartReplacementHint(boolean hasPartReplacement) {
        LinearLayout layout = defectCodeLayout;
        if (layout != null) {
            TextView errorView = (TextView) layout.findViewById(IdRes.form_error);
            if (!hasPartReplacement) {
                errorView.setText(getHostActivity().getResources().getString(StringRes.replacement_part_required));
                errorView.setContentDescription(getHostActivity().getString(StringRes.replacement_part_required_description));
                errorView.setVisibility(View.VISIBLE);
                return;
            }
            errorView.setText("");
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the defect spinner's list; the saved code is reselected only when restoreSelection
     * is set, matched by prefix because entries read "code | description".
     */
    private void populateDefectCodeSpinner(ArrayList<String> options) {
        Spinner spinner = (Spinner) defectCodeLayout.findViewById(IdRes.form_spinner);
        spinner.setAdapter(new TextSpinnerAdapter(getHostActivity(), options));
        if (restoreSelection) {
            String savedCode = claim.serviceDetails.causalPartDefectCode;
            // A null or empty saved code becomes empty, which indexOfPrefix resolves to the first
            // entry.
            if (savedCode != null && !savedCode.isEmpty()) {
                savedCode = claim.serviceDetails.causalPartDefectCode;
            } else {
                savedCode = "";
            }
            spinner.setSelection(indexOfPrefix(savedCode, options));
        }
    }

    static {
        ClaimTabRepairFragment.class.toString();
    }
}
