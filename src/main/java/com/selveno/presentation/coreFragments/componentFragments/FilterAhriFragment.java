/*
 * Drives an Android screen that narrows a stored list of AHRI search results with multi-select
 * groups of values: ratings, fuel, capacity, category, group and series numbers, availability, and
 * the brand, series, model and other traits of the first indoor, furnace and outdoor unit of each
 * row. onCreate loads every result and any filter map passed in the arguments. onResume and every
 * selection change run applyFilters, which rebuilds filteredResults, and then refreshOptionCounts,
 * which recounts values among the kept rows and ends in rebuildFilterSpinners. That method
 * recomputes the full option lists and totals with buildFilterOptions and draws one spinner per
 * group that has more than one value. State is shared through two filter maps keyed by localized
 * group title and two parallel families of per-option count maps, one over all rows and one over
 * filtered rows.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.adapters.MultiSelectionSpinner;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.util.FontLoader;
import app.util.AppPreferences;

import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

import app.status.ProductStatusHelper;
import koin.locator.ServiceLocator;
import analytics.Analytics;

/**
 * Filter choices live only in fields. Nothing here writes them to the saved-instance Bundle, so a
 * re-created fragment starts again from its filtersSelected argument.
 */
public class FilterAhriFragment extends BaseFragment {

    /**
     * Every row loaded in onCreate. Each of the three buildFilterOptions calls passes this set,
     * never the filtered rows, so spinners keep offering values that the current selection has
     * excluded.
     */
    private AhriSearchResults allResults = new AhriSearchResults();
    /**
     * Rows that pass the current selection. applyFilters clears and refills its data list in
     * place. Its size compared with allResults decides whether option labels show matched-of-total
     * or only totals, and whether the summary adds a matching count.
     */
    public AhriSearchResults filteredResults = new AhriSearchResults();

    /**
     * Loaded once in onCreate and applied to the title of every spinner row.
     */
    private Typeface typeface;
    /**
     * Saved in onCreateView and reused by addFilterSpinner, so spinner rows can only be built
     * after the view exists.
     */
    private LayoutInflater inflater;
    private View rootView;
    /**
     * Holds one inflated spinner row per group; rebuildFilterSpinners empties it and refills it on
     * every redraw.
     */
    private LinearLayout filterContainer;
    private TextView summaryView;
    private TextView resetButton;
    /**
     * Made visible only when a rebuild adds no spinner row at all.
     */
    private LinearLayout emptyView;

    /**
     * The value lists that applyFilters actually tests, keyed by localized group title. When
     * filters arrive in the arguments, it is the very same map object as appliedFilters. Otherwise
     * it lists every known value of every group, which lets every row pass. A group with no key
     * here does not restrict rows.
     */
    private TreeMap<String, ArrayList<String>> selectedFilters;
    /**
     * Only the groups the user has narrowed, keyed by title. rebuildFilterSpinners reads its lists
     * to preselect spinner values, so an empty map draws every spinner with nothing checked. The
     * selection listener writes this map and selectedFilters in step.
     */
    public TreeMap<String, ArrayList<String>> appliedFilters;

    /**
     * Per-option counts among filteredResults, one map per group, refreshed by
     * refreshOptionCounts. Keys are never removed: an option once seen stays with value 0 after it
     * drops out, while an option never seen gives null. formatCount prints both cases as 0.
     */
    private Map<String, Integer> filteredPrimaryRatingCounts = new HashMap<>();
    private Map<String, Integer> filteredAnnualFuelCounts = new HashMap<>();
    private Map<String, Integer> filteredCapacityCounts = new HashMap<>();
    private Map<String, Integer> filteredCategoryCounts = new HashMap<>();
    private Map<String, Integer> filteredSecondaryRatingCounts = new HashMap<>();
    private Map<String, Integer> filteredIndoorStyleCounts = new HashMap<>();
    private Map<String, Integer> filteredFurnaceBrandCounts = new HashMap<>();
    private Map<String, Integer> filteredGroupCounts = new HashMap<>();
    private Map<String, Integer> filteredSeriesNumberCounts = new HashMap<>();
    private Map<String, Integer> filteredTypeCounts = new HashMap<>();
    private Map<String, Integer> filteredIndoorBrandCounts = new HashMap<>();
    private Map<String, Integer> filteredIndoorSeriesCounts = new HashMap<>();
    private Map<String, Integer> filteredIndoorModelCounts = new HashMap<>();
    private Map<String, Integer> filteredIndoorSizeCounts = new HashMap<>();
    private Map<String, Integer> filteredFurnaceSeriesCounts = new HashMap<>();
    private Map<String, Integer> filteredFurnaceModelCounts = new HashMap<>();
    private Map<String, Integer> filteredFurnaceStagesCounts = new HashMap<>();
    private Map<String, Integer> filteredFurnaceFuelTypeCounts = new HashMap<>();
    private Map<String, Integer> filteredIndoorTypeCounts = new HashMap<>();
    private Map<String, Integer> filteredOutdoorBrandCounts = new HashMap<>();
    private Map<String, Integer> filteredOutdoorSeriesCounts = new HashMap<>();
    private Map<String, Integer> filteredOutdoorModelCounts = new HashMap<>();

    /**
     * Per-option counts over allResults, one map per group, cleared and refilled by every
     * buildFilterOptions call. formatOptionLabel uses them as the total half of each label. They
     * are keyed by the same string forms as the option lists, so a label lookup finds its count.
     */
    private Map<String, Integer> primaryRatingOptionCounts = new HashMap<>();
    private Map<String, Integer> annualFuelOptionCounts = new HashMap<>();
    private Map<String, Integer> capacityOptionCounts = new HashMap<>();
    private Map<String, Integer> categoryOptionCounts = new HashMap<>();
    private Map<String, Integer> secondaryRatingOptionCounts = new HashMap<>();
    private Map<String, Integer> indoorStyleOptionCounts = new HashMap<>();
    private Map<String, Integer> furnaceBrandOptionCounts = new HashMap<>();
    private Map<String, Integer> groupOptionCounts = new HashMap<>();
    private Map<String, Integer> seriesNumberOptionCounts = new HashMap<>();
    private Map<String, Integer> typeOptionCounts = new HashMap<>();
    private Map<String, Integer> indoorBrandOptionCounts = new HashMap<>();
    private Map<String, Integer> indoorSeriesOptionCounts = new HashMap<>();
    private Map<String, Integer> indoorModelOptionCounts = new HashMap<>();
    private Map<String, Integer> indoorSizeOptionCounts = new HashMap<>();
    private Map<String, Integer> furnaceSeriesOptionCounts = new HashMap<>();
    private Map<String, Integer> furnaceModelOptionCounts = new HashMap<>();
    private Map<String, Integer> furnaceStagesOptionCounts = new HashMap<>();
    private Map<String, Integer> outdoorBrandOptionCounts = new HashMap<>();
    private Map<String, Integer> outdoorSeriesOptionCounts = new HashMap<>();
    private Map<String, Integer> outdoorModelOptionCounts = new HashMap<>();

    /**
     * These two total maps serve the furnace fuel type and indoor unit type groups. They count
     * only non-empty strings, and indoor types are keyed after normalizeIndoorType.
     */
    private Map<String, Integer> furnaceFuelTypeOptionCounts = new HashMap<>();
    private Map<String, Integer> indoorTypeOptionCounts = new HashMap<>();

    /**
     * Class.toString yields the word class followed by the full class name. The value is handed to
     * ProductStatusHelper.statusText with every availability lookup.
     */
    public static final String TAG = FilterAhriFragment.class.toString();

    @Override
    protected int getLayoutId() {
        // Returned to BaseFragment and also used by onCreateView as the layout to inflate.
        return ViewIds.fragment_filter_ahri;
    }

    /**
     * Runs before the view exists. It loads data and settles both filter maps but draws nothing;
     * drawing waits for onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        typeface = FontLoader.loadTypeface(getFragmentContext());
        // The full result set comes from stored preferences, not from the arguments; only the
        // filter selection is passed in.
        allResults = ServiceLocator.get(AppPreferences.class).loadAhriSearchResults(getFragmentContext());

        //filtered by pre-existing selections
        Object outgoing = getArguments().get("filtersSelected");
        // Only a HashMap argument is taken, and any other value is ignored. The cast is unchecked,
        // so entries are assumed to map title strings to ArrayList<String> lists; a wrong entry
        // type would only fail later, when read. Copying into a TreeMap orders the groups by
        // title.
        if(outgoing!=null) {
            if(outgoing instanceof HashMap<?,?>) {
                appliedFilters = new TreeMap<String, ArrayList<String>>((HashMap<String,ArrayList<String>>)outgoing);
            }
        }

        // With incoming filters, both names point at one shared map, so a change through either is
        // seen by both. Without them, selectedFilters lists every value of every group and
        // appliedFilters starts empty. Example: if the rows carry capacities A and B, the capacity
        // title maps to [A, B], so no row fails the capacity test and all rows are kept.
        if (appliedFilters != null && appliedFilters.size() != 0) {

            selectedFilters = appliedFilters;
        }
        else {
            selectedFilters = buildFilterOptions(allResults);
            appliedFilters = new TreeMap<String, ArrayList<String>>();
        }
    }

    /**
     * Only wires views and the reset listener. The spinner rows are added later by
     * rebuildFilterSpinners, which relies on the inflater saved here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);

        filterContainer = (LinearLayout)rootView.findViewById(IdRes.filter_container);

        summaryView = (TextView) rootView.findViewById(IdRes.results_summary);
        // filteredResults has not yet been rebuilt for this view, so this first text may show only
        // the total. rebuildFilterSpinners sets the summary again once onResume has filtered.
        summaryView.setText(buildResultsSummary());
        resetButton = (TextView)rootView.findViewById(IdRes.reset_filters);
        // The reset listener restores the unfiltered state and redraws, through the same
        // filter-then-count sequence as a selection change.
        resetButton.setOnClickListener(resetClickListener);
        // A LinearLayout placeholder whose visibility rebuildFilterSpinners switches after each
        // rebuild.
        emptyView = (LinearLayout)rootView.findViewById(IdRes.empty_filters);
        return rootView;
    }

    /**
     * Each resume redraws the whole screen from the current maps, so a returning user sees counts
     * and spinners that match the stored selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Order matters. applyFilters must rebuild filteredResults before refreshOptionCounts
        // counts it, and refreshOptionCounts ends by rebuilding the spinners and the summary.
        applyFilters();
        refreshOptionCounts(); // refresh for change in selection
        // Analytics
        Analytics.trackScreen("AHRI Filter");
    }

    /**
     * Scans every row once, gathering the distinct string form of each group's value and counting
     * how many rows carry it. It returns a map from localized group title to that group's value
     * list. Unit-model groups look only at the first element of each unit list. A group with no
     * values gets no key. As a side effect it clears and refills all total-count maps, so it must
     * run before formatOptionLabel reads them.
     */
    private TreeMap<String, ArrayList<String>> buildFilterOptions(AhriSearchResults allResults) {
        TreeMap<String, ArrayList<String>> filters = new TreeMap<String, ArrayList<String>>();

        // A LinkedHashSet drops duplicate values while keeping first-seen order. That order
        // becomes the display order for groups that are not sorted numerically.
        LinkedHashSet<String> primaryRatingOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> annualFuelOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> capacityOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> categoryOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> secondaryRatingOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> indoorStyleOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> furnaceBrandOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> groupOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> seriesNumberOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> typeOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> indoorBrandOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> indoorSeriesOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> indoorModelOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> indoorSizeOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> furnaceSeriesOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> furnaceModelOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> furnaceStagesOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> outdoorBrandOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> outdoorSeriesOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> outdoorModelOptions = new LinkedHashSet<String>();

        LinkedHashSet<String> furnaceFuelTypeOptions = new LinkedHashSet<String>();
        LinkedHashSet<String> indoorTypeOptions = new LinkedHashSet<String>();

        // The totals are cleared first so that repeated calls, one per rebuild, recount from zero
        // instead of adding on top of earlier passes.
        primaryRatingOptionCounts.clear();
        annualFuelOptionCounts.clear();
        capacityOptionCounts.clear();
        categoryOptionCounts.clear();
        secondaryRatingOptionCounts.clear();
        indoorStyleOptionCounts.clear();
        furnaceBrandOptionCounts.clear();
        groupOptionCounts.clear();
        seriesNumberOptionCounts.clear();
        typeOptionCounts.clear();
        indoorBrandOptionCounts.clear();
        indoorSeriesOptionCounts.clear();
        indoorModelOptionCounts.clear();
        indoorSizeOptionCounts.clear();
        furnaceSeriesOptionCounts.clear();
        furnaceModelOptionCounts.clear();
        furnaceStagesOptionCounts.clear();
        furnaceFuelTypeOptionCounts.clear();
        indoorTypeOptionCounts.clear();
        outdoorBrandOptionCounts.clear();
        outdoorSeriesOptionCounts.clear();
        outdoorModelOptionCounts.clear();

        for (AhriResultsData data : allResults.data) {
            // A fuel type counts only when the first furnace model has a non-empty value. An empty
            // string yields no option, matching the tests in applyFilters and refreshOptionCounts.
            if(data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).fuelType!=null&&!data.furnaceUnitModels.get(0).fuelType.isEmpty()) {
                Integer count;
                String option = String.valueOf(data.furnaceUnitModels.get(0).fuelType);
                furnaceFuelTypeOptions.add(option);

                // A count starts at 1 the first time a value is seen and grows by one for each
                // later row. Three rows with the same fuel type give a total of 3 under that
                // value.
                count=(furnaceFuelTypeOptionCounts.containsKey(option)) ? furnaceFuelTypeOptionCounts.get(option) +1 : 1;
                furnaceFuelTypeOptionCounts.put(option, count);
            }
            if(data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).unitType!=null&&!data.indoorUnitModels.get(0).unitType.isEmpty()) {
                Integer count;
                // Raw unit types pass through normalizeIndoorType, so two raw spellings can merge
                // into one option and their counts add up.
                String option = normalizeIndoorType(String.valueOf(data.indoorUnitModels.get(0).unitType));
                indoorTypeOptions.add(option);

                count=(indoorTypeOptionCounts.containsKey(option)) ? indoorTypeOptionCounts.get(option) +1 : 1;
                indoorTypeOptionCounts.put(option, count);
            }
            // String.valueOf turns a field into the text used as the option, the total-count key
            // and the filter value alike. The same conversion in applyFilters and
            // refreshOptionCounts keeps all comparisons aligned.
            if (data.primaryRating!=null) {
                String option = String.valueOf(data.primaryRating);
                primaryRatingOptions.add(option);

                Integer count=(primaryRatingOptionCounts.containsKey(option)) ? primaryRatingOptionCounts.get(option) +1 : 1;
                primaryRatingOptionCounts.put(option, count);
            }
            if (data.annualFuel!=null) {
                String option = String.valueOf(data.annualFuel);
                annualFuelOptions.add(option);

                Integer count = (annualFuelOptionCounts.containsKey(option)) ? annualFuelOptionCounts.get(option) + 1 : 1;
                annualFuelOptionCounts.put(option, count);
            }
            if (data.ratedCapacity!=null) {
                String option = String.valueOf(data.ratedCapacity);
                capacityOptions.add(option);

                Integer count = (capacityOptionCounts.containsKey(option)) ? capacityOptionCounts.get(option) + 1 : 1;
                capacityOptionCounts.put(option, count);
            }
            // Category is used as it is, with no conversion, both as option and as count key.
            if(data.category!=null) {
                categoryOptions.add(data.category);
                Integer count = (categoryOptionCounts.containsKey(data.category)) ? categoryOptionCounts.get(data.category) + 1 : 1;
                categoryOptionCounts.put(data.category, count);
            }
            if(data.secondaryRating!=null) {
                String option = String.valueOf(data.secondaryRating);
                secondaryRatingOptions.add(option);
                Integer count=(secondaryRatingOptionCounts.containsKey(option)) ? secondaryRatingOptionCounts.get(option) +1 : 1;
                secondaryRatingOptionCounts.put(option, count);
            }
            if(data.groupNumber!=null) {
                String option = String.valueOf(data.groupNumber);
                groupOptions.add(option);
                Integer count=(groupOptionCounts.containsKey(option)) ? groupOptionCounts.get(option) +1 : 1;
                groupOptionCounts.put(option, count);
            }
            if(data.seriesNumber!=null) {
                String option = String.valueOf(data.seriesNumber);
                seriesNumberOptions.add(option);
                Integer count=(seriesNumberOptionCounts.containsKey(option)) ? seriesNumberOptionCounts.get(option) +1 : 1;
                seriesNumberOptionCounts.put(option, count);
            }
            // The availability group is gated on modelStatus, but its value is the localized text
            // ProductStatusHelper returns for getAvailability. Rows whose availability maps to the
            // same text share one option and one count.
            if(data.modelStatus!=null) {
                String option = ProductStatusHelper.statusText(getFragmentContext(), data.getAvailability(), TAG);
                typeOptions.add(option);
                Integer count=(typeOptionCounts.containsKey(option)) ? typeOptionCounts.get(option) +1 : 1;
                typeOptionCounts.put(option, count);
            }
            // Each indoor, furnace and outdoor group reads only element 0 of its unit list. Later
            // units in a row never become options or counts.
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).brand!=null) {
                Integer count;
                String option = String.valueOf(data.indoorUnitModels.get(0).brand);
                indoorBrandOptions.add(option);
                count = (indoorBrandOptionCounts.containsKey(option))?indoorBrandOptionCounts.get(option)+1:1;
                indoorBrandOptionCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).series!=null) {
                Integer count;
                String option = String.valueOf(data.indoorUnitModels.get(0).series);
                indoorSeriesOptions.add(option);
                count = (indoorSeriesOptionCounts.containsKey(option))?indoorSeriesOptionCounts.get(option)+1:1;
                indoorSeriesOptionCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).modelNumber!=null) {
                Integer count;
                String option = String.valueOf(data.indoorUnitModels.get(0).modelNumber);
                indoorModelOptions.add(option);
                count = (indoorModelOptionCounts.containsKey(option))?indoorModelOptionCounts.get(option)+1:1;
                indoorModelOptionCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).style!=null) {
                Integer count;
                String option = data.indoorUnitModels.get(0).style;
                indoorStyleOptions.add(option);
                count = (indoorStyleOptionCounts.containsKey(option))?indoorStyleOptionCounts.get(option)+1:1;
                indoorStyleOptionCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).size!=null) {
                Integer count;
                String option = data.indoorUnitModels.get(0).size;
                indoorSizeOptions.add(option);
                count = (indoorSizeOptionCounts.containsKey(option))?indoorSizeOptionCounts.get(option)+1:1;
                indoorSizeOptionCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).brand!=null) {
                Integer count;
                String option = data.furnaceUnitModels.get(0).brand;
                furnaceBrandOptions.add(option);
                count = (furnaceBrandOptionCounts.containsKey(option))?furnaceBrandOptionCounts.get(option)+1:1;
                furnaceBrandOptionCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).series!=null) {
                Integer count;
                String option = String.valueOf(data.furnaceUnitModels.get(0).series);
                furnaceSeriesOptions.add(option);
                count = (furnaceSeriesOptionCounts.containsKey(option))?furnaceSeriesOptionCounts.get(option)+1:1;
                furnaceSeriesOptionCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).modelNumber!=null) {
                Integer count;
                String option = String.valueOf(data.furnaceUnitModels.get(0).modelNumber);
                furnaceModelOptions.add(option);
                count = (furnaceModelOptionCounts.containsKey(option))?furnaceModelOptionCounts.get(option)+1:1;
                furnaceModelOptionCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).stages!=null) {
                Integer count;
                String option = String.valueOf(data.furnaceUnitModels.get(0).stages);
                furnaceStagesOptions.add(option);
                count = (furnaceStagesOptionCounts.containsKey(option))?furnaceStagesOptionCounts.get(option)+1:1;
                furnaceStagesOptionCounts.put(option, count);
            }
            // The outdoor groups follow the same pattern; a row whose outdoor list is null or
            // empty adds to none of them.
            if (data.outdoorUnitModels!=null&&data.outdoorUnitModels.size()>0&&data.outdoorUnitModels.get(0).brand!=null) {
                Integer count;
                String option = String.valueOf(data.outdoorUnitModels.get(0).brand);
                outdoorBrandOptions.add(option);
                count = (outdoorBrandOptionCounts.containsKey(option))?outdoorBrandOptionCounts.get(option)+1:1;
                outdoorBrandOptionCounts.put(option, count);
            }
            if (data.outdoorUnitModels!=null&&data.outdoorUnitModels.size()>0&&data.outdoorUnitModels.get(0).series!=null) {
                Integer count;
                String option = String.valueOf(data.outdoorUnitModels.get(0).series);
                outdoorSeriesOptions.add(option);
                count = (outdoorSeriesOptionCounts.containsKey(option))?outdoorSeriesOptionCounts.get(option)+1:1;
                outdoorSeriesOptionCounts.put(option, count);
            }
            if (data.outdoorUnitModels!=null&&data.outdoorUnitModels.size()>0&&data.outdoorUnitModels.get(0).modelNumber!=null) {
                Integer count;
                String option = String.valueOf(data.outdoorUnitModels.get(0).modelNumber);
                outdoorModelOptions.add(option);
                count = (outdoorModelOptionCounts.containsKey(option))?outdoorModelOptionCounts.get(option)+1:1;
                outdoorModelOptionCounts.put(option, count);
            }
        }

        // Only groups with at least one value get a key. Primary rating, annual fuel, capacity and
        // secondary rating go through sortedNumericValues. The TreeMap orders groups by title
        // text, which is also the order in which the spinners appear.
        if (primaryRatingOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_primary_rating), sortedNumericValues(primaryRatingOptions));
        }
        if (annualFuelOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_annual_fuel), sortedNumericValues(annualFuelOptions));
        }
        if (capacityOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_capacity), sortedNumericValues(capacityOptions));
        }
        // Category and every group below are copied in first-seen order, without sorting.
        if (categoryOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_category), new ArrayList<String>(categoryOptions));
        }
        if (secondaryRatingOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_secondary_rating), sortedNumericValues(secondaryRatingOptions));
        }
        if(groupOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_group),new ArrayList<String>(groupOptions));
        }
        if(seriesNumberOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_series_number), new ArrayList<String>(seriesNumberOptions));
        }
        if(typeOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_availability),new ArrayList<String>(typeOptions));
        }
        if(indoorStyleOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_indoor_style),new ArrayList<String>(indoorStyleOptions));
        }
        if(furnaceBrandOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_furnace_brand),new ArrayList<String>(furnaceBrandOptions));
        }
        if(indoorBrandOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_indoor_brand),new ArrayList<String>(indoorBrandOptions));
        }
        if(indoorSeriesOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_indoor_series),new ArrayList<String>(indoorSeriesOptions));
        }
        if(indoorModelOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_indoor_model),new ArrayList<String>(indoorModelOptions));
        }
        if(indoorSizeOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_indoor_size),new ArrayList<String>(indoorSizeOptions));
        }
        if(furnaceSeriesOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_furnace_series),new ArrayList<String>(furnaceSeriesOptions));
        }
        if(furnaceStagesOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_furnace_stages),new ArrayList<String>(furnaceStagesOptions));
        }
        if(furnaceModelOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_furnace_model),new ArrayList<String>(furnaceModelOptions));
        }
        if(furnaceFuelTypeOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_furnace_fuel_type),new ArrayList<String>(furnaceFuelTypeOptions));
        }
        if(indoorTypeOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_indoor_type),new ArrayList<String>(indoorTypeOptions));
        }
        if(outdoorBrandOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_outdoor_brand),new ArrayList<String>(outdoorBrandOptions));
        }
        if(outdoorSeriesOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_outdoor_series),new ArrayList<String>(outdoorSeriesOptions));
        }
        if(outdoorModelOptions.size()>0) {
            filters.put(getResources().getString(StringRes.filter_outdoor_model),new ArrayList<String>(outdoorModelOptions));
        }
        return filters;
    }

    /**
     * Builds the matched count, the separator resource and the total, with spaces between. A null
     * matched count, for an option no filtered row has ever carried, prints as 0. Example: 2
     * matching rows of 12 give 2, the separator, then 12.
     */
    private String formatCount(Integer count, Integer allDataCount){
        return (count!=null)?(count+" "+getString(StringRes.count_separator)+" "+allDataCount):("0 "+getString(StringRes.count_separator)+" "+allDataCount);
    }

    /**
     * Picks a group's count maps by comparing the title against each localized title in turn, so
     * each group needs a distinct title to reach its own maps. When filtering has removed rows,
     * the label shows the matched count over the total. When every row passes, it shows the total
     * alone.
     */
    private String formatOptionLabel(String filterOption, String optionValue) {
        // Example: with 40 rows loaded and 15 passing, an option held by 6 rows overall and 2 kept
        // rows is labelled 2, the separator, then 6. With all 40 passing, the same option shows
        // just 6.
        if (filteredResults.data.size()<allResults.data.size()) {
            if (filterOption.equals(getResources().getString(StringRes.filter_primary_rating)))
                return formatCount(filteredPrimaryRatingCounts.get(optionValue),primaryRatingOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_annual_fuel)))
                return formatCount(filteredAnnualFuelCounts.get(optionValue),annualFuelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_capacity)))
                return formatCount(filteredCapacityCounts.get(optionValue),capacityOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_category)))
                return formatCount(filteredCategoryCounts.get(optionValue),categoryOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_secondary_rating)))
                return formatCount(filteredSecondaryRatingCounts.get(optionValue),secondaryRatingOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_style)))
                return formatCount(filteredIndoorStyleCounts.get(optionValue),indoorStyleOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_brand)))
                return formatCount(filteredFurnaceBrandCounts.get(optionValue),furnaceBrandOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_series)))
                return formatCount(filteredFurnaceSeriesCounts.get(optionValue),furnaceSeriesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_stages)))
                return formatCount(filteredFurnaceStagesCounts.get(optionValue),furnaceStagesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_model)))
                return formatCount(filteredFurnaceModelCounts.get(optionValue),furnaceModelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_group)))
                return formatCount(filteredGroupCounts.get(optionValue),groupOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_series_number)))
                return formatCount(filteredSeriesNumberCounts.get(optionValue),seriesNumberOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_availability)))
                return formatCount(filteredTypeCounts.get(optionValue),typeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_brand)))
                return formatCount(filteredIndoorBrandCounts.get(optionValue),indoorBrandOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_series)))
                return formatCount(filteredIndoorSeriesCounts.get(optionValue),indoorSeriesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_model)))
                return formatCount(filteredIndoorModelCounts.get(optionValue),indoorModelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_size)))
                return formatCount(filteredIndoorSizeCounts.get(optionValue),indoorSizeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_fuel_type)))
                return formatCount(filteredFurnaceFuelTypeCounts.get(optionValue),furnaceFuelTypeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_type)))
                return formatCount(filteredIndoorTypeCounts.get(optionValue),indoorTypeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_outdoor_brand)))
                return formatCount(filteredOutdoorBrandCounts.get(optionValue),outdoorBrandOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_outdoor_series)))
                return formatCount(filteredOutdoorSeriesCounts.get(optionValue),outdoorSeriesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_outdoor_model)))
                return formatCount(filteredOutdoorModelCounts.get(optionValue),outdoorModelOptionCounts.get(optionValue));
        } else {
            // Every row passes here, so the filtered counts would equal the totals and only the
            // total is shown.
            if (filterOption.equals(getResources().getString(StringRes.filter_primary_rating)))
                return String.valueOf(primaryRatingOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_annual_fuel)))
                return String.valueOf(annualFuelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_capacity)))
                return String.valueOf(capacityOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_category)))
                return String.valueOf(categoryOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_secondary_rating)))
                return String.valueOf(secondaryRatingOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_style)))
                return String.valueOf(indoorStyleOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_brand)))
                return String.valueOf(furnaceBrandOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_group)))
                return String.valueOf(groupOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_series_number)))
                return String.valueOf(seriesNumberOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_availability)))
                return String.valueOf(typeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_brand)))
                return String.valueOf(indoorBrandOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_model)))
                return String.valueOf(indoorModelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_series)))
                return String.valueOf(indoorSeriesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_size)))
                return String.valueOf(indoorSizeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_series)))
                return String.valueOf(furnaceSeriesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_stages)))
                return String.valueOf(furnaceStagesOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_model)))
                return String.valueOf(furnaceModelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_furnace_fuel_type)))
                return String.valueOf(furnaceFuelTypeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_indoor_type)))
                return String.valueOf(indoorTypeOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_outdoor_brand)))
                return String.valueOf(outdoorBrandOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_outdoor_model)))
                return String.valueOf(outdoorModelOptionCounts.get(optionValue));
            if (filterOption.equals(getResources().getString(StringRes.filter_outdoor_series)))
                return String.valueOf(outdoorSeriesOptionCounts.get(optionValue));
        }

        // Reached only when the title matches none of the branches above.
        return "0";
    }

    /**
     * Inflates one title-plus-spinner row, fills the spinner with value/label pairs, attaches the
     * listener, preselects the given values and appends the row to the container. Each pair holds
     * the raw option value first and the label from formatOptionLabel second. The labels therefore
     * depend on the count maps being current at call time.
     */
    private View addFilterSpinner(LinearLayout spinnerContainer, String key, MultiSelectionSpinner.SelectionListener listener, String[] optionsSource, String[] selectedSource) {
        // attachToRoot is false, so the container supplies only layout parameters; the row is
        // added once, explicitly, by addView below.
        View view = inflater.inflate(ViewIds.item_filter_spinner, spinnerContainer, false);

        TextView keyView = (TextView)view.findViewById(IdRes.filter_title);
        keyView.setText(key);
        keyView.setTypeface(typeface);

        MultiSelectionSpinner selectionSpinner = (MultiSelectionSpinner)view.findViewById(IdRes.filter_spinner);

        // Java cannot create an array of a generic type, so a raw Pair array is created and cast;
        // the loop fills every slot.
        Pair<String, String>[] displayOptions = (Pair<String, String>[])new Pair[optionsSource.length];
        for(int i=0;i<optionsSource.length;++i) {
            // The spinner keeps the raw value for selection and shows the count label beside it.
            displayOptions[i] = new Pair<String, String>(optionsSource[i], formatOptionLabel(key,optionsSource[i]));
        }

        selectionSpinner.setItems(displayOptions);
        selectionSpinner.setTitle(key);
        selectionSpinner.setListener(listener);
        selectionSpinner.setSelection(selectedSource);

        spinnerContainer.addView(view);

        return view;
    }

    /**
     * Receives a group's new value list from a spinner. An empty list removes the group from both
     * maps, so the group stops restricting rows; stored as an empty list, it would drop every row
     * with a non-null value. A non-empty list is stored in both maps. When the two names share one
     * map, the second put just replaces the same entry.
     */
    private MultiSelectionSpinner.SelectionListener selectionListener = new MultiSelectionSpinner.SelectionListener() {

        @Override
        public void onStringsChanged(String filterName, ArrayList<String> filterValues) {
            if (filterValues.size()==0) {
                selectedFilters.remove(filterName);
                appliedFilters.remove(filterName);
            } else {
                selectedFilters.put(filterName, filterValues);
                appliedFilters.put(filterName, filterValues);
            }
            // The same filter, count and redraw sequence as onResume, so the spinners and summary
            // reflect the change at once.
            applyFilters();
            refreshOptionCounts();
        }

        @Override
        public void onIndicesChanged(String filterName, ArrayList<Integer> filterValues) {

        }
    };

    /**
     * Clears and recreates every spinner row. Options always come from all rows, while
     * preselection comes from appliedFilters. Recomputing the option lists also refills the
     * total-count maps that the labels read.
     */
    private void rebuildFilterSpinners() {

        filterContainer.removeAllViews();

        // update result summary
        summaryView.setText(buildResultsSummary());

        // Called for its return value and for its side effect of refreshing the totals used by
        // addFilterSpinner below.
        TreeMap<String, ArrayList<String>> filterOptions = buildFilterOptions(allResults);

        for (String optionKey : filterOptions.keySet()) {
            List<String> optionValues = filterOptions.get(optionKey);
            // A group with no key in appliedFilters preselects nothing, even when selectedFilters
            // lists all of its values.
            String[] selectedValues = (appliedFilters.get(optionKey)!=null)?appliedFilters.get(optionKey).toArray(new String[0]):new String[]{};
            // A group with a single value gets no spinner, so it cannot be changed here. Any
            // selection already stored for it stays in both maps and still applies.
            if(optionValues.size()>1) addFilterSpinner(filterContainer, optionKey, selectionListener, optionValues.toArray(new String[0]), selectedValues);
        }
        // The empty view appears only when no group had two or more values.
        emptyView.setVisibility((filterContainer.getChildCount()==0)?View.VISIBLE:View.GONE);
    }


    /**
     * Builds the AHRI search result summary: the total count and, when a filter narrows it, the matching count.
     */
    private String buildResultsSummary(){
        StringBuilder sb = new StringBuilder();
        sb.append(allResults.data.size()).append(" ").append(getString(StringRes.results_label));
        // The matching count is added only when some rows match and not all do. With 50 rows and
        // 12 matching, the text is 50, the results label, a comma, 12 and the matching label. With
        // 0 or 50 matching, it is just 50 and the results label.
        if(filteredResults.data.size()!=0 && filteredResults.data.size()!=allResults.data.size()){
            sb.append(", ").append(filteredResults.data.size()).append(" ").append(getString(StringRes.matching_label));
        }
        return sb.toString();
    }

    /**
     * Orders strings by their parsed double values, so 9.5 sorts before 10, where plain string
     * order would put 10 first. If either string fails to parse, the stack trace is printed and
     * the pair counts as equal.
     */
    class NumericStringComparator implements Comparator<String> {
        @Override
        public int compare(String s1, String s2) {
            try {
                double d1 = Double.parseDouble(s1);
                double d2 = Double.parseDouble(s2);
                // Boxing to Double gives Double.compareTo ordering, which places NaN above every
                // other value and -0.0 below 0.0.
                return ((Double)d1).compareTo(d2);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Copies the set into a new list and sorts it. Collections.sort is stable, so values that
     * compare equal keep their first-seen order.
     */
    private ArrayList<String> sortedNumericValues(HashSet<String> valueSet) {
        ArrayList<String> result = new ArrayList<String>(valueSet);
        Collections.sort(result, new NumericStringComparator());
        return result;
    }


    /**
     * Maps two raw unit types to display names: Indoor Coi becomes Indoor Coil, and Indoor AHU
     * becomes Air Handler. Any other value, including one already mapped, is returned unchanged.
     * Options, filter tests and counts all pass through it, so stored selections hold the mapped
     * names.
     */
    private String normalizeIndoorType(String indoorType){
        if(indoorType.equals("Indoor Coi")){
            indoorType = "Indoor Coil";
        }else if(indoorType.equals("Indoor AHU")){
            indoorType = "Air Handler";
        }

        return indoorType;
    }

    /**
     * Rebuilds filteredResults from scratch on every call: copy all rows, then drop rows that fail
     * a selected group. A row is kept for a group only if the string form of its value is in that
     * group's list. A null field, or an empty fuel or unit type, is not tested for its group,
     * since buildFilterOptions offers no option for it.
     */
    private void applyFilters() {


        // Without loaded data, filteredResults is left exactly as the previous call set it.
        if (allResults==null || allResults.data==null) return;

        // Each pass starts from a full copy of all rows. Because of that, removing a value from a
        // selection can widen the result again, not only narrow it.
        filteredResults.data.clear();
        filteredResults.data.addAll(allResults.data);

        // A null selection leaves the full copy in place, so every row is kept.
        if (selectedFilters == null)
            return;

        // A lookup returns null for a group with no key, and a null list skips that group's test
        // for every row.
        ArrayList<String> primaryRatingFilters = selectedFilters.get(getString(StringRes.filter_primary_rating));
        ArrayList<String> annualFuelFilters = selectedFilters.get(getString(StringRes.filter_annual_fuel));
        ArrayList<String> capacityFilters = selectedFilters.get(getString(StringRes.filter_capacity));
        ArrayList<String> categoryFilters = selectedFilters.get(getString(StringRes.filter_category));
        ArrayList<String> secondaryRatingFilters = selectedFilters.get(getString(StringRes.filter_secondary_rating));
        ArrayList<String> indoorStyleFilters = selectedFilters.get(getString(StringRes.filter_indoor_style));
        ArrayList<String> furnaceBrandFilters = selectedFilters.get(getString(StringRes.filter_furnace_brand));
        ArrayList<String> groupFilters = selectedFilters.get(getString(StringRes.filter_group));
        ArrayList<String> seriesNumberFilters = selectedFilters.get(getString(StringRes.filter_series_number));
        ArrayList<String> typeFilters = selectedFilters.get(getResources().getString(StringRes.filter_availability));
        ArrayList<String> indoorBrandFilters = selectedFilters.get(getString(StringRes.filter_indoor_brand));
        ArrayList<String> indoorSeriesFilters = selectedFilters.get(getString(StringRes.filter_indoor_series));
        ArrayList<String> indoorModelFilters = selectedFilters.get(getString(StringRes.filter_indoor_model));
        ArrayList<String> indoorSizeFilters = selectedFilters.get(getResources().getString(StringRes.filter_indoor_size));
        ArrayList<String> furnaceSeriesFilters = selectedFilters.get(getString(StringRes.filter_furnace_series));
        ArrayList<String> furnaceModelFilters = selectedFilters.get(getString(StringRes.filter_furnace_model));
        ArrayList<String> furnaceStagesFilters = selectedFilters.get(getString(StringRes.filter_furnace_stages));
        ArrayList<String> furnaceFuelTypeFilters = selectedFilters.get(getString(StringRes.filter_furnace_fuel_type));
        ArrayList<String> indoorTypeFilters = selectedFilters.get(getString(StringRes.filter_indoor_type));
        ArrayList<String> outdoorBrandFilters = selectedFilters.get(getString(StringRes.filter_outdoor_brand));
        ArrayList<String> outdoorSeriesFilters = selectedFilters.get(getString(StringRes.filter_outdoor_series));
        ArrayList<String> outdoorModelFilters = selectedFilters.get(getString(StringRes.filter_outdoor_model));

        // each removal shifts the list, so the index steps back to revisit the same position
        for (int i = 0; i < filteredResults.data.size(); i++) {
            // The else-if chain drops a row at the first group that rejects it, and checks no
            // later group. So a row survives only if no tested group rejects it. Example: with
            // capacity list [A, B] and category list [C], a row with capacity B and category D
            // passes capacity and is dropped at the category test.
            AhriResultsData data = filteredResults.data.get(i);
            if (data.primaryRating!=null && primaryRatingFilters!=null && !primaryRatingFilters.contains(String.valueOf(data.primaryRating))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.annualFuel!=null && annualFuelFilters!=null && !annualFuelFilters.contains(String.valueOf(data.annualFuel)) ) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.ratedCapacity!=null && capacityFilters!=null && !capacityFilters.contains(String.valueOf(data.ratedCapacity)) ) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.category!=null && categoryFilters!=null && !categoryFilters.contains(String.valueOf(data.category))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.secondaryRating!=null && secondaryRatingFilters!=null && !secondaryRatingFilters.contains(String.valueOf(data.secondaryRating))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.groupNumber!=null && groupFilters!=null && !groupFilters.contains(String.valueOf(data.groupNumber))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.seriesNumber!=null && seriesNumberFilters!=null && !seriesNumberFilters.contains(String.valueOf(data.seriesNumber))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.modelStatus!=null && typeFilters!=null && !typeFilters.contains(ProductStatusHelper.statusText(getFragmentContext(), data.getAvailability(), TAG))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.indoorUnitModels!=null&&!data.indoorUnitModels.isEmpty()&&data.indoorUnitModels.get(0).brand!=null&&indoorBrandFilters!=null && !indoorBrandFilters.contains(String.valueOf(data.indoorUnitModels.get(0).brand))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.indoorUnitModels!=null&&!data.indoorUnitModels.isEmpty()&&data.indoorUnitModels.get(0).series!=null&&indoorSeriesFilters!=null && !indoorSeriesFilters.contains(String.valueOf(data.indoorUnitModels.get(0).series))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.indoorUnitModels!=null&&!data.indoorUnitModels.isEmpty()&&data.indoorUnitModels.get(0).modelNumber!=null&&indoorModelFilters!=null && !indoorModelFilters.contains(String.valueOf(data.indoorUnitModels.get(0).modelNumber))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.indoorUnitModels!=null&&!data.indoorUnitModels.isEmpty()&&data.indoorUnitModels.get(0).style!=null&&indoorStyleFilters!=null && !indoorStyleFilters.contains(String.valueOf(data.indoorUnitModels.get(0).style))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.indoorUnitModels!=null&&!data.indoorUnitModels.isEmpty()&&data.indoorUnitModels.get(0).size!=null&&indoorSizeFilters!=null && !indoorSizeFilters.contains(String.valueOf(data.indoorUnitModels.get(0).size))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.indoorUnitModels!=null&&!data.indoorUnitModels.isEmpty()&&data.indoorUnitModels.get(0).unitType!=null&&!data.indoorUnitModels.get(0).unitType.isEmpty()&&indoorTypeFilters!=null && !indoorTypeFilters.contains(normalizeIndoorType(String.valueOf(data.indoorUnitModels.get(0).unitType)))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.furnaceUnitModels!=null&&!data.furnaceUnitModels.isEmpty()&&data.furnaceUnitModels.get(0).brand!=null&&furnaceBrandFilters!=null && !furnaceBrandFilters.contains(String.valueOf(data.furnaceUnitModels.get(0).brand))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.furnaceUnitModels!=null&&!data.furnaceUnitModels.isEmpty()&&data.furnaceUnitModels.get(0).series!=null&&furnaceSeriesFilters!=null && !furnaceSeriesFilters.contains(String.valueOf(data.furnaceUnitModels.get(0).series))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.furnaceUnitModels!=null&&!data.furnaceUnitModels.isEmpty()&&data.furnaceUnitModels.get(0).modelNumber!=null&&furnaceModelFilters!=null && !furnaceModelFilters.contains(String.valueOf(data.furnaceUnitModels.get(0).modelNumber))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.furnaceUnitModels!=null&&!data.furnaceUnitModels.isEmpty()&&data.furnaceUnitModels.get(0).stages!=null&&furnaceStagesFilters!=null && !furnaceStagesFilters.contains(String.valueOf(data.furnaceUnitModels.get(0).stages))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.furnaceUnitModels!=null&&!data.furnaceUnitModels.isEmpty()&&data.furnaceUnitModels.get(0).fuelType!=null&&!data.furnaceUnitModels.get(0).fuelType.isEmpty()&&furnaceFuelTypeFilters!=null && !furnaceFuelTypeFilters.contains(String.valueOf(data.furnaceUnitModels.get(0).fuelType))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.outdoorUnitModels!=null&&!data.outdoorUnitModels.isEmpty()&&data.outdoorUnitModels.get(0).brand!=null&&outdoorBrandFilters!=null && !outdoorBrandFilters.contains(String.valueOf(data.outdoorUnitModels.get(0).brand))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.outdoorUnitModels!=null&&!data.outdoorUnitModels.isEmpty()&&data.outdoorUnitModels.get(0).series!=null&&outdoorSeriesFilters!=null && !outdoorSeriesFilters.contains(String.valueOf(data.outdoorUnitModels.get(0).series))) {
                filteredResults.data.remove(data);
                i--;
            }
            else if (data.outdoorUnitModels!=null&&!data.outdoorUnitModels.isEmpty()&&data.outdoorUnitModels.get(0).modelNumber!=null&&outdoorModelFilters!=null && !outdoorModelFilters.contains(String.valueOf(data.outdoorUnitModels.get(0).modelNumber))) {
                filteredResults.data.remove(data);
                i--;
            }
        }
    }

    /**
     * Recounts each group's values over the current filteredResults, then redraws the spinners, so
     * it must follow applyFilters. Existing keys are set to 0 instead of the maps being cleared,
     * so an option no kept row carries reads 0. Replacing the value of an existing key is not a
     * structural change, so doing it while iterating keySet is allowed for HashMap.
     */
    private void refreshOptionCounts(){

        for (String option: filteredPrimaryRatingCounts.keySet()) filteredPrimaryRatingCounts.put(option,0);
        for (String option: filteredAnnualFuelCounts.keySet()) filteredAnnualFuelCounts.put(option,0);
        for (String option: filteredCapacityCounts.keySet()) filteredCapacityCounts.put(option,0);
        for (String option: filteredCategoryCounts.keySet()) filteredCategoryCounts.put(option,0);
        for (String option: filteredSecondaryRatingCounts.keySet()) filteredSecondaryRatingCounts.put(option,0);
        for (String option: filteredIndoorStyleCounts.keySet()) filteredIndoorStyleCounts.put(option,0);
        for (String option: filteredFurnaceStagesCounts.keySet()) filteredFurnaceStagesCounts.put(option,0);
        for (String option: filteredFurnaceFuelTypeCounts.keySet()) filteredFurnaceFuelTypeCounts.put(option,0);
        for (String option: filteredFurnaceSeriesCounts.keySet()) filteredFurnaceSeriesCounts.put(option,0);
        for (String option: filteredGroupCounts.keySet()) filteredGroupCounts.put(option,0);
        for (String option: filteredSeriesNumberCounts.keySet()) filteredSeriesNumberCounts.put(option,0);
        for (String option: filteredTypeCounts.keySet()) filteredTypeCounts.put(option,0);
        for (String option: filteredFurnaceBrandCounts.keySet()) filteredFurnaceBrandCounts.put(option,0);
        for (String option: filteredFurnaceModelCounts.keySet()) filteredFurnaceModelCounts.put(option,0);
        for (String option: filteredIndoorBrandCounts.keySet()) filteredIndoorBrandCounts.put(option,0);
        for (String option: filteredIndoorSeriesCounts.keySet()) filteredIndoorSeriesCounts.put(option,0);
        for (String option: filteredIndoorModelCounts.keySet()) filteredIndoorModelCounts.put(option,0);
        for (String option: filteredIndoorSizeCounts.keySet()) filteredIndoorSizeCounts.put(option,0);
        for (String option: filteredIndoorTypeCounts.keySet()) filteredIndoorTypeCounts.put(option,0);
        for (String option: filteredOutdoorBrandCounts.keySet()) filteredOutdoorBrandCounts.put(option,0);
        for (String option: filteredOutdoorModelCounts.keySet()) filteredOutdoorModelCounts.put(option,0);
        for (String option: filteredOutdoorSeriesCounts.keySet()) filteredOutdoorSeriesCounts.put(option,0);

        // The extraction rules mirror buildFilterOptions: first-element unit models, non-empty
        // fuel and unit type checks, and normalizeIndoorType. As a result, filtered keys line up
        // with total keys. Example: three kept rows with the same stage value give 3 under that
        // value.
        for (AhriResultsData data : filteredResults.data) {

            Integer count;

            if (data.primaryRating!=null) {
                String option = String.valueOf(data.primaryRating);
                count=(filteredPrimaryRatingCounts.containsKey(option)) ? filteredPrimaryRatingCounts.get(option) +1 : 1;
                filteredPrimaryRatingCounts.put(option, count);
            }
            if (data.annualFuel!=null) {
                String option = String.valueOf(data.annualFuel);
                count=(filteredAnnualFuelCounts.containsKey(option)) ? filteredAnnualFuelCounts.get(option) +1 : 1;
                filteredAnnualFuelCounts.put(option, count);
            }
            if (data.ratedCapacity!=null) {
                String option = String.valueOf(data.ratedCapacity);
                count=(filteredCapacityCounts.containsKey(option)) ? filteredCapacityCounts.get(option) +1 : 1;
                filteredCapacityCounts.put(option, count);
            }
            // Category is counted under its own value, as in buildFilterOptions.
            if(data.category!=null) {

                count=(filteredCategoryCounts.containsKey(data.category)) ? filteredCategoryCounts.get(data.category) +1 : 1;
                filteredCategoryCounts.put(data.category, count);
            }

            if(data.secondaryRating!=null) {
                String option = String.valueOf(data.secondaryRating);
                count=(filteredSecondaryRatingCounts.containsKey(option)) ? filteredSecondaryRatingCounts.get(option) +1 : 1;
                filteredSecondaryRatingCounts.put(option, count);
            }
            if(data.groupNumber!=null) {
                String option = String.valueOf(data.groupNumber);
                count=(filteredGroupCounts.containsKey(option)) ? filteredGroupCounts.get(option) +1 : 1;
                filteredGroupCounts.put(option, count);
            }
            if(data.seriesNumber!=null) {
                String option = String.valueOf(data.seriesNumber);
                count=(filteredSeriesNumberCounts.containsKey(option)) ? filteredSeriesNumberCounts.get(option) + 1 : 1;
                filteredSeriesNumberCounts.put(option, count);
            }
            // The same status text as in the option scan, so filtered and total availability keys
            // match.
            if(data.modelStatus!=null) {

                String option = ProductStatusHelper.statusText(getFragmentContext(), data.getAvailability(), TAG);
                count=(filteredTypeCounts.containsKey(option)) ? filteredTypeCounts.get(option) + 1 : 1;
                filteredTypeCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).brand!=null) {
                String option = String.valueOf(data.indoorUnitModels.get(0).brand);
                count = (filteredIndoorBrandCounts.containsKey(option))?filteredIndoorBrandCounts.get(option)+1:1;
                filteredIndoorBrandCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).modelNumber!=null) {
                String option = String.valueOf(data.indoorUnitModels.get(0).modelNumber);
                count = (filteredIndoorModelCounts.containsKey(option))?filteredIndoorModelCounts.get(option)+1:1;
                filteredIndoorModelCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).series!=null) {
                String option = String.valueOf(data.indoorUnitModels.get(0).series);
                count = (filteredIndoorSeriesCounts.containsKey(option))?filteredIndoorSeriesCounts.get(option)+1:1;
                filteredIndoorSeriesCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).style!=null) {
                String option = data.indoorUnitModels.get(0).style;
                count = (filteredIndoorStyleCounts.containsKey(option))?filteredIndoorStyleCounts.get(option)+1:1;
                filteredIndoorStyleCounts.put(option, count);
            }
            if (data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).size!=null) {
                String option = data.indoorUnitModels.get(0).size;
                count = (filteredIndoorSizeCounts.containsKey(option))?filteredIndoorSizeCounts.get(option)+1:1;
                filteredIndoorSizeCounts.put(option, count);
            }

            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).brand!=null) {
                String option = data.furnaceUnitModels.get(0).brand;
                count = (filteredFurnaceBrandCounts.containsKey(option))?filteredFurnaceBrandCounts.get(option)+1:1;
                filteredFurnaceBrandCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).series!=null) {
                String option = String.valueOf(data.furnaceUnitModels.get(0).series);
                count = (filteredFurnaceSeriesCounts.containsKey(option))?filteredFurnaceSeriesCounts.get(option)+1:1;
                filteredFurnaceSeriesCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).modelNumber!=null) {
                String option = String.valueOf(data.furnaceUnitModels.get(0).modelNumber);
                count = (filteredFurnaceModelCounts.containsKey(option))?filteredFurnaceModelCounts.get(option)+1:1;
                filteredFurnaceModelCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).stages!=null) {
                String option = String.valueOf(data.furnaceUnitModels.get(0).stages);
                count = (filteredFurnaceStagesCounts.containsKey(option))?filteredFurnaceStagesCounts.get(option)+1:1;
                filteredFurnaceStagesCounts.put(option, count);
            }
            if (data.furnaceUnitModels!=null&&data.furnaceUnitModels.size()>0&&data.furnaceUnitModels.get(0).fuelType!=null&&!data.furnaceUnitModels.get(0).fuelType.isEmpty()) {
                String option = String.valueOf(data.furnaceUnitModels.get(0).fuelType);
                count=(filteredFurnaceFuelTypeCounts.containsKey(option)) ? filteredFurnaceFuelTypeCounts.get(option) +1 : 1;
                filteredFurnaceFuelTypeCounts.put(option, count);
            }
            if(data.indoorUnitModels!=null&&data.indoorUnitModels.size()>0&&data.indoorUnitModels.get(0).unitType!=null&&!data.indoorUnitModels.get(0).unitType.isEmpty()) {
                Integer count1;
                String option = normalizeIndoorType(String.valueOf(data.indoorUnitModels.get(0).unitType));
                count1=(filteredIndoorTypeCounts.containsKey(option)) ? filteredIndoorTypeCounts.get(option) +1 : 1;
                filteredIndoorTypeCounts.put(option, count1);
            }
            if (data.outdoorUnitModels!=null&&data.outdoorUnitModels.size()>0&&data.outdoorUnitModels.get(0).brand!=null) {
                String option = String.valueOf(data.outdoorUnitModels.get(0).brand);
                count = (filteredOutdoorBrandCounts.containsKey(option))?filteredOutdoorBrandCounts.get(option)+1:1;
                filteredOutdoorBrandCounts.put(option, count);
            }
            if (data.outdoorUnitModels!=null&&data.outdoorUnitModels.size()>0&&data.outdoorUnitModels.get(0).modelNumber!=null) {
                String option = String.valueOf(data.outdoorUnitModels.get(0).modelNumber);
                count = (filteredOutdoorModelCounts.containsKey(option))?filteredOutdoorModelCounts.get(option)+1:1;
                filteredOutdoorModelCounts.put(option, count);
            }
            if (data.outdoorUnitModels!=null&&data.outdoorUnitModels.size()>0&&data.outdoorUnitModels.get(0).series!=null) {
                String option = String.valueOf(data.outdoorUnitModels.get(0).series);
                count = (filteredOutdoorSeriesCounts.containsKey(option))?filteredOutdoorSeriesCounts.get(option)+1:1;
                filteredOutdoorSeriesCounts.put(option, count);
            }
        }

        // The rebuild reads these fresh counts through formatOptionLabel and also refreshes the
        // summary text.
        rebuildFilterSpinners();
    }

    /**
     * Restores the unfiltered state. selectedFilters gets every value of every group, which keeps
     * all rows, and appliedFilters is emptied, so the spinners show nothing selected.
     */
    private View.OnClickListener resetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Assigning a new map ends any sharing set up in onCreate, so from here on the
            // listener writes two separate maps.
            selectedFilters = buildFilterOptions(allResults);
            // Emptied in place rather than replaced, so the same appliedFilters object stays in
            // use.
            appliedFilters.clear();
            // The maps are reset before filtering, and counts are taken after it, in the same
            // order as onResume.
            applyFilters();

            refreshOptionCounts();
        }
    };
}
