/*
 * Builds a search form for system needs: equipment type, tonnage, brand and a SEER stepper, plus
 * heating capacity, AFUE and a mix-and-match checkbox that appear only for some equipment types.
 * On search, performSearch fills the shared searchParams map and starts one of two searches by
 * equipment position: an AHRI search for position 4, a product search otherwise. Results and
 * errors come back through subjects that subscribeAll hooks up in onResume and unsubscribeAll
 * drops in onPause. Product results open SearchResultsActivity; AHRI results either signal
 * resultsSubject or lead to a no-results or stock dialog. Form choices are saved to AppPreferences
 * after each search and restored in onViewStateRestored, while brands load asynchronously and
 * replace the static brand list.
 */
package com.selveno.presentation.coreFragments;

import app.services.BranchInformationController;
import app.services.BrandsController;
import app.services.EntitlementPopUp;
import app.services.SearchController;
import kotlin.jvm.functions.Function0;
import app.api.StringEventListener;
import app.giveaway.ui.TextSpinnerAdapter;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.MaterialDialogs;
import app.data.BaseViewModel;

import app.resources.ArrayRes;
import res.LayoutRes;
import resources.StringRes;
import res.ViewId;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.brands.Brand;
import com.selveno.domain.models.brands.BrandsResult;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.presentation.activity.AhriFragmentActivity;
import com.selveno.presentation.activity.SearchResultsActivity;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.subjects.BehaviorSubject;
import subjects.BehaviorSubject2;

import kotlin.Unit;

import analytics.Analytics;

import koin.locator.ServiceLocator;

import rx.Subscription;

import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import brandadapters.BrandSpinnerAdapter;

public class AhriSearchSystemNeedsFragment extends BaseFragment {
    /**
     * Receives null when an AHRI search returns outdoor unit models while the host is an
     * AhriFragmentActivity; created in onCreate.
     */
    public BehaviorSubject2<Object> resultsSubject;
    /**
     * Receives null from onViewCreated once the view exists; it is created with
     * createWithoutReplay rather than create.
     */
    public BehaviorSubject2<Object> readySubject;
    /**
     * The host activity cast in onCreate, so a host that does not implement StringEventListener
     * fails there with a ClassCastException.
     */
    public StringEventListener tracker;
    /**
     * Shared by every search from this fragment: the builder methods change this same map in place
     * and return it. Keys from an earlier search stay unless a later builder removes them. The map
     * is also handed to the results screen and reused by the stock retry callback.
     */
    HashMap<String, Object> searchParams = new HashMap<>();
    private View rootView;
    private SearchController searchManager;
    private BrandsController dataManager;
    private EntitlementPopUp loader;
    private Activity activity;
    private Spinner equipmentTypeSpinner;
    private LinearLayout errorLayout;
    private TextView errorText;
    private Spinner tonnageSpinner;
    private Spinner brandSpinner;
    private Spinner secondarySpinner;
    private Spinner heatingCapacitySpinner;
    private Spinner afueSpinner;
    private TextView seerText;
    private Button searchButton;
    private ImageButton decrementButton;
    private ImageButton incrementButton;
    private LinearLayout heatingLayout;
    private LinearLayout afueLayout;
    private LinearLayout mixMatchLayout;
    private ImageButton closeButton;
    /**
     * These six subscriptions are assigned only in subscribeAll. unsubscribeAll calls each one
     * without a null check, so it relies on onResume having run before onPause.
     */
    private Subscription searchSubscription;
    private Subscription searchErrorSubscription;
    private Subscription brandsSubscription;
    private Subscription brandsErrorSubscription;
    private Subscription resultsSubscription;
    private Subscription refreshSubscription;
    /**
     * Attached to the error banner's close button; it only hides the banner and leaves its text in
     * place.
     */
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissError();
        }
    };
    private TextView equipmentTypeLabel;
    private TextView tonnageLabel;
    private TextView brandLabel;
    private TextView secondaryLabel;
    private TextView heatingCapacityLabel;
    private TextView afueLabel;
    private TextView mixMatchLabel;
    private CheckBox mixMatchCheckBox;

    private AppPreferences savedSearchStore;
    /**
     * Steps the SEER value down by one, with 13 as the floor; at 13 a click changes nothing. For
     * example, 14 becomes 13 and then stays there. parseInt needs seerText to hold a whole number.
     */
    private View.OnClickListener decrementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentVal = Integer.parseInt(seerText.getText().toString());
            if (currentVal > 13) {
                currentVal--;
                seerText.setText(String.valueOf(currentVal));
            }
        }
    };
    /**
     * Steps the SEER value up by one, with 24 as the ceiling; for example, 23 becomes 24 and then
     * stays there.
     */
    private View.OnClickListener incrementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentVal = Integer.parseInt(seerText.getText().toString());
            if (currentVal < 24) {
                currentVal++;
                seerText.setText(String.valueOf(currentVal));
            }
        }
    };
    /**
     * Read from the secondary spinner in performSearch and passed to the results screen as
     * "ahri_fuel_info".
     */
    private String fuelInfo;
    /**
     * Handles AHRI results on the main thread and does nothing if the fragment is detached.
     * Success needs the host to be an AhriFragmentActivity and a non-empty first data entry with
     * outdoor unit models. On success it signals resultsSubject before copying the form into the
     * filters. Otherwise the "stock_only" filter decides the path: when it is present, the stock
     * dialog offers a retry; when it is absent, for example after that retry already ran, the
     * no-results dialog is shown.
     */
    private Action1<AhriSearchResults> resultsAction = new Action1<AhriSearchResults>() {
        @Override
        public void call(AhriSearchResults o) {
            if (getActivity() == null) return;
            loader.dismiss();

            if (getActivity() instanceof AhriFragmentActivity &&
                    o != null && o.data != null && !o.data.isEmpty() &&
                    o.data.get(0).outdoorUnitModelsPim != null && !o.data.get(0).outdoorUnitModelsPim.isEmpty()) {
                resultsSubject.onNext(null);
                collectSearchParams();
            } else if (!searchManager.filters.containsKey("stock_only")) {
                showSearchError(getActivity());
            } else {
                showStockDialog(getActivity());
            }
        }
    };
    /**
     * Any AHRI error, whatever its content, ends the same way as an empty result: the loader
     * closes and the no-results dialog appears.
     */
    private Action1<Object> refreshAction = new Action1<Object>() {
        @Override
        public void call(Object o) {
            if (getActivity() == null) return;
            loader.dismiss();
            showSearchError(getActivity());
        }
    };

    /**
     * Called from onPause so that no result callback touches views or dialogs while the fragment
     * is not resumed.
     */
    private void unsubscribeAll() {
        searchSubscription.unsubscribe();
        searchErrorSubscription.unsubscribe();
        brandsSubscription.unsubscribe();
        brandsErrorSubscription.unsubscribe();
        resultsSubscription.unsubscribe();
        refreshSubscription.unsubscribe();
    }

    /**
     * Inflated by onCreateView.
     */
    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_ahri_search_system_step1;
    }

    /**
     * Copies the form into searchManager.filters, not into searchParams. Position 4 gets a SEER
     * range. Positions 1 and 3 also get AFUE and heating-capacity ranges, and every position other
     * than 4 drops the SEER and equipment keys. Capacity is stored as a float range from the
     * tonnage text. For example, "3 Ton" gives capacity_min 29500.0 and capacity_max 42500.0.
     */
    private void collectSearchParams() {
        int equipmentType = equipmentTypeSpinner.getSelectedItemPosition();
        if (equipmentType == 4) {
            // If the SEER text cannot be parsed, the SEER keys are left as they were and not
            // updated.
            Pair<Double, Double> seerRange = parseSeerRange(seerText.getText().toString());
            if (seerRange != null) {
                searchManager.filters.put("seer_min", String.valueOf(seerRange.first));
                searchManager.filters.put("seer_max", String.valueOf(seerRange.second));
            }
            searchManager.filters.put("system_type", getSystemTypeName(equipmentTypeSpinner.getSelectedItemPosition()));
        } else {
            // Positions 1 and 3 are the odd positions, the same ones for which the equipment
            // listener shows the heating and AFUE rows.
            if (equipmentType == 1 || equipmentType == 3) {
                searchManager.filters.put("afue_min", AppUtils.spinnerRangeSmall(afueSpinner).first);
                searchManager.filters.put("afue_max", AppUtils.spinnerRangeSmall(afueSpinner).second);
                searchManager.filters.put("output_heating_capacity_min", AppUtils.spinnerRangeLarge(heatingCapacitySpinner).first);
                searchManager.filters.put("output_heating_capacity_max", AppUtils.spinnerRangeLarge(heatingCapacitySpinner).second);
            }
            // The checkbox value is stored as a Boolean for every position except 4, even when its
            // row is hidden.
            searchManager.filters.put("mixMatchCoils", mixMatchCheckBox.isChecked());
            searchManager.filters.put("system_type", getSystemTypeName(equipmentTypeSpinner.getSelectedItemPosition()));
            // Clears SEER bounds that an earlier position-4 search may have left in the shared
            // filters.
            searchManager.filters.remove("seer_min");
            searchManager.filters.remove("seer_max");
            searchManager.filters.remove("equipment_type");
        }

        //build capacity range based on tonnage paramaters
        float maxCapacity = getMaxCapacity(tonnageSpinner.getSelectedItem().toString());
        float minCapacity = getMinCapacity(tonnageSpinner.getSelectedItem().toString());

        // Stored as floats here, whereas buildCapacityParams puts truncated ints into
        // searchParams.
        searchManager.filters.put("capacity_max", maxCapacity);
        searchManager.filters.put("capacity_min", minCapacity);

        //determine brand param
        if (brandSpinner.getSelectedItemPosition() > 0) {
            // Position 0 means no brand filter. After onBrandsLoaded runs, that slot holds the
            // blank entry it inserts.
            searchManager.filters.put("brand", brandSpinner.getSelectedItem().toString());
        } else {
            searchManager.filters.remove("brand");
        }
    }

    /**
     * Each labelled row reuses the ids es_spinner and es_text_view, so each spinner and label is
     * looked up inside its own container layout. It needs the activity and loader fields from
     * onCreate. Through getBrandOptions it also shows the loader and starts the brands request.
     */
    private void bindViews() {
        //error views
        errorText = (TextView) rootView.findViewById(ViewId.error_text);
        errorLayout = (LinearLayout) rootView.findViewById(ViewId.error_layout);
        errorText.setTypeface(FontLoader.getTypeface(getActivity()));
        View warningLeftSide = errorLayout.findViewById(ViewId.warning_icon);
        // The warning icon inside the error banner is hidden for every error this fragment shows.
        warningLeftSide.setVisibility(View.GONE);

        closeButton = (ImageButton) rootView.findViewById(ViewId.error_close_button);
        closeButton.setOnClickListener(dismissClickListener);

        //equipment type spinner (Straight Cool, Cool / Heat, Heat Pump, Heat Pump Hybrid, Packaged Units)
        LinearLayout lin = (LinearLayout) rootView.findViewById(ViewId.equipment_type_layout);
        equipmentTypeSpinner = (Spinner) lin.findViewById(ViewId.es_spinner);
        // The equipment spinner is first found inside its own row; a later step looks it up again
        // from the root.
        equipmentTypeSpinner.setContentDescription(activity.getString(StringRes.equipment_type_spinner_description));

        //equipment type label and content description
        equipmentTypeLabel = (TextView) lin.findViewById(ViewId.es_text_view);
        equipmentTypeLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        equipmentTypeLabel.setText(getActivity().getResources().getString(StringRes.equipment_type_label));
        equipmentTypeLabel.setContentDescription(activity.getString(StringRes.equipment_type_label_description));


        //tonnage spinner
        lin = (LinearLayout) rootView.findViewById(ViewId.tonnage_layout);
        tonnageSpinner = (Spinner) lin.findViewById(ViewId.es_spinner);
        tonnageSpinner.setContentDescription(activity.getString(StringRes.tonnage_spinner_description));

        //tonnage label
        tonnageLabel = (TextView) lin.findViewById(ViewId.es_text_view);
        tonnageLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        tonnageLabel.setText(getActivity().getResources().getString(StringRes.tonnage_label));
        tonnageLabel.setContentDescription(activity.getString(StringRes.tonnage_label_description));


        //brand spinner
        lin = (LinearLayout) rootView.findViewById(ViewId.brand_layout);
        brandSpinner = (Spinner) lin.findViewById(ViewId.es_spinner);
        brandSpinner.setContentDescription(activity.getString(StringRes.brand_spinner_description));

        //brand label
        brandLabel = (TextView) lin.findViewById(ViewId.es_text_view);
        brandLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        brandLabel.setText(getActivity().getResources().getString(StringRes.brand_label));
        brandLabel.setContentDescription(activity.getString(StringRes.brand_label_description));

        //secondary spinner
        final LinearLayout secondaryLayout = (LinearLayout) rootView.findViewById(ViewId.secondary_layout);
        // The secondary row starts hidden, and both branches of the equipment listener keep it
        // hidden, but performSearch still reads its spinner.
        secondaryLayout.setVisibility(View.GONE);
        secondarySpinner = (Spinner) secondaryLayout.findViewById(ViewId.es_spinner);

        //secondary label
        secondaryLabel = (TextView) secondaryLayout.findViewById(ViewId.es_text_view);
        secondaryLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        secondaryLabel.setText(getActivity().getResources().getString(StringRes.secondary_label));

        //SEER label
        seerText = (TextView) rootView.findViewById(ViewId.seer_text_view);
        seerText.setTypeface(FontLoader.getTypeface(getActivity()));
        // Starts at 14, inside the stepper's 13 to 24 range; restoreSearchForm may replace it with
        // a saved value.
        seerText.setText("14");

        //heating capacity spinner
        heatingLayout = (LinearLayout) rootView.findViewById(ViewId.system_capacity_layout);
        heatingCapacitySpinner = (Spinner) heatingLayout.findViewById(ViewId.es_spinner);
        heatingCapacitySpinner.setContentDescription(activity.getString(StringRes.heating_capacity_spinner_description));

        //heating capacity label
        heatingCapacityLabel = (TextView) heatingLayout.findViewById(ViewId.es_text_view);
        heatingCapacityLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        heatingCapacityLabel.setText(getActivity().getResources().getString(StringRes.heating_capacity_label));
        heatingCapacityLabel.setContentDescription(activity.getString(StringRes.heating_capacity_label_description));
        // Starts visible; the equipment listener then shows or hides it based on the selected
        // position.
        heatingLayout.setVisibility(View.VISIBLE);

        TextSpinnerAdapter heatingCapacityAdapter = new TextSpinnerAdapter(getActivity(),
                getHeatingCapacityOptions());
        heatingCapacitySpinner.setAdapter(heatingCapacityAdapter);

        //afue spinner
        afueLayout = (LinearLayout) rootView.findViewById(ViewId.afue_layout);
        afueSpinner = (Spinner) afueLayout.findViewById(ViewId.es_spinner);
        afueSpinner.setContentDescription(activity.getString(StringRes.afue_spinner_description));

        TextSpinnerAdapter afueAdapter = new TextSpinnerAdapter(getActivity(), getAfueOptions());
        afueSpinner.setAdapter(afueAdapter);

        //afue label
        afueLabel = (TextView) afueLayout.findViewById(ViewId.es_text_view);
        afueLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        afueLabel.setText(getActivity().getResources().getString(StringRes.afue_label));
        afueLabel.setContentDescription(activity.getString(StringRes.afue_label_description));

        //mixMatch checkbox
        mixMatchLayout = (LinearLayout) rootView.findViewById(ViewId.mix_match_layout);
        mixMatchLabel = (TextView) mixMatchLayout.findViewById(ViewId.ps_text_view);
        mixMatchLabel.setTypeface(FontLoader.getTypeface(getActivity()));
        mixMatchCheckBox = (CheckBox) mixMatchLayout.findViewById(ViewId.mix_match_checkbox);

        searchButton = (Button) rootView.findViewById(ViewId.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        decrementButton = (ImageButton) rootView.findViewById(ViewId.dec_button);
        decrementButton.setOnClickListener(decrementClickListener);

        incrementButton = (ImageButton) rootView.findViewById(ViewId.inc_button);
        incrementButton.setOnClickListener(incrementClickListener);

        //tonnage spinner adapter
        TextSpinnerAdapter tonnageAdapter = new TextSpinnerAdapter(getActivity(), getTonnageOptions());
        tonnageSpinner.setAdapter(tonnageAdapter);

        //populate empty brands dropdown until we get brands from the API

        TextSpinnerAdapter brandAdapter = new TextSpinnerAdapter(getActivity(), getBrandOptions());
        // Shows the static brand list until onBrandsLoaded swaps in an adapter built from the API
        // result.
        brandSpinner.setAdapter(brandAdapter);

        TextSpinnerAdapter secondaryAdapter = new TextSpinnerAdapter(getActivity(), getSecondaryOptions());
        secondarySpinner.setAdapter(secondaryAdapter);

        //equipment type spinner adapter
        equipmentTypeSpinner = (Spinner) rootView.findViewById(ViewId.es_spinner);
        TextSpinnerAdapter equipmentTypeAdapter = new TextSpinnerAdapter(getActivity(),
                getEquipmentTypeOptions());
        equipmentTypeSpinner.setAdapter(equipmentTypeAdapter);

        // Even positions (0, 2, 4) hide the heating, AFUE, divider and mix-match rows, and odd
        // positions (1, 3) show them. For example, position 3 shows all four rows.
        // saveSearchPreferences and collectSearchParams use the same odd/even split when deciding
        // which extra values to include.
        equipmentTypeSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i,
                                               long l) {
                        //some equipment types don't include afue or heating capacity options!
                        if (i % 2 == 0) {
                            secondaryLayout.setVisibility(View.GONE);
                            heatingLayout.setVisibility(View.GONE);
                            afueLayout.setVisibility(View.GONE);
                            rootView.findViewById(ViewId.divider).setVisibility(View.GONE);
                            mixMatchLayout.setVisibility(View.GONE);
                        } else {
                            rootView.findViewById(ViewId.divider).setVisibility(View.VISIBLE);
                            heatingLayout.setVisibility(View.VISIBLE);
                            afueLayout.setVisibility(View.VISIBLE);
                            mixMatchLayout.setVisibility(View.VISIBLE);
                            secondaryLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
    }

    /**
     * Adds the branch id and region code, then the brand, to the shared searchParams. It shows the
     * loader and dispatches the search by equipment position, then saves the form. The loader
     * stays up until one of the subscribed result or error handlers dismisses it.
     */
    private void performSearch() {
        if (getActivity() == null) return;
        //add the usual props that every search has
        String branchId = ServiceLocator.get(BranchInformationController.class).getBranchId();
        String regionCode = ServiceLocator.get(BaseViewModel.class).getRegionCode(true);
        // A null region code is stored as an empty string, so the key is always present for
        // product searches.
        regionCode = (regionCode == null) ? "" : regionCode;
        searchParams.put("branch_id", branchId);
        searchParams.put("region_code", regionCode);

        fuelInfo = secondarySpinner.getSelectedItem().toString();
        String brandName = brandSpinner.getSelectedItem().toString();
        if (brandName.isEmpty()) {
            // An empty selected text removes any brand left in the shared map by a previous
            // search.
            searchParams.remove("brand");
        } else {
            searchParams.put("brand", brandName);
        }


        loader.show(getActivity());


        // Position 0 sends default product params and position 4 sends the AHRI capacity params.
        // Positions 1 to 3 send the stock product params, which add system_type. Product answers
        // arrive on productResults and AHRI answers on ahriResults.
        if (equipmentTypeSpinner.getSelectedItemPosition() == 0) {
            searchManager.searchProductResultsByFilters(buildDefaultParams(searchParams));
        } else if (equipmentTypeSpinner.getSelectedItemPosition() == 4) {
            searchManager.searchAhriProducts(buildCapacityParams(searchParams));
        } else {
            searchManager.searchProductResultsByFilters(buildStockSearchParams(searchParams));
        }
        // Runs right after dispatch, so the form is saved whether or not the search later
        // succeeds.
        saveSearchPreferences(getActivity());
    }

    private ArrayList<String> getAfueOptions() {
        String[] options = getResources().getStringArray(ArrayRes.afueOptions);
        return new ArrayList<String>(Arrays.asList(options));
    }

    /**
     * Besides returning the static placeholder list, this shows the loader and requests brands.
     * The brands subscription dismisses the loader when the brands arrive.
     */
    private ArrayList<String> getBrandOptions() {
        loader.show(getActivity());
        dataManager.requestBrands();
        String[] options = getResources().getStringArray(ArrayRes.brandOptions);
        return new ArrayList<String>(Arrays.asList(options));
    }

    private ArrayList<String> getTonnageOptions() {
        String[] options = getResources().getStringArray(ArrayRes.tonnageOptions);
        return new ArrayList<String>(Arrays.asList(options));
    }

    private ArrayList<String> getSecondaryOptions() {
        String[] options = getResources().getStringArray(ArrayRes.secondaryOptions);
        return new ArrayList<String>(Arrays.asList(options));
    }

    private ArrayList<String> getHeatingCapacityOptions() {
        String[] options = getResources().getStringArray(ArrayRes.heatingCapacityOptions);
        return new ArrayList<String>(Arrays.asList(options));
    }

    /**
     * Takes the text before " Ton" as the tonnage. For example, "2.5 Ton" gives 2.5 and a maximum
     * of 36500. Text that does not start with a number throws NumberFormatException.
     */
    private float getMaxCapacity(String selectedItem) {
        selectedItem = selectedItem.split(" Ton")[0];
        return tonnageToMaxBtu(Float.parseFloat(selectedItem));
    }

    /**
     * Same parsing as getMaxCapacity. For example, "2.5 Ton" gives a minimum of 23500.
     */
    private float getMinCapacity(String selectedItem) {
        selectedItem = selectedItem.split(" Ton")[0];
        return tonnageToMinBtu(Float.parseFloat(selectedItem));
    }

    @Nullable
    private Pair<Double, Double> parseSeerRange(@NonNull String seerStr) {
        try {
            double d = Double.parseDouble(seerStr);
            if (d < 0) return null;
            return new Pair<>(d - 0.5, d + 1.0);
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private ArrayList<String> getEquipmentTypeOptions() {
        String[] options = getResources().getStringArray(ArrayRes.equipmentTypeOptions);
        return new ArrayList<String>(Arrays.asList(options));
    }


    private void dismissError() {
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Expects the product search payload and casts it, so any other type throws
     * ClassCastException. It passes the payload, the fuel text, the shared search map and the
     * "ahri" mode to SearchResultsActivity.
     */
    private void openSearchResults(Object o) {
        SuccessResultsProductSearch results = (SuccessResultsProductSearch) o;
        Bundle bundle = new Bundle();
        Intent intent;
        bundle.putParcelable("successfulSearchResults", results);
        bundle.putString("ahri_fuel_info", fuelInfo);
        bundle.putSerializable("search_parameters", searchParams);
        bundle.putString("searchModeKey", "ahri");
        bundle.putString("searchTitleKey", getActivity().getResources().getString(StringRes.search_results_title));
        intent = new Intent(getActivity(), SearchResultsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @NonNull
    private HashMap<String, Object> buildStockSearchParams(@NonNull HashMap<String, Object> searchParams) {
        searchParams.put("seer", seerText.getText().toString());
        // Keeps the first three characters of the tonnage text, for example "2.5 Ton" gives "2.5";
        // text shorter than three characters throws.
        searchParams.put("tonnage", tonnageSpinner.getSelectedItem().toString().substring(0, 3));
        searchParams.put("search_type", "ahri");
        searchParams.put("sort_by", "inventory_desc");
        searchParams.put("ahri_usage", "all_outdoor");

        // stock_only here is a Boolean in searchParams, separate from the integer stock_only flag
        // that buildCapacityParams puts into the filters.
        searchParams.put("stock_only", true);
        searchParams.put("q", "");
        searchParams.put("system_type", getSystemTypeName(equipmentTypeSpinner.getSelectedItemPosition()));


        searchParams.put("equipment_type", getEquipmentType(equipmentTypeSpinner.getSelectedItemPosition()));
        return searchParams;
    }

    @NonNull
    private HashMap<String, Object> buildCapacityParams(@NonNull HashMap<String, Object> searchParams) {
        Pair<Double, Double> seerRange = parseSeerRange(seerText.getText().toString());
        if (seerRange != null) {
            searchParams.put("seer_min", String.valueOf(seerRange.first));
            searchParams.put("seer_max", String.valueOf(seerRange.second));
        }

        //build capacity range based on tonnage paramaters
        float maxCapacity = getMaxCapacity(tonnageSpinner.getSelectedItem().toString());
        float minCapacity = getMinCapacity(tonnageSpinner.getSelectedItem().toString());

        // The cast truncates toward zero; the bounds are whole numbers for whole and half
        // tonnages, for example 42500.0 becomes 42500.
        searchParams.put("capacity_max", (int) maxCapacity);
        searchParams.put("capacity_min", (int) minCapacity);
        searchParams.put("system_type", getSystemTypeName(equipmentTypeSpinner.getSelectedItemPosition()));
        searchParams.remove("q");
        searchParams.remove("tonnage");
        searchParams.remove("seer");
        searchParams.remove("equipment_type");
        searchParams.remove("search_type");
        searchParams.remove("sort_by");
        searchParams.remove("ahri_usage");
        searchParams.remove("outdoor_mpn");

        searchParams.remove("afue_min");
        searchParams.remove("afue_max");
        searchParams.remove("afue");
        searchParams.remove("output_heating_capacity_min");
        searchParams.remove("output_heating_capacity_max");
        searchParams.remove("outdoor_mpn");
        searchParams.remove("manufactured_type");
        // The AHRI request keeps branch_id but drops the region_code that performSearch just
        // added.
        searchParams.remove("region_code");
        searchManager.filters.remove("manufactured_type");
        searchManager.filters.remove("output_heating_capacity_max");
        searchManager.filters.remove("output_heating_capacity_min");
        searchManager.filters.remove("afue_max");
        searchManager.filters.remove("afue_min");
        searchManager.filters.remove("outdoor_mpn");
        searchManager.filters.remove("equipment_type");
        // This filter entry is the flag resultsAction checks to choose the stock dialog over the
        // no-results dialog; createStockCallback removes it.
        searchManager.filters.put("stock_only", 1);
        searchManager.filters.put("system_type", getSystemTypeName(equipmentTypeSpinner.getSelectedItemPosition()));
        return searchParams;
    }

    @NonNull
    private HashMap<String, Object> buildDefaultParams(@NonNull HashMap<String, Object> searchParams) {
        searchParams.put("seer", seerText.getText().toString());
        searchParams.put("tonnage", tonnageSpinner.getSelectedItem().toString().substring(0, 3));
        searchParams.put("search_type", "ahri");
        searchParams.put("sort_by", "inventory_desc");
        searchParams.put("ahri_usage", "all_outdoor");
        searchParams.put("stock_only", true);
        searchParams.put("q", "");
        searchParams.put("equipment_type", getEquipmentType(equipmentTypeSpinner.getSelectedItemPosition()));
        return searchParams;
    }

    /**
     * Stores spinner positions rather than labels, as strings that restoreSearchForm reads back
     * with Integer.valueOf. Odd equipment positions also store the AFUE and heating ranges, their
     * spinner positions and the checkbox. mixMatchCoils is always written, and it is "false" for
     * even positions.
     */
    private void saveSearchPreferences(@NonNull final Activity activity) {
        final HashMap<String, String> map = new HashMap();

        map.put("equipment_type", String.valueOf(equipmentTypeSpinner.getSelectedItemPosition()));
        map.put("tonnage", String.valueOf(tonnageSpinner.getSelectedItemPosition()));
        map.put("seer", seerText.getText().toString());
        map.put("brand", String.valueOf(brandSpinner.getSelectedItemPosition()));
        map.put("system_type", getSystemTypeName(equipmentTypeSpinner.getSelectedItemPosition()));

        boolean mixMatchChecked = false;
        if (equipmentTypeSpinner.getSelectedItemPosition() % 2 != 0) {
            Pair afueRange = AppUtils.spinnerRangeSmall(afueSpinner);
            map.put("afue_min", String.valueOf(afueRange.first));
            map.put("afue_max", String.valueOf(afueRange.second));
            map.put("afue", String.valueOf(afueSpinner.getSelectedItemPosition()));

            Pair outputRange = AppUtils.spinnerRangeLarge(heatingCapacitySpinner);
            map.put("output_heating_capacity_min", String.valueOf(outputRange.first));
            map.put("output_heating_capacity_max", String.valueOf(outputRange.second));
            map.put("output_heating_capacity", String.valueOf(heatingCapacitySpinner.getSelectedItemPosition()));
            mixMatchChecked = mixMatchCheckBox.isChecked();
        }

        map.put("mixMatchCoils", String.valueOf(mixMatchChecked));

        savedSearchStore.saveLastAhriSearch(activity, map);
    }

    /**
     * Position 1 and positions above 3 fall through to the default "Straight Cool"; only positions
     * 2 and 3 give "Heat Pump".
     */
    private String getEquipmentType(int pos) {
        String type = "Straight Cool";

        switch (pos) {
            case 0:
                type = "Straight Cool";
                break;

            case 2:
            case 3:
                type = "Heat Pump";
                break;
        }
        return type;
    }

    /**
     * Any position outside 0 to 4 keeps the default "StraightCool".
     */
    private String getSystemTypeName(int pos) {
        String name = "StraightCool";
        switch (pos) {
            case 0:
                name = "StraightCool";
                break;
            case 1:
                name = "CoolHeat";
                break;
            case 2:
                name = "HeatPump";
                break;
            case 3:
                name = "HeatPumpHybrid";
                break;
            case 4:
                name = "PackagedUnits";
                break;
            default:
                break;
        }

        return name;
    }

    private @NonNull
    Function0<Unit> createStockCallback(@NonNull final Activity activity) {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                loader.show(activity);
                searchManager.filters.remove("stock_only");
                searchParams.remove("stock_only");
                searchManager.searchAhriProducts(searchParams);
                return null;
            }
        };
    }

    // upper BTU bound for a nominal tonnage (12000 BTU per ton plus a margin)
    private float tonnageToMaxBtu(float tonnage) {
        if (tonnage < 5f) {
            return 12000f * tonnage + 6500f;
        } else if (tonnage >= 5f && tonnage <= 12f) {
            return 12000f * tonnage + 9000f;
        } else {
            return 12000f * tonnage + 15000f;
        }
    }

    // lower BTU bound for a nominal tonnage (12000 BTU per ton minus a margin)
    private float tonnageToMinBtu(float tonnage) {
        if (tonnage < 5f) {
            return 12000f * tonnage - 6500f;
        } else if (tonnage >= 5f && tonnage <= 12f) {
            return 12000f * tonnage - 9000f;
        } else {
            return 12000f * tonnage - 15000f;
        }
    }

    /**
     * Reads equipment type, tonnage, SEER and brand without checks, so the saved map must contain
     * those keys. The AFUE, heating and mix-match values are optional because only odd positions
     * save them. The brand position is applied to whichever adapter the brand spinner holds at
     * that moment, which is the static list if brands have not arrived yet.
     */
    private void restoreSearchForm() {
        final HashMap<String, String> map = savedSearchStore.getLastAhriSearch(getActivity());

        equipmentTypeSpinner.setSelection(Integer.valueOf(map.get("equipment_type")));
        tonnageSpinner.setSelection(Integer.valueOf(map.get("tonnage")));
        seerText.setText(map.get("seer"));
        brandSpinner.setSelection(Integer.valueOf(map.get("brand")));

        if (map.containsKey("afue")) {
            afueSpinner.setSelection(Integer.parseInt(map.get("afue")));
        }

        if (map.containsKey("output_heating_capacity")) {
            heatingCapacitySpinner.setSelection(Integer.parseInt(map.get("output_heating_capacity")));
        }

        if (map.containsKey("mixMatchCoils")) {
            mixMatchCheckBox.setChecked(Boolean.parseBoolean(map.get("mixMatchCoils")));
        }
    }

    /**
     * Shown for an AHRI result with no outdoor units, when no stock retry is offered, and for
     * every AHRI error.
     */
    private void showSearchError(@NonNull final Activity activity) {

        MaterialDialogs.showContentDescriptionDialog(activity, StringRes.ahri_search_dialog_title, StringRes.no_results_message, android.R.string.ok);
    }

    /**
     * Used for product search and brand load errors; the text is whatever message the Throwable
     * carries, which may be null.
     */
    private void showErrorMessage(String errorMsg) {
        errorText.setText(errorMsg);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The confirm action runs createStockCallback, which retries the search without the stock-only
     * restriction.
     */
    private void showStockDialog(@NonNull Activity activity) {
        MaterialDialogs.showAhriSearchDialog(activity, StringRes.ahri_search_dialog_title, AppUtils.buildDescriptionText(activity), StringRes.stock_dialog_confirm, StringRes.stock_dialog_cancel, createStockCallback(activity));
    }

    /**
     * Runs on each onResume. The product and brand subjects are subscribed as they are. The AHRI
     * subjects are replaced with new BehaviorSubjects first, so a result held from an earlier
     * resume is not replayed into resultsAction. AHRI callbacks are delivered on the main thread.
     */
    private void subscribeAll() {
        searchSubscription = searchManager.productResults.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                loader.dismiss();
                // The filters are copied from the form before the results screen opens, so they
                // match the search that produced the results.
                collectSearchParams();
                openSearchResults(o);
            }
        });
        searchErrorSubscription = searchManager.productResultsError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Errors are delivered as Object and cast, so anything other than a Throwable
                // throws ClassCastException here.
                Throwable e = (Throwable) o;
                showErrorMessage(e.getMessage());
                loader.dismiss();
            }
        });
        brandsSubscription = dataManager.brandsSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                loader.dismiss();
                onBrandsLoaded(o);
            }
        });
        brandsErrorSubscription = dataManager.brandsErrorSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                Throwable e = (Throwable) o;
                showErrorMessage(e.getMessage());
                loader.dismiss();
            }
        });
        searchManager.ahriResults = BehaviorSubject.create();
        searchManager.ahriError = BehaviorSubject.create();
        resultsSubscription = searchManager.ahriResults.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(resultsAction);
        refreshSubscription = searchManager.ahriError.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(refreshAction);
    }

    /**
     * Casts the response to BrandsResult and puts a blank brand at index 0 of the returned list,
     * changing that list in place. Position 0 then means no brand. An empty list leaves the static
     * adapter in place.
     */
    public void onBrandsLoaded(Object response) {
        BrandsResult result = (BrandsResult) response;
        List<Brand> brands = result.brands;

        if (brands.size() > 0) {
            Brand defaultBrand = new Brand();
            defaultBrand.displayName = "";
            brands.add(0, defaultBrand);

            BrandSpinnerAdapter brandSpinnerAdapter = new BrandSpinnerAdapter(getActivity(), brands);
            brandSpinner.setAdapter(brandSpinnerAdapter);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
        tracker = (StringEventListener) getActivity();
        resultsSubject = BehaviorSubject2.create();
        readySubject = BehaviorSubject2.createWithoutReplay();
        searchManager = ServiceLocator.get(SearchController.class);
        dataManager = ServiceLocator.get(BrandsController.class);
        loader = ServiceLocator.get(EntitlementPopUp.class);
        savedSearchStore = ServiceLocator.get(AppPreferences.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the subscriptions here pairs with subscribeAll in onResume, so each resume
        // starts with fresh subscriptions.
        unsubscribeAll();
        tracker.onFirst("ahriSearchSystemNeeds");
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeAll();
        tracker.onSecond("ahriSearchSystemNeeds");
        Analytics.trackScreen("AHRI Needs Search");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after onCreateView has bound every view, so a listener on readySubject can rely on
        // the form existing.
        readySubject.onNext(null);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after Android restores widget state, so the saved preferences are applied last and
        // override the restored widget values.
        restoreSearchForm();
    }
}
