/*
 * Runs the search results screen. It takes a search result and a search mode from the launching
 * intent or from saved state and hands them to a SearchResultsFragment. It then adds inventory and
 * pricing, fetched through ProductDetailsController, to the fragment's product items. Requests are
 * driven by events: the fragment's adapterSubject (searchHandle) and hasResultsSubject call
 * refreshResults, which builds the item list for a page, subscribes to the controller's success
 * and error subjects, and then either sends requests or replays saved results. pageIndex is shared
 * state: it advances after each request round and goes back to zero on refreshes and on
 * pricing-state changes. In outdoor model searches, picking a product starts an AHRI search, and
 * its results decide the next screen.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import analytics.Analytics;
import app.base.BaseActivity2;
import callbacks.EventHandler;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;
import com.selveno.presentation.coreFragments.SearchResultsFragment;

import app.config.AppConfig;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.ProductDetailsController;
import app.services.SearchController;

import app.domain.Brand2;
import app.domain.InventoryStatus;

import events.EventSubject;

import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.LocationTracker;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.api.StringEventListener;

import koin.locator.ServiceLocator;

import logging.Logger;

import app.navigation2.NavigationIntents;

import resources.IdRes;
import resources.StringRes;

import rx.Subscription;
import rx.Subscriber;

import schedulers.SchedulerProvider;

import app.data.BaseViewModel;

public class SearchResultsActivity extends BaseActivity2 implements StringEventListener {

    /**
     * Log tag passed to each logger.e call in this class.
     */
    private static String TAG = "SearchResultsActivity";
    private Context context;
    /**
     * Bundle given to onCreate; null means first creation, which makes loadInventory and
     * loadPricing send fresh requests instead of replaying restored results.
     */
    private Bundle savedState;
    private Logger logger;
    private SearchResultsFragment searchFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Decides the toolbar title, how AvailabilityHelper filters items, and whether inventory and
     * pricing are merged at all (only for searchProducts, ahri and searchOutdoorModel).
     */
    private String searchMode;
    /**
     * Comes from the intent parcel, a plain Object when the intent has no results, or restored
     * state, and is replaced whenever the fragment's resultSubject emits.
     */
    private Object searchResult;
    /**
     * These four arrays keep their previous values when the filtered list is null, because they
     * are only reassigned inside a non-null check.
     */
    private String[] inventoryCodes;
    private String[] inventoryModels;
    private String[] pricingModels;
    private String[] pricingCodes;
    /**
     * Page passed to AppUtils.pageList and to the fragment's setCurrentPage; refreshResults
     * increments it after any request round that found names to request.
     */
    private int pageIndex;
    private String currentFragmentTag;
    private String searchTitle;
    /**
     * Created in onCreate and shared with the fragment as adapterSubject; each Boolean it emits
     * reaches refreshResults through subscribeRefresh.
     */
    private EventSubject<Object> searchHandle;
    private SuccessResultsPricing pricingResult;
    private ProductDetailsController searchService;
    private ContractorAssistController accountService;
    private Subscription inventorySubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription pricingSubscription;
    private Subscription pricingErrorSubscription;
    private Subscription searchSubscriptionHolder;
    private SuccessResultsInventory inventoryResult;
    private Subscription refreshSubscription;
    private Subscription selectionSubscription;
    private Subscription outdoorSearchSubscription;
    private Subscription stateSubscription;
    /**
     * Filled in onCreate from the branch preferences while it is still empty.
     */
    private String branchId = "";
    /**
     * Set only when the intent carried extras on first creation; together with savedState it picks
     * between requesting and replaying.
     */
    private boolean hasIntentExtras = false;
    /**
     * These flags record whether the latest loadPricing and loadInventory found names to request;
     * either one being true advances pageIndex.
     */
    private boolean pricingRequested = false;
    private boolean inventoryRequested = false;
    private boolean showSearchMenu = true;
    /**
     * Starts from BaseViewModel and is updated by the pricingStateSubject handler; loadPricing
     * sends requests only while it is true.
     */
    private boolean pricingEnabled;
    private boolean fromDeeplink;
    /**
     * Read from the search_parameters extra and sent as the mixMatchCoils parameter of the AHRI
     * search.
     */
    private boolean mixMatchChecked = false;
    /**
     * Screen name sent to Analytics in onResume; while it is empty, nothing is tracked.
     */
    private String resultsTitle = "";
    /**
     * Product picked in the outdoor model search; it supplies the fallback image and is passed on
     * when the AHRI search returns nothing.
     */
    private DataProductSearch selectedSearch = null;

    /**
     * Casts the event to Exception, logs it, shows the inventory error banner and drops both
     * inventory subscriptions, so the next round must subscribe again.
     */
    private EventHandler<Object> inventoryFailureHandler = new EventHandler<Object>() {
        @Override
        public void call(Object o) {
            Exception e = (Exception) o;
            logger.e(TAG, 'e', "InventoryFailureHandler: " + e.getMessage());
            searchFragment.showActionBanner(context.getResources().getString(StringRes.inventoryError));
            unsubscribeInventory();
        }
    };

    /**
     * Keeps the result so onSaveInstanceState can store it, merges it into the items, then
     * unsubscribes; the next page's loadPricing subscribes anew.
     */
    private EventHandler<Object> pricingSuccessHandler = new EventHandler<Object>() {
        @Override
        public void call(Object o) {
            pricingResult = (SuccessResultsPricing) o;
            applyPricing(pricingResult);
            unsubscribePricing();
        }
    };

    /**
     * Same pattern for inventory: store the result for saving, merge it into the items,
     * unsubscribe until the next round.
     */
    private EventHandler<Object> inventorySuccessHandler = new EventHandler<Object>() {
        @Override
        public void call(Object o) {
            inventoryResult = (SuccessResultsInventory) o;
            applyInventory(inventoryResult);
            unsubscribeInventory();
        }
    };

    /**
     * Logs the exception and shows the pricing error banner.
     */
    private EventHandler<Object> pricingFailureHandler = new EventHandler<Object>() {
        @Override
        public void call(Object o) {
            Exception e = (Exception) o;
            logger.e(TAG, 'e', "PricingFailureHandler: " + e.getMessage());
            searchFragment.showActionBanner(context.getResources().getString(StringRes.pricingError));
        }
    };

    /**
     * Replaces the current result with the fragment's, so the next loadInventory and loadPricing
     * filter the new items.
     */
    private EventHandler<Object> searchResultHandler = new EventHandler<Object>() {
        @Override
        public void call(Object o) {
            searchResult = o;
        }
    };

    /**
     * Starts over at page 0: resets the controller's inventory and pricing subjects, gives the
     * adapter the current productItems, and requests the first page only (false means paged).
     */
    private EventHandler<Object> refreshHandler = new EventHandler<Object>() {
        @Override
        public void call(Object o) {
            pageIndex = 0;
            searchService.resetInventorySubjects();
            searchService.resetPricingSubjects();
            searchFragment.setAdapterData(searchFragment.productItems);
            refreshResults(false);
        }
    };

    /**
     * Indexes the inventories by itemId, so a duplicate itemId keeps the last entry. For the three
     * merging modes, each product item whose item id has an entry gets that inventory, and the
     * other items keep what they had. Example: inventories for A and B with items A and C: only A
     * is updated.
     */
    private void applyInventory(SuccessResultsInventory successResults) {
        Map<String, DataInventory> inventoryMap = new LinkedHashMap<>();
        for(int i = 0; i < successResults.inventories.size(); i++) {
            inventoryMap.put(successResults.inventories.get(i).itemId, successResults.inventories.get(i));
        }

        // Add stock information to adapter list
        if(searchMode.equals("searchProducts") ||
                searchMode.equals("ahri") ||
                    searchMode.equals("searchOutdoorModel")) {
            searchFragment.setCurrentPage(pageIndex);
            for (int i = 0; i < searchFragment.productItems.size(); i++) {
                if (inventoryMap.get(searchFragment.productItems.get(i).getProduct().getItemId()) != null)
                    searchFragment.productItems.get(i).setInventory(
                            inventoryMap.get(searchFragment.productItems.get(i).getProduct().getItemId()));
            }
        }
    }

    /**
     * Mirrors applyInventory for prices: map by itemId, then attach a price only to the items with
     * a matching id, and only in the three merging modes.
     */
    private void applyPricing(SuccessResultsPricing successResults) {
        Map<String, DataPricing> pricingMap = new LinkedHashMap<>();
        for(int i = 0; i < successResults.prices.size(); i++) {
            pricingMap.put(successResults.prices.get(i).itemId, successResults.prices.get(i));
        }

        // Add pricing information to adapter list
        if(searchMode.equals("searchProducts") ||
                searchMode.equals("ahri") ||
                    searchMode.equals("searchOutdoorModel")) {
            searchFragment.setCurrentPage(pageIndex);
            for (int i = 0; i < searchFragment.productItems.size(); i++) {
                if (pricingMap.get(searchFragment.productItems.get(i).getProduct().getItemId()) != null)
                    searchFragment.productItems.get(i).setPricing(
                            pricingMap.get(searchFragment.productItems.get(i).getProduct().getItemId()));
            }
        }
    }


    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }


    /**
     * True only when the intent carried isSearchFromDeeplink set to true.
     */
    public boolean isFromDeeplink() {
        return fromDeeplink;
    }


    /**
     * Starts a new search screen with the current mode, so it opens in the same search type.
     */
    public void openSearch() {
        Intent i = new Intent(getBaseContext(), SearchActivity.class);
        i.putExtra("searchModeKey", searchMode);
        startActivity(i);
    }


    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        context = getApplicationContext();
        logger = ServiceLocator.get(Logger.class);
        searchService = ServiceLocator.get(ProductDetailsController.class);
        accountService = ServiceLocator.get(ContractorAssistController.class);
        // Initial value only; the pricingStateSubject handler keeps it current afterwards.
        pricingEnabled = ServiceLocator.get(BaseViewModel.class).isPricingEnabled();

        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setHomeButtonEnabled(true);
        // Must exist before addSearchFragment and onRestoreInstanceState, both of which give it to
        // the fragment.
        searchHandle = EventSubject.create();

        // initialize inventory/pricing request variables
        pageIndex = 0;
        if(branchId.equals("")) {
            branchId = (String) ServiceLocator.get(BranchInformationController.class)
                    .getBranchPreferences().get("my_branch_id");
        }

        // retrieve search results
        savedState = savedInstanceState;
        // The intent is read only on first creation; after recreation, onRestoreInstanceState
        // supplies the mode and the results.
        if(getIntent().getExtras() != null && savedState == null) {
            hasIntentExtras = true;
            if(getIntent().hasExtra("isSearchFromDeeplink")) {
                fromDeeplink = getIntent().getBooleanExtra("isSearchFromDeeplink",
                        false);
            }
            if (getIntent().hasExtra("successfulSearchResults")) {
                searchResult = getIntent().getExtras().getParcelable("successfulSearchResults");
                searchMode = getIntent().getExtras().getString("searchModeKey");
                searchTitle = getIntent().getExtras().getString("searchTitleKey");
                if (getIntent().hasExtra("search_parameters")) {
                    // mixMatchChecked changes only when the parameter map has the
                    // is_mix_match_checked key; otherwise it stays false.
                    Map parameterMap = (HashMap<String, Object>) getIntent().getExtras()
                            .getSerializable("search_parameters");
                    if (parameterMap.containsKey("is_mix_match_checked")) {
                        mixMatchChecked = (Boolean) parameterMap.get("is_mix_match_checked");
                    }
                }

                // Set the title of the results page based on the searchMode passed in
                switch (searchMode) {
                    case "searchOutdoorModel":
                        setToolbarTitle(getResources()
                                .getString(
                                        StringRes.outdoorModelTitle));
                        break;
                    case "ahri":
                        setToolbarTitle(getResources()
                                .getString(StringRes.ahriTitle));
                        showSearchMenu = false;
                        resultsTitle = "AHRI Needs Outdoor";
                        break;
                    case "searchBom":
                        setToolbarTitle(getResources()
                                .getString(StringRes.partsListTitle));
                        resultsTitle = "Parts List Results";
                        break;
                    // Any other mode uses the search title as the toolbar title and derives the
                    // analytics name from setResultsTitle.
                    default:
                        setToolbarTitle(searchTitle);
                        setResultsTitle();
                        break;
                }
            } else {
                // Extras without a results parcel still give a non-null placeholder result.
                searchResult = new Object();
            }
        } else if ((getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) && savedState == null) {
            logger.e(TAG, 'e', "Search Results Activity Intent Extras were empty.");
        }
        // begin the fragment transaction
        fragmentManager = getSupportFragmentManager();
        // This transaction is used only by addSearchFragment on first creation; on recreation the
        // fragment manager brings the fragment back and onRestoreInstanceState finds it.
        fragmentTransaction = fragmentManager.beginTransaction();

        // add the results fragment on first creation
        if(savedState == null) {
            addSearchFragment();
        }
    }



    // Set the results title depending on what the user searched
    private void setResultsTitle() {
        // The match ignores case; every mode except searchDocs is tracked as product results.
        if (searchMode.equalsIgnoreCase("searchDocs")) {
            resultsTitle = "Document Results";
        } else {
            resultsTitle = "Product Results";
        }
    }



    // Initialize SearchFragment instance
    private void addSearchFragment() {
        // The fragment gets the intent extras plus direct field assignments; its tag matches the
        // key used to save and restore it.
        searchFragment = new SearchResultsFragment();
        searchFragment.setArguments(getIntent().getExtras());
        searchFragment.searchResult = searchResult;
        searchFragment.searchMode = searchMode;
        searchFragment.searchTitle = searchTitle;
        // The query the fragment repeats with the stock-only switch and the filters.
        searchFragment.searchQuery = searchTitle;
        searchFragment.adapterSubject = searchHandle;
        addFragment(fragmentTransaction, searchFragment, true,
                "searchResultFragment", IdRes.fragmentContainer);
    }


    // Subscribe to the inventory results
    private void subscribeInventory() {
        // Each call replaces the stored subscriptions; the success and failure handlers
        // unsubscribe after one event.
        inventorySubscription = searchService.inventorySubject.subscribe(inventorySuccessHandler);
        inventoryErrorSubscription = searchService.inventoryError.subscribe(inventoryFailureHandler);
    }


    // Subscribe to the pricing results
    private void subscribePricing() {
        // Without pricing permission no subscription is made, and unsubscribePricing skips the
        // null fields.
        if (ServiceLocator.get(BaseViewModel.class).canViewPricing()) {
            pricingSubscription = searchService.pricingSubject.subscribe(pricingSuccessHandler);
            pricingErrorSubscription = searchService.pricingError.subscribe(pricingFailureHandler);
        }
    }


    // Subscription service to begin the outdoor search
    private void subscribeOutdoorSearch() {
        // For each product picked in the fragment, replaces the shared SearchController filters
        // with stock_only=1 and the product's outdoor_mpn, passes mixMatchCoils as a parameter,
        // and runs the AHRI search on the computation scheduler with results delivered on the main
        // thread.
        outdoorSearchSubscription = searchFragment.productSearchSubject.subscribe(new EventHandler<DataProductSearch>() {
            @Override
            public void call(DataProductSearch productSearch) {
                selectedSearch = productSearch;
                SearchController sc = ServiceLocator.get(SearchController.class);
                // A new map drops any filters left from earlier searches before the AHRI filters
                // are added.
                sc.filters = new LinkedHashMap<>();
                sc.filters.put("stock_only", 1);

                LinkedHashMap<String, Object> params = new LinkedHashMap<>();
                params.put("mixMatchCoils", mixMatchChecked);
                sc.filters.put("outdoor_mpn", productSearch.getMpn());

                // Do AHRI Search here
                SearchResultsActivity.this.showProgress(true);
                sc.createAhriSearchObservable(params).subscribeOn(rx.schedulers.Schedulers.computation())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<AhriSearchResults>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SearchResultsActivity.this.handleSearchError(e);
                    }

                    @Override
                    public void onNext(AhriSearchResults ahriSearchResults) {
                        onAhriResults(ahriSearchResults);
                    }
                });
            }
        });
    }

    /**
     * Hides the progress shown for the AHRI search.
     */
    private void handleSearchError(Throwable e) {
        showProgress(false);
    }

    /**
     * Picks the next screen from the shape of the results. With data present, the first record's
     * outdoor models decide: one record with models opens its first model's details; several
     * records with models open the match list; a first record with no models opens details keyed
     * by brandName. With null or empty data, the match screen opens with the picked product.
     * Example: three records whose first has two models go to ahriMatchResults.
     */
    public void onAhriResults(final AhriSearchResults _results) {
        showProgress(false);
        List<AhriResultsData> ahriResults = _results.data;

        if (ahriResults != null && ahriResults.size() > 0) {
            if (_results.data.size() == 1 && _results.data.get(0).outdoorUnitModelsPim.size() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = ServiceLocator.get(
                                NavigationIntents.class).createCallIntent(context);
                        intent.putExtra("productDetailsHeilerNum",
                                _results.data.get(0).outdoorUnitModelsPim.get(0).itemNum);
                        intent.putExtra("productInfo2", _results.data.get(0));
                        intent.putExtra("currentFragment",
                                "productDetailsAhri");
                        startActivity(intent);
                    }
                });
            } else if (_results.data.size() > 1 && _results.data.get(0).outdoorUnitModelsPim.size() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        OutdoorUnitModelsPim data = _results.data.get(0).outdoorUnitModelsPim.get(0);
                        // Uses the model's image when its URL is non-empty, otherwise the picked
                        // product's image.
                        String image;
                        if (data.imageUrl != null && !data.imageUrl.isEmpty()) {
                            image = data.imageUrl;
                        } else {
                            image = selectedSearch.getImageUrl();
                        }
                        // Builds a search item from the first model; its mpn serves as both mpn
                        // and product id.
                        DataProductSearch modifySearch = new DataProductSearch();
                        modifySearch.setMpn(data.mpn);
                        modifySearch.setProductId(data.mpn);
                        modifySearch.setTitle(data.productName);
                        modifySearch.setImageUrl(image);
                        modifySearch.setItemId(data.itemNum);

                        Intent intent = ServiceLocator.get(
                                NavigationIntents.class).createAhriIntent(context);
                        intent.putExtra("currentFragment",
                                "ahriMatchResults");
                        intent.putExtra("productInfo", modifySearch);
                        intent.putExtra("searchResultsByCertificate", _results);
                        startActivity(intent);
                    }
                });
            } else if (_results.data.get(0).outdoorUnitModelsPim.size() == 0) {
                Intent intent = ServiceLocator.get(NavigationIntents.class).createCallIntent(context);
                intent.putExtra("productDetailsHeilerNum", _results.data.get(0).brandName);
                intent.putExtra("productInfo2", _results.data.get(0));
                intent.putExtra("searchResultsByCertificateHasPim", false);
                intent.putExtra("currentFragment", "productDetailsAhri");
                startActivity(intent);
            }
            // Returning here keeps the no-results navigation below from also running.
            return;
        }

        // No AHRI results were returned
        Intent intent = new Intent(context, AhriFragmentActivity.class);
        intent.putExtra("currentFragment", "ahriMatchResults");
        intent.putExtra("productInfo", selectedSearch);
        startActivity(intent);
    }

    // Subscribe to refresh requests and, for outdoor model searches, to the outdoor search
    private void subscribeRefresh() {
        if (searchSubscriptionHolder == null) {
            searchSubscriptionHolder = searchHandle.subscribe(new EventHandler<Object>() {
                public void call(Object message) {
                    boolean isRef = (boolean) message;
                    refreshResults(isRef);
                }
            });
        }
        if (searchMode.equals("searchOutdoorModel")) {
            subscribeOutdoorSearch();
        }
    }

    // Unsubscribe from all subscriptions when the activity is destroyed
    private void unsubscribeAll() {
        unsubscribeInventory();
        if (ServiceLocator.get(BaseViewModel.class).canViewPricing()) {
            unsubscribePricing();
        }
        if(searchSubscriptionHolder != null) {
            searchSubscriptionHolder.unsubscribe();
            searchSubscriptionHolder = null;
        }
        stateSubscription.unsubscribe();
    }

    // Unsubscribe from inventory services
    private void unsubscribeInventory() {
        // Null checks cover the case where no inventory round has subscribed yet.
        if (inventorySubscription != null) {
            inventorySubscription.unsubscribe();
        }
        if (inventoryErrorSubscription != null) {
            inventoryErrorSubscription.unsubscribe();
        }
    }

    // Unsubscribe from pricing services
    private void unsubscribePricing() {
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }
        if (pricingErrorSubscription != null) {
            pricingErrorSubscription.unsubscribe();
        }
    }

    // Show or hide the branch promotion and request inventory and pricing for the results
    private void refreshResults(boolean messageR) {
        searchFragment.showBranchPromo(!ServiceLocator.get(BaseViewModel.class).isLoggedIn()
                && AppConfig.brandName.equalsIgnoreCase(Brand2.CE.toString()));
        // pagination service method calls
        loadInventory(messageR);
        loadPricing(messageR);
        if(pricingRequested || inventoryRequested ) {
            pageIndex++;
        }
    }


    // Request inventory for the results, or for the current page only when not reloading
    private void loadInventory(boolean reloadResults) {
        inventoryRequested = false;
        // Takes the mode's requestable items from the full result, then cuts them to the current
        // page unless the whole list is being reloaded.
        java.util.ArrayList<Object> inventoryList = AvailabilityHelper.filterSearchItems(
                searchMode, searchResult);

        if (!reloadResults) {
            inventoryList = AppUtils.pageList(pageIndex,
                    inventoryList);
        }

        if (inventoryList != null) {
            inventoryModels = AvailabilityHelper.getSearchItemNames(searchMode, inventoryList);
            inventoryCodes = AvailabilityHelper.getFilteredProductNames(inventoryList);
        }

        // && binds tighter than ||, so either non-empty array is enough to request.
        if (inventoryModels != null && inventoryModels.length > 0 || inventoryCodes != null
                && inventoryCodes.length > 0) {
            inventoryRequested = true;
            // Subscribing before the request or replay lets the onNext replay further down reach
            // inventorySuccessHandler.
            subscribeInventory();
            // Request inventory only with a valid branch; a restored activity replays the saved result
            if(ServiceLocator.get(BranchInformationController.class).hasValidBranch()) {
                // Asks only for items with AVAILABLE status.
                String[] filter = new String[]{InventoryStatus.AVAILABLE.toString()};
                Location currentLocation = ServiceLocator.get(LocationTracker.class).getLastLocation();
                // On first creation with extras, requests fresh data for the branches in
                // branchDetailsId, or else for the saved branch.
                if (hasIntentExtras && savedState == null) {
                    String[] branchIds = getIntent()
                            .hasExtra("branchDetailsId") ?
                            getIntent().getExtras()
                                    .getStringArray("branchDetailsId") :
                            new String[]{(String) ServiceLocator.get(BranchInformationController.class)
                                    .getBranchPreferences().get(
                                            "my_branch_id")};
                    searchService.requestInventoryByLevel(currentLocation,
                            branchIds, inventoryModels, inventoryCodes, filter, false, true,
                            ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_LIST);
                } else if (hasIntentExtras || savedState != null) {
                    if (inventoryResult != null) {
                        searchService.inventorySubject.onNext(inventoryResult);
                    }
                } else {
                    logger.e(TAG, 'e',
                            "Search Results Activity Intent Extras were empty. Expecting itemId");
                }
            }
        }
    }


    // Request pricing for the results, or for the current page only when not reloading
    private void loadPricing(boolean reloadResults) {
        pricingRequested = false;
        // Same paging as loadInventory, but the names come from the getSearchItemNamesOrNull and
        // getProductSearchNames helpers.
        java.util.ArrayList<Object> pricingList = AvailabilityHelper.filterSearchItems(
                searchMode, searchResult);

        if (!reloadResults) {
            pricingList = AppUtils.pageList(pageIndex,
                    pricingList);
        }

        if (pricingList != null) {
            pricingModels = AvailabilityHelper
                    .getSearchItemNamesOrNull(searchMode, pricingList);
            pricingCodes = AvailabilityHelper.getProductSearchNames(searchMode, pricingList);
        }

        if ((pricingModels != null && pricingModels.length > 0) || (pricingCodes != null &&
                pricingCodes.length > 0 )) {
            pricingRequested = true;
            // Subscribes before any request or replay so the replay further down reaches
            // pricingSuccessHandler.
            subscribePricing();
            // Request pricing only when it is available and enabled; a restored activity replays the saved result
            int accountNumber = ServiceLocator.get(BaseViewModel.class).getAccountId();
            // Needs both pricing permission and the current pricingEnabled state, which the state
            // handler may have just changed.
            if (ServiceLocator.get(BaseViewModel.class).canViewPricing() && pricingEnabled) {
                String branchIdString = (String) ServiceLocator.get(BranchInformationController.class)
                        .getBranchPreferences().get("my_branch_id");

                // On first creation, requests prices for the saved branch and the account; after
                // recreation, replays the restored result.
                if (hasIntentExtras && savedState == null) {
                    searchService.requestPricingIfLoggedIn(branchIdString,
                            pricingModels, pricingCodes, accountNumber);
                } else if (hasIntentExtras || savedState != null) {
                    if (pricingResult != null) {
                        searchService.pricingSubject.onNext(pricingResult);
                    }
                } else {
                    logger.e(TAG, 'e',
                            "Search Results Activity Intent Extras were empty. Expecting itemId");
                }
            }
        }
    }


    // Unsubscribe from the results fragment's events
    @Override
    public void onFirst(String tag) {
        // The tag is kept so the pricing-state handler can look up the fragment currently shown.
        currentFragmentTag = tag;
        Fragment testFragment = getSupportFragmentManager()
                .findFragmentByTag(currentFragmentTag);
        if (testFragment instanceof SearchResultsFragment) {
            refreshSubscription.unsubscribe();
            selectionSubscription.unsubscribe();
        }

    }


    // Subscribe to the results fragment's events while on the first page
    @Override
    public void onSecond(String tag) {
        currentFragmentTag = tag;
        Fragment testFragment = getSupportFragmentManager()
                .findFragmentByTag(currentFragmentTag);
        if (testFragment instanceof SearchResultsFragment) {
            // The refresh and selection subjects are subscribed only for the merging modes, and
            // only while on page 0.
            if ((searchMode.equals("searchProducts") || searchMode.equals(
                    "ahri") || searchMode.equals("searchOutdoorModel"))
                    && pageIndex == 0) {
                refreshSubscription = searchFragment.hasResultsSubject.subscribe(refreshHandler);
                selectionSubscription = searchFragment.resultSubject.subscribe(searchResultHandler);
            }
        }

    }


    // Show the search menu item; clicking it opens a new search
    public void updateMenu() {
        // Works only once both menu items exist; the ahri mode hides the search item.
        if (searchMenuItem != null && secondaryMenuItem != null) {
            searchMenuItem.setVisible(showSearchMenu);
            searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Removes the stock_only filter that subscribeOutdoorSearch sets, so the new
                    // search starts without it; finishing closes this screen.
                    ServiceLocator.get(SearchController.class).filters.remove("stock_only");

                    openSearch();
                    finish();
                    return false;
                }
            });
            secondaryMenuItem.setVisible(true);
        }
    }

    // Method used to initialize the app menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        updateMenu();
        return true;
    }


    /**
     * The result is saved only when it is a SuccessResultsProductSearch; the inventory and pricing
     * results are saved for replay, and the fragment is saved under the key onRestoreInstanceState
     * reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle msg) {
        super.onSaveInstanceState(msg);
        msg.putString("searchModeKey", searchMode);
        if (searchResult instanceof SuccessResultsProductSearch) {
            msg.putParcelable("searchResult", (SuccessResultsProductSearch) searchResult);
        }
        if (inventoryResult != null) {
            msg.putParcelable("inventoryResult", inventoryResult);
        }
        if (pricingResult != null) {
            msg.putParcelable("pricingResult", pricingResult);
        }
        getSupportFragmentManager().putFragment(msg, "searchResultFragment",
                searchFragment);
    }

    @Override
    public void onResume() {
        // Both subscribe helpers guard against duplicates, so calling them on every resume adds no
        // second refresh or state subscription.
        super.onResume();
        setResumedState(true);
        subscribeRefresh();
        subscribeStateChanges();
        if(!resultsTitle.isEmpty()) {
            Analytics.trackScreen(resultsTitle);
        }
    }

    /**
     * Subscribes once. It acts only when the results fragment is shown, the mode is one of the
     * three merging modes, and the new state differs from pricingEnabled. pricingEnabled is set
     * before refreshResults so loadPricing sees the new value. Example: false becomes true, so
     * page 0 is requested again with prices; a repeated true is ignored.
     */
    private void subscribeStateChanges() {
        if (stateSubscription != null) {
            return;
        }
        stateSubscription = accountService.pricingStateSubject.subscribe(new EventHandler<Boolean>() {
            @Override
            public void call(Boolean booleanState) {
                Fragment testFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
                if (testFragment instanceof SearchResultsFragment) {
                    if ((searchMode.equals("searchProducts") || searchMode.equals("ahri") ||
                            searchMode.equals("searchOutdoorModel")) && pricingEnabled != booleanState) {
                        pageIndex = 0;
                        searchFragment.updateSearchHeader();
                        pricingEnabled = booleanState;
                        searchService.resetInventorySubjects();
                        searchService.resetPricingSubjects();
                        searchFragment.setAdapterData(searchFragment.productItems);
                        refreshResults(false);
                    }
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropped on pause and made again in onResume through subscribeRefresh.
        if (outdoorSearchSubscription != null) {
            outdoorSearchSubscription.unsubscribe();
        }
        setResumedState(false);
    }

    @Override
    public void onRestoreInstanceState(Bundle msg) {
        // Runs after onCreate, so searchHandle already exists. hasIntentExtras stays false and
        // savedState is non-null, so the loads replay the restored results.
        super.onRestoreInstanceState(msg);
        searchMode = msg.getString("searchModeKey");
        searchResult = msg.getParcelable("searchResult");
        inventoryResult = msg.getParcelable("inventoryResult");
        pricingResult = msg.getParcelable("pricingResult");
        searchFragment = (SearchResultsFragment) getSupportFragmentManager()
                .getFragment(msg, "searchResultFragment");
        searchFragment.searchResult = searchResult;
        searchFragment.adapterSubject = searchHandle;
    }

    @Override
    public void updateAuthState(Boolean authState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeAll();
    }
}
