/*
 * Hosts two fragments in one content frame: a system-needs search form and a results list. The
 * starting fragment comes from a deep link's "q" parameter or from the "currentFragment" intent
 * extra. The fragments report through EventSubjects. onSecond subscribes to the subjects of the
 * fragment named by its tag, and onFirst removes those subscriptions. When results arrive, the
 * activity collects their MPNs, asks ProductDetailsController for inventory and pricing, and
 * writes each response onto the matching products by MPN. Filtering runs in FilterActivity under
 * request code 1. The current results are passed through AppPreferences and read back in
 * onActivityResult.
 */
package com.selveno.presentation.activity;

import app.services.BranchInformationController;
import app.services.SearchController;
import app.services.ProductDetailsController;
import java.util.Objects;
import util.HelpDocument;
import app.util.AvailabilityHelper;
import app.util.AppPreferences;
import app.util.LocationTracker;
import app.base.BaseActivity2;
import app.api.StringEventListener;
import app.data.BaseViewModel;
import com.selveno.presentation.R;
import logging.Logger;
import app.domain.InventoryStatus;
import tutorial.TutorialGuide;
import actions.EventAction;
import rx.Subscription;
import events.EventSubject;
import koin.locator.ServiceLocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriProductBase;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.search.ahri.FurnaceUnitModelsPim;
import com.selveno.domain.models.search.ahri.IndoorUnitModelsPim;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;
import com.selveno.presentation.coreFragments.AhriResultsFragment;
import com.selveno.presentation.coreFragments.AhriSearchSystemNeedsFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

public class AhriFragmentActivity extends BaseActivity2 implements StringEventListener {
    private Toolbar toolbar;

    /**
     * Controls whether the filter menu item is shown and whether the filter tutorial runs in
     * refreshMenu.
     */
    private boolean resultsVisible = false;
    /**
     * True when the intent carried "searchResultsByCertificate"; showResults passes it to the
     * results fragment as hideSearchHeader.
     */
    private boolean fromCertificate = false;
    private Activity thisActivity = this;
    private File shareFile;
    private boolean storagePermissionFirst;

    private SearchController searchController;
    private AhriSearchSystemNeedsFragment systemNeedsFragment;
    private AhriResultsFragment resultsFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private Subscription searchSubscription;
    private Subscription refreshSubscription;
    private Subscription filterSubscription;
    private Subscription searchFormSubscription;
    private Subscription readySubscription;
    /**
     * Emits true when the save menu item is tapped. onSecond connects it to the results fragment's
     * refreshListener.
     */
    private EventSubject<Object> saveClickSubject = EventSubject.create();

    private String searchQuery;
    private DataProductSearch productInfo;
    /**
     * Sends filtered results back from FilterActivity to the results fragment's successListener,
     * which onSecond subscribes.
     */
    public EventSubject<Object> resultsReadySubject = EventSubject.create();

    /**
     * Creates new fragment instances; onCreate calls this before the first showFragment or
     * showSystemNeeds.
     */
    private void initFragments() {
        systemNeedsFragment = new AhriSearchSystemNeedsFragment();
        resultsFragment = new AhriResultsFragment();
    }

    private void readSearchQuery() {
        Uri uri = getIntent().getData();
        if (Objects.nonNull(uri) && uri.toString().toLowerCase(Locale.getDefault()).contains("q")) {
            searchQuery = uri.getQueryParameter("q");
        }
    }

    /**
     * Does nothing until results exist. The results go through AppPreferences instead of the
     * intent; only the current filter map travels as an extra. Request code 1 is matched in
     * onActivityResult.
     */
    private void openFilters() {
        if (searchResults != null) {
            ServiceLocator.get(AppPreferences.class).saveTempAhriResults(this, searchResults);
            Bundle bundle = new Bundle();
            bundle.putSerializable("filtersSelected",filtersSelected);
            Intent intent = new Intent(this, FilterActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    }

    private Subscription inventorySubscription = null;
    private Subscription inventoryErrorSubscription;
    private Subscription pricingSubscription;
    private Subscription pricingErrorSubscription;
    private Subscription resultsSubscription;
    private Subscription homeSubscription;

    private ArrayList<AhriProductBase> productList;
    private SuccessResultsInventory inventoryResult;
    private SuccessResultsPricing pricingResult;
    private AhriSearchResults searchResults;
    private ProductDetailsController productDetailsController;

    /**
     * Null checks are needed because these fields stay null until subscribeResults runs.
     */
    private void unsubscribeInventory() {
        if (inventorySubscription != null) {
            inventorySubscription.unsubscribe();
        }
        if (inventoryErrorSubscription != null) {
            inventoryErrorSubscription.unsubscribe();
        }
    }

    /**
     * The pricing subscriptions are created only when canViewPricing is true, so either one can
     * still be null here.
     */
    private void unsubscribePricing() {
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }
        if (pricingErrorSubscription != null) {
            pricingErrorSubscription.unsubscribe();
        }
    }

    /**
     * Requests inventory only when a valid branch is set. The request covers the single
     * "my_branch_id" branch, only the AVAILABLE status, and the tracker's last location. The
     * response arrives through inventorySubject, not as a return value.
     */
    private void fetchInventory(String[] mpns) {
        if (ServiceLocator.get(BranchInformationController.class).hasValidBranch()) {
            String[] branchIds = new String[] {(String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id")};
            String[] types = new String[]{InventoryStatus.AVAILABLE.toString()};
            Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();
            productDetailsController.requestInventoryByLevel(location, branchIds, mpns, null, types, false, true, ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_LIST);
        }
    }

    private void onResultsReceived(AhriSearchResults searchResults) {
        // The pair holds the set of MPNs first and the flattened product list second. productList
        // is replaced here and later changed by applyInventory and applyPricing.
        Pair<? extends Set<String>, ArrayList<AhriProductBase>> collection = AvailabilityHelper.collectAhriProducts(searchResults);
        productList = collection.second;
        Set<String> mpns = collection.first;
        String[] mpnArray = mpns.toArray(new String[mpns.size()]);

        if (mpnArray != null && mpnArray.length > 0) {
            // Subscribing before the requests are issued means the success and error handlers are
            // in place before any response is emitted. An empty MPN set requests nothing.
            subscribeResults();
            fetchInventory(mpnArray);
            // The account id is parsed with Integer.valueOf and widened to long; a non-numeric id
            // throws NumberFormatException.
            fetchPricing(mpnArray, Integer.valueOf(ServiceLocator.get(BaseViewModel.class).getAccountId()));
        }
    }

    /**
     * Does nothing when canViewPricing returns false. With no MPNs, it re-emits the cached
     * pricingResult on pricingSubject instead of making a request.
     */
    private void fetchPricing(String[] mpns, long groupId) {
        if (ServiceLocator.get(BaseViewModel.class).canViewPricing()) {
            String branchId = (String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id");
            if (mpns.length > 0) {
                productDetailsController.requestPricingIfLoggedIn(branchId, mpns, null, groupId);
            }
            else if (pricingResult != null) {
                productDetailsController.pricingSubject.onNext(pricingResult);
            }
        }
    }

    private void showResultCount(int count) {
        String message;
        // The resource string is a format pattern that takes the match count; for 12 results, 12
        // is substituted.
        message = String.format(this.getResources().getString(R.string.ahri_results_matches), count);
        showMessage(message);
    }

    /**
     * The menu items and the systemNeedsMenuVisible, saveMenuVisible and helpMenuVisible flags are
     * not declared in this class. Clear and refresh are always hidden here. The click listeners
     * return false.
     */
    private void refreshMenu() {
        clearMenuItem.setVisible(false);

        systemNeedsMenuItem.setVisible(systemNeedsMenuVisible);
        refreshMenuItem.setVisible(false);

        filterMenuItem.setVisible(resultsVisible);
        filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                openFilters();
                return false;
            }
        });

        saveMenuItem.setVisible(saveMenuVisible);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                saveClickSubject.onNext(true);
                return false;
            }
        });

        if (resultsVisible) {
            // Posting defers the tutorial until the current main-thread message has finished.
            // showOnce uses the key "tutorial_filter", so the tutorial appears a single time.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    TutorialGuide.with(activity)
                    .setIcon(R.drawable.arrow_filters)
                    .setAnchor(R.id.tutorial_filter)
                    .withOverlay()
                    .dismissible()
                    .showOnce("tutorial_filter");
                }
            });
        }

        if (helpMenuVisible) {
            helpMenuItem.setOnMenuItemClickListener(helpListener);
        }
    }

    @SuppressLint("CommitTransaction")
    private void showResults(Boolean addToBackStack) {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        resultsFragment.hideSearchHeader = fromCertificate;
        resultsFragment.searchResults = searchResults;
        resultsFragment.productSearch = productInfo;
        systemNeedsMenuVisible = false;
        resultsVisible = true;
        saveMenuVisible = false;
        replaceFragment(fragmentTransaction, resultsFragment, addToBackStack, "AhriMatchResults", R.id.content_frame);
    }

    @SuppressLint("CommitTransaction")
    private void showSystemNeeds() {
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        systemNeedsMenuVisible = true;
        resultsVisible = false;
        saveMenuVisible = false;

        replaceFragment(fragmentTransaction, systemNeedsFragment, true, "AhriSearchSystemNeeds", R.id.content_frame);
    }

    private void showFragment(String frag, Boolean addToBackStack) {
        // Tags match case-insensitively, so "AhriMatchResults" and "ahriMatchResults" both select
        // the results screen.
        if (frag.equalsIgnoreCase("ahriSearchSystemNeeds")) {
            showSystemNeeds();
        }
        else if (frag.equalsIgnoreCase("ahriMatchResults")) {
            showResults(addToBackStack);
        }
        else {
            // A tag that names neither screen, such as a deep link's search query, opens the
            // search form.
            showSystemNeeds();
        }
    }

    /**
     * Compares every inventory record with every product, so a record whose itemId matches several
     * products is set on each of them. The match ignores case. Products of other types get an
     * empty code and match only an empty itemId.
     */
    private void applyInventory(SuccessResultsInventory inventory) {
        for (int i = 0; i < inventory.inventories.size(); i++) {
            for (int j = 0; j < productList.size(); j++) {
                String code;
                if (productList.get(j) instanceof OutdoorUnitModelsPim) {
                    code = ((OutdoorUnitModelsPim) productList.get(j)).mpn;
                } else if (productList.get(j) instanceof IndoorUnitModelsPim) {
                    code = ((IndoorUnitModelsPim) productList.get(j)).mpn;
                } else if (productList.get(j) instanceof FurnaceUnitModelsPim) {
                    code = ((FurnaceUnitModelsPim) productList.get(j)).mpn;
                } else {
                    code = "";
                }
                if (inventory.inventories.get(i).itemId.equalsIgnoreCase(code)) {
                    productList.get(j).setInventory(inventory.inventories.get(i));
                }
            }
        }
    }

    /**
     * Same matching as applyInventory: each price goes to every product whose MPN equals its
     * itemId, ignoring case.
     */
    private void applyPricing(SuccessResultsPricing pricing) {
        for (int x = 0; x < pricing.prices.size(); x++) {
            for (int y = 0; y < productList.size(); y++) {
                String code;
                if (productList.get(y) instanceof OutdoorUnitModelsPim) {
                    code = ((OutdoorUnitModelsPim) productList.get(y)).mpn;
                } else if (productList.get(y) instanceof IndoorUnitModelsPim) {
                    code = ((IndoorUnitModelsPim) productList.get(y)).mpn;
                } else if (productList.get(y) instanceof FurnaceUnitModelsPim) {
                    code = ((FurnaceUnitModelsPim) productList.get(y)).mpn;
                } else {
                    code = "";
                }
                if (pricing.prices.get(x).itemId.equalsIgnoreCase(code)) {
                    productList.get(y).setPricing(pricing.prices.get(x));
                }
            }
        }
    }

    /**
     * The subscriptions stopped here are created by onSecond for the same tag, so onSecond must
     * run first. The system-needs tag is compared with exact case, while the results tag is
     * compared ignoring case.
     */
    @Override
    public void onFirst(String tag) {
        if (tag.equals("ahriSearchSystemNeeds")) {
            searchFormSubscription.unsubscribe();
        }
        else if (tag.equalsIgnoreCase("ahriMatchResults")) {
            homeSubscription.unsubscribe();
            resultsSubscription.unsubscribe();
            if (readySubscription != null) {
                readySubscription.unsubscribe();
            }
        }
    }

    @Override
    public void onFlagChanged(Boolean connected) {
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onSecond(String tag) {
        if (tag.equalsIgnoreCase("ahriSearchSystemNeeds")) {
            showMessage(getResources().getString(R.string.ahri_verify_and_search));

            systemNeedsMenuVisible = true;
            resultsVisible = false;
            saveMenuVisible = false;

            // resultsSubject moves the activity to the results screen; readySubject restores the
            // search-form menu state.
            searchFormSubscription = systemNeedsFragment.resultsSubject.subscribe(onSearchComplete);
            readySubscription = systemNeedsFragment.readySubject.subscribe(onSearchReady);
        }
        else if (tag.equalsIgnoreCase("ahriMatchResults")) {
            systemNeedsMenuVisible = false;
            resultsVisible = true;
            saveMenuVisible = false;


            homeSubscription = resultsFragment.homeSubject.subscribe(homeClickAction);
            refreshSubscription = resultsFragment.refreshSubject.subscribe(onResultsRefresh);
            resultsSubscription = resultsFragment.resultsSubject.subscribe(onResultsCount);
            filterSubscription = saveClickSubject.subscribe(resultsFragment.refreshListener);
            // This subscription is not stored in a field, so neither onFirst nor onPause removes
            // it.
            resultsReadySubject.subscribe(resultsFragment.successListener);
        }
    }

    /**
     * Handles new results from SearchController: it stores them, clears any selected filters, and
     * shows the match count.
     */
    private EventAction<AhriSearchResults> onAhriResults = new EventAction<AhriSearchResults>() {
        @Override
        public void call(AhriSearchResults results) {
            searchResults = results;
            filtersSelected = null;
            showResultCount(searchResults.data.size());
        }
    };

    private EventAction<Object> homeClickAction = new EventAction<Object>() {
        @Override
        public void call(Object homeClick) {
        }
    };

    /**
     * Switches to results without a back-stack entry, so the back key from results skips past the
     * replaced form entry.
     */
    private EventAction onSearchComplete = new EventAction() {
        @Override
        public void call(Object o) {
            systemNeedsMenuVisible = false;
            resultsVisible = true;
            refreshMenu();
            showFragment("ahriMatchResults", false);
        }
    };

    private EventAction onSearchReady = new EventAction() {
        @Override
        public void call(Object o) {
            resultsVisible = false;
            systemNeedsMenuVisible = true;
            refreshMenu();
        }
    };

    private MenuItem.OnMenuItemClickListener helpListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // storagePermissionFirst is read fresh from AppPreferences in each onResume before
            // this can run.
            HelpDocument.open(storagePermissionFirst, thisActivity, shareFile, getString(R.string.Ahri_help), getString(R.string.ahri_help_title));
            return false;
        }
    };

    private EventAction<Object> onInventoryError = new EventAction<Object>() {
        @Override
        public void call(Object inventoryError) {
            // The error payload is cast to Exception, so any other type emitted on inventoryError
            // throws ClassCastException.
            Exception inventoryException = (Exception) inventoryError;
            logger.log("AhriFragmentActivity", 'e', "InventoryFailureHandler: " + inventoryException.getMessage());

            resultsFragment.showActionBanner(getResources().getString(R.string.no_Inventory));

            // Removing both subscriptions means later inventory events are ignored until
            // subscribeResults runs again.
            unsubscribeInventory();
        }
    };

    private EventAction<Object> onPricingError = new EventAction<Object>() {
        @Override
        public void call(Object pricingError) {
            Exception pricingException = (Exception) pricingError;
            logger.log("AhriFragmentActivity", 'e', "PricingFailureHandler: " + pricingException.getMessage());

            resultsFragment.showActionBanner(getResources().getString(R.string.no_Pricing));

            unsubscribePricing();
        }
    };

    private EventAction<Object> onPricingSuccess = new EventAction<Object>() {
        @Override
        public void call(Object pricingResults) {
            // Cached so fetchPricing can re-emit it when it is called with no MPNs.
            pricingResult = (SuccessResultsPricing) pricingResults;
            unsubscribePricing();
            applyPricing(pricingResult);
        }
    };

    private EventAction<Object> onInventorySuccess = new EventAction<Object>() {
        @Override
        public void call(Object inventoryResults) {
            inventoryResult = (SuccessResultsInventory) inventoryResults;
            applyInventory(inventoryResult);
            unsubscribeInventory();
        }
    };

    private EventAction<Object> onResultsRefresh = new EventAction<Object>() {
        @Override
        public void call(Object refreshClick) {
            // Re-runs the inventory and pricing requests for the results currently held.
            onResultsReceived(searchResults);
        }
    };

    private EventAction<Object> onResultsCount = new EventAction<Object>() {
        @Override
        public void call(Object results) {
            // The payload from the results fragment is cast to AhriSearchResults and replaces the
            // stored results; the filters are then cleared.
            searchResults = (AhriSearchResults) results;
            showResultCount(searchResults.data.size());
            filtersSelected = null;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bundle bundle = null;

        // Request code 1 comes only from openFilters. The extras hold a nested "filterReturn"
        // bundle, which contains "filtersSelected".
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                bundle = (Bundle)data.getExtras().get("filterReturn");
                Object map = bundle.get("filtersSelected");
                if (map != null && map instanceof HashMap) {
                    // The HashMap is copied into a TreeMap, so filter keys are kept in sorted
                    // order.
                    filtersSelected = new TreeMap( (HashMap<String, HashSet<String>>) map);
                }
                AppPreferences ahriPreferences = ServiceLocator.get(AppPreferences.class);
                AhriSearchResults result = ahriPreferences.getTempAhriResults(this);

                // The filtered results come from AppPreferences, not the intent. With 5 matches,
                // the count 5 is shown, the results are sent to the fragment, and inventory and
                // pricing are requested; with none, nothing changes.
                if (result != null && result.data.size() > 0) {
                    showResultCount(result.data.size());
                    resultsReadySubject.onNext(result);
                    onResultsReceived(result);
                }
            }
        }
    }

    /**
     * Maps filter names to selected values; null means no filters are applied, and it is reset
     * whenever new results arrive.
     */
    TreeMap<String, HashSet<String>> filtersSelected;

    @Override
    public void onBackPressed() {
        // While fragment entries remain, back pops one entry; only on an empty back stack does the
        // default handling run.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        }
        else {
            fragmentManager.popBackStack();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        homeEnabled = false;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportToolbar(toolbar);

        showHomeButton(true);

        searchController = ServiceLocator.get(SearchController.class);
        logger = ServiceLocator.get(Logger.class);
        productDetailsController = ServiceLocator.get(ProductDetailsController.class);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        readSearchQuery();

        // Without a "q" deep-link parameter, the starting fragment comes from the
        // "currentFragment" extra on a fresh launch. getExtras must not be null; a link without
        // one opens the search form.
        if ((searchQuery == null || searchQuery.isEmpty()) && getIntent().getData() == null) {
            // Extras are read only on a fresh launch; when savedInstanceState is present they are
            // skipped, and searchQuery stays null.
            if(!getIntent().getExtras().isEmpty() && savedInstanceState == null) {
                if (getIntent().getExtras().getString("currentFragment") != null) {
                    searchQuery = getIntent().getExtras().getString("currentFragment");
                }
                else {
                    logger.log("AhriFragmentActivity", 'e', "AhriFragmentActivity could not find currentFragment in Intent Extras.");
                    throw new IllegalArgumentException("Activity extras does not include currentFragment");
                }

                // productInfo and the certificate results are optional here; productInfo becomes
                // required below for the results screen.
                productInfo = getIntent().getExtras().getParcelable("productInfo");
                AhriSearchResults bpcResults = getIntent().getExtras().getParcelable("searchResultsByCertificate");

                if (bpcResults != null) {
                    searchResults = bpcResults;
                    fromCertificate = true;
                }

                if (searchQuery.equalsIgnoreCase("ahriMatchResults")) {
                    if (productInfo == null) {
                        logger.log("AhriFragmentActivity", 'e', "AhriFragmentActivity Intent Extras does not contains product info.");
                        throw new IllegalArgumentException("Activity can not find extras");
                    }

                }
            }
            else if (getIntent().getExtras().isEmpty() && savedInstanceState == null) {
                logger.log("AhriFragmentActivity", 'e', "AhriFragmentActivity Intent Extras were empty.");
                throw new IllegalArgumentException("Activity can not find extras");
            }
        }

        // Subscribed before the fragments are shown, so results emitted by SearchController during
        // the first display are handled.
        searchSubscription = searchController.ahriResults.subscribe(onAhriResults);

        initFragments();

        // A non-matching tag, such as a deep-link query, makes showFragment show the search form.
        if (searchQuery != null) {

            showFragment(searchQuery, true);

        }
        else {
            // Reached when there is no deep-link query and no "currentFragment", for example when
            // the activity is recreated from saved state.
            showSystemNeeds();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        refreshMenu();

        return true;
    }

    @Override
    public void onDestroy() {
        finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume subscribes searchSubscription again after a pause.
        searchSubscription.unsubscribe();
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
        if (filterSubscription != null) {
            filterSubscription.unsubscribe();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        // Read again on each resume so the help listener uses the current permission-request
        // state.
        storagePermissionFirst = appPreferences.isFirstStoragePermissionRequest(this);

        // Resubscribes only after onPause has unsubscribed, which avoids two active handlers for
        // the same results stream.
        if (searchSubscription != null && searchSubscription.isUnsubscribed()) {
            searchSubscription = searchController.ahriResults.subscribe(onAhriResults);
        }
    }

    /**
     * Each call replaces the stored Subscription references. The pricing handlers are attached
     * only when canViewPricing is true.
     */
    public void subscribeResults() {
        inventorySubscription = productDetailsController.inventorySubject.subscribe(onInventorySuccess);
        inventoryErrorSubscription = productDetailsController.inventoryError.subscribe(onInventoryError);

        if (ServiceLocator.get(BaseViewModel.class).canViewPricing()) {
            pricingSubscription = productDetailsController.pricingSubject.subscribe(onPricingSuccess);
            pricingErrorSubscription = productDetailsController.pricingError.subscribe(onPricingError);
        }
    }
}
