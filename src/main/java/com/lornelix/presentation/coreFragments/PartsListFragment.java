/*
 * Shows the parts list for a searched part number, groups its rows into critical-part, category
 * and uncategorized sections, and fills each row with inventory and pricing fetched page by page.
 * onResume subscribes to the parts controller's subjects. Each parts emission rebuilds the rows,
 * installs a new PricingListAdapter wired to the click, range and filter actions, and calls
 * refreshItems to request inventory and pricing for the current page. Replies come back through
 * subjects on ProductDetailsController and are matched to rows by trimmed item id. A scroll
 * listener pins the floating header and asks for the next page, and add-to-cart attaches its
 * one-shot result handlers before it sends the request.
 */
package com.lornelix.presentation.coreFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import app.account.usecase.IsUserAuthenticatedUseCase;
import app.api.StringEventListener;
import app.data.BaseViewModel;
import app.navigation2.NavigationIntents;
import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.services.BranchInformationController;
import app.services.EntitlementPopUp;
import app.services.PartsListController;
import app.services.ProductDetailsController;
import app.ui.adapters.PricingListAdapter;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;
import app.util.LocationTracker;
import app.util.MaterialDialogs;
import network.NetworkChecker;
import app.util.ParamsBuilder;
import app.util.ProductKeyBuilder;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.partsList.Parts;
import com.selveno.domain.models.partsList.PartsList;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;

import rx.functions.Action1;

import app.productdetail.model.ListItem;
import app.productdetail.model.ProductItem;

import logging.Logger;

import validation.ValidationErrorResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import app.productdetail.model.CategoryItem;

import app.domain.InventoryStatus;
import app.domain.Brand2;
import app.domain.ItemType;

import koin.locator.ServiceLocator;

import rx.Observable;
import rx.Subscription;

import app.config.AppConfig;

/**
 * The host activity must implement StringEventListener, because onCreate casts it to one. The
 * fragment arguments must also carry the search criteria and the visibility flag read in onCreate.
 */
public class PartsListFragment extends BaseFragment {

    private Context context;
    private View rootView;
    private Activity activity;
    LinearLayout stickyHeader;
    RelativeLayout addToCartBar;
    /**
     * Created in onCreate, so subscribers can attach only after that. Tapping the add-to-cart bar
     * emits the current criteria on it.
     */
    public rx.subjects.PublishSubject<Object> refreshSubject;

    private Logger logger;
    /**
     * Set by the parts error handler. adjustLayoutHeights reads it to push the search bar down by
     * extra padding when a request has failed.
     */
    private boolean requestFailed = false;
    private boolean visibleToUser;
    /**
     * Set in onActivityResult after the user picks another branch. While it is true, refreshItems
     * requests the whole number and code arrays instead of one page. Only onCreate sets it back to
     * false.
     */
    private boolean branchChanged;
    /**
     * Rebuilt on every visibility change. Because it is deferred, each subscriber reads
     * visibleToUser at the moment it subscribes rather than at the moment it was built.
     */
    private Observable<Boolean> visibleObservable;
    private StringEventListener eventListener;
    private PartsListController partsRepository;
    private ProductDetailsController inventoryService;
    private BaseViewModel pricingSettings;
    public Observable<CharSequence> searchTextObservable;
    private LinearLayout loadingOverlay;
    private ImageView loadingIcon;
    private TextView messageText;
    private ImageButton retryButton;

    private ListView listView;
    private View listHeader;

    private TextView partNumberView;
    private TextView descriptionView;
    private TextView brandView;
    private TextView branchView;
    private TextView branchNameView;
    private EditText searchField;
    private Typeface typeface;
    private ImageView clearSearchButton;
    private ImageView searchIcon;
    private RelativeLayout headerContainer;
    private Space headerSpacer;
    private TabLayout tabLayout;

    /**
     * Read from the "partsListVisibility" argument and false when that argument is missing. It
     * gates the add-to-cart bar, the sticky offset, the add-to-cart dialog and the validation
     * subscription made in onResume.
     */
    private boolean listVisibility;
    /**
     * The search term from the "partsListCriteriaKey" argument. subscribeToParts compares it,
     * ignoring case, with the part number that comes back.
     */
    private String criteria;
    private PricingListAdapter partsAdapter;

    /**
     * Product rows whose inventory and pricing are being requested. refreshItems and loadPages
     * rebuild this list through AvailabilityHelper, and applyInventory and applyPricing write
     * reply data into these same row objects.
     */
    private ArrayList<ProductItem> listItems;
    private SuccessResultsInventory inventoryResults;
    private SuccessResultsPricing pricingResults;
    /**
     * pageCount goes up by one for each inventory reply. It selects the page refreshItems requests
     * next and sets the scroll threshold. lastLoadedPage holds the pageCount at which scrolling
     * last triggered a load. onResume and the part picker reset both to 0.
     */
    private int pageCount, lastLoadedPage;
    // Replies still due from the pages loadPages requested; the listeners stay until the last one.
    private int inventoryRepliesDue, pricingRepliesDue;
    /**
     * The last parts response and its rows. The retry link, a branch change and scroll paging all
     * re-request from these.
     */
    private Parts currentParts;
    private ArrayList<ListItem> currentItems;
    Subscription partsSubscription;
    Subscription partsErrorSubscription;
    Subscription availabilitySubscription;
    private Subscription inventorySubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription pricingSubscription;
    private Subscription pricingErrorSubscription;
    private Subscription branchErrorSubscription;
    private Subscription orderSuccessSubscription;
    private Subscription orderErrorSubscription;
    public Subscription addToCartSubscription;

    /**
     * The number of rows per page, used for the scroll threshold and for counting pages in
     * loadPages. For example, 31 codes make 3 pages.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * How many rows before the end of the loaded pages the next page is asked for. With pageCount
     * 2 the threshold is 30, so first 20 plus visible 6 plus 5 gives 31, which reaches it.
     */
    private static final int PAGE_BUFFER = 5;

    /**
     * Used both as the request code and as the result code that onActivityResult expects back from
     * branch lookup.
     */
    private static final int BRANCH_UPDATED_RESULT = 1;

    /**
     * partNumbers feed inventory requests and partCodes feed pricing requests. AvailabilityHelper
     * fills both from the rows and adds the matching rows to listItems as it goes.
     */
    private String [] partNumbers;
    private String[] partCodes;
    /**
     * Set to true once a part has been chosen from the validation picker, and back to false when
     * parts or an error arrive. While it is true, the combined stream in setUserVisibleHint does
     * not open the add-to-cart dialog.
     */
    private boolean inventoryLoading;

    /**
     * Maps each parts emission to freshly built rows and is observed on the main thread. It is
     * built only in onResume, so a visibility change before the first resume wires no dialog
     * stream.
     */
    private Observable<ArrayList<ListItem>> inventoryListObservable;

    /**
     * A signed-out user or a missing network only gets a message. Otherwise the three cart result
     * handlers are attached before the request goes out. The position indexes visibleItems, so it
     * counts rows of the current filtered view, and the cast assumes only product rows emit here.
     */
    private Action1<Integer> onAddToCartClick = new Action1<Integer>() {
        @Override
        public void call(Integer position) {
            if (!ServiceLocator.getService(IsUserAuthenticatedUseCase.class).value()) {
                MaterialDialogs.showTitledMessage(activity, StringRes.loginRequiredMessage, android.R.string.ok);
                return;
            }
            if (!NetworkChecker.isConnected()) {
                MaterialDialogs.showTitledMessage(activity, StringRes.noNetworkMessage, android.R.string.ok);
                return;
            }
            ProductItem result = (ProductItem) partsAdapter.visibleItems.get(position);
            subscribeOrderSuccess();
            subscribeOrderFailure();
            subscribeOrderTimeout();
            ServiceLocator.getService(EntitlementPopUp.class).show(getHostActivity());
            String key = ProductKeyBuilder.build(result);
            // The cart request adds a quantity of "1" of the product identified by the built key.
            HashMap<String, String> orderDetails = ParamsBuilder.build(key, "1");
            inventoryService.addItemToCart(orderDetails);
        }
    };

    /**
     * Opens full details when the product has an id and positive available stock. Otherwise, a
     * part with supersedes requests its history and opens the supersedes screen with an empty id.
     * A product id without stock still opens details, and anything else shows an unavailable
     * message.
     */
    private Action1<Integer> onItemClick = new Action1<Integer>() {
        @Override
        public void call(Integer position) {
            ProductItem itemClicked = (ProductItem) partsAdapter.visibleItems.get(position);
            if (!itemClicked.part.productId.equals("") && itemClicked.inventory != null && itemClicked.inventory.totalQtyAvailable > 0) {
                openProductDetails(itemClicked.part.productId, "productDetails");
            } else {
                if (itemClicked.part.hasSupersedes) {
                    partsRepository.requestSupersedesHistory(itemClicked.part.partNum);
                    openProductDetails("", "productDetailsSupersedes");
                } else if (!itemClicked.part.productId.equals("")) {
                    openProductDetails(itemClicked.part.productId, "productDetails");
                } else {
                    MaterialDialogs.showTitledMessage(activity, StringRes.productDetailsUnavailable, android.R.string.ok);
                }
            }
        }
    };

    /**
     * The adapter emits a pair of the lower position and the page size when the selection range
     * changes.
     */
    private Action1<Pair<Integer, Integer>> onLoadRange = new Action1<Pair<Integer,Integer>>() {
        @Override
        public void call(Pair<Integer, Integer> positions) {
            int lowerPosition = positions.first;
            int pageSize = positions.second;
            loadNextItems(lowerPosition, pageSize);
        }
    };

    /**
     * Copies the filtered results because loadPages removes entries from the list it is given, and
     * the adapter's own list must stay untouched.
     */
    private Action1<Object> onLoadPages = new Action1<Object>() {
        @Override
        public void call(Object result) {
            ArrayList<ListItem> loadItems = new ArrayList<>((List<ListItem>)result);
            loadPages(loadItems);
        }
    };

    /**
     * Runs on the UI thread. It scrolls by the current scrollY plus the height of the first
     * visible child over 2000 ms, so it needs at least one child on screen.
     */
    Action1<? super Integer> scrollToNextAction = new Action1<Object>() {
        @Override
        public void call(Object position) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int scrollPosition = listView.getScrollY() + listView.getChildAt(0).getHeight();
                    listView.smoothScrollBy(scrollPosition, 2000);
                }
            });
        }
    };

    /**
     * Each reply advances pageCount, which moves refreshItems to the next page and raises the
     * scroll threshold by PAGE_SIZE.
     */
    private Action1<Object> onInventoryLoaded = new Action1<Object>() {
        @Override
        public void call(Object content) {
            inventoryResults = (SuccessResultsInventory) content;
            pageCount++;
            applyInventory(inventoryResults);
            if (--inventoryRepliesDue <= 0) {
                unsubscribeInventory();
            }
        }
    };

    /**
     * Shows the error overlay and applies an empty result, then still counts the reply as done.
     * pageCount is not advanced, so the next refresh asks for the same page again.
     */
    private Action1<Object> onInventoryFailed = new Action1<Object>() {
        @Override
        public void call(Object error) {
            logger.log("partsListFragment", 'e', "InventoryFailureHandler: " + ((Exception) error).getMessage());
            showErrorState();
            refreshLayoutOnGlobalLayout();
            inventoryResults = new SuccessResultsInventory();
            applyInventory(inventoryResults);
            if (--inventoryRepliesDue <= 0) {
                unsubscribeInventory();
            }
        }
    };

    /**
     * Pricing replies do not touch pageCount. Only inventory replies drive paging.
     */
    private Action1<Object> onPricingLoaded = new Action1<Object>() {
        @Override
        public void call(Object content) {
            pricingResults = (SuccessResultsPricing) content;
            applyPricing(pricingResults);
            if (--pricingRepliesDue <= 0) {
                unsubscribePricing();
            }
        }
    };

    /**
     * Only logs the failure. It does not decrement pricingRepliesDue or remove the pricing
     * handlers.
     */
    private Action1<Object> onPricingFailed = new Action1<Object>() {
        @Override
        public void call(Object error) {
            logger.log("partsListFragment", 'e', "PricingFailureHandler: " + ((Exception) error).getMessage());
        }
    };

    /**
     * A validation error means several parts matched. Their numbers are pulled from the error and
     * offered in a picker, and the choice is requested through createBranchPicker.
     */
    private void subscribeToAvailability() {
        availabilitySubscription = partsRepository.partsValidationSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object content) {
                ServiceLocator.getService(EntitlementPopUp.class).dismiss();
                ValidationErrorResponse error = (ValidationErrorResponse)content;
                List<String> partNumbers = partsRepository.extractPartNumbers(error);
                showBranchPicker(partNumbers);
                inventoryLoading = true;
            }
        });
    }

    /**
     * Handles every parts response. The checks below only overlay a message: an empty part number
     * hides the search, results and header, and a number that differs from the criteria shows both
     * values. Both cases still fall through to building and showing the rows.
     */
    private void subscribeToParts() {
        partsSubscription = partsRepository.partsSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object content) {
                ServiceLocator.getService(EntitlementPopUp.class).dismiss();
                Parts parts = (Parts)content;
                // Resets the overlay and containers first, so a message left over from the
                // previous response does not stay on screen.
                showLoading();
                if (parts.data.partNum.length() == 0) {
                    String message = getResources().getString(StringRes.noPartsFound);
                    messageText.setText(message);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    hideErrorViews();
                } else if (criteria != null && !parts.data.partNum.equalsIgnoreCase(criteria)) {
                    String message = String.format(AppUtils.getLocaleForContext(context), getResources().getString(StringRes.partNumberMismatchFormat), criteria, parts.data.partNum);
                    messageText.setText(message);
                    loadingOverlay.setVisibility(View.VISIBLE);
                    attachScrollListener();
                }
                showPartHeader(parts);
                updateAddToCartBar(parts);
                ArrayList<ListItem> items = buildListItems(parts);
                boolean displayPartsDialog = ServiceLocator.getService(AppPreferences.class).getShowPartsSearchDialog(context);
                // The dialog opens only when the preference is on, there is at least one row and
                // this list is the visible one.
                if(displayPartsDialog && !items.isEmpty() && listVisibility) {
                    showAddToCartDialog(items);
                }
                // A new adapter is made for each response, and its click, range and filter streams
                // are wired to this fragment's actions.
                partsAdapter = new PricingListAdapter(context, items);
                partsAdapter.categoryClicks.subscribe(onItemClick);
                partsAdapter.detailClicks.subscribe(onAddToCartClick);
                partsAdapter.selectionChanges.subscribe(onLoadRange);
                partsAdapter.filteredResults.subscribe(onLoadPages);
                listView.setAdapter(partsAdapter);
                // currentItems is set before refreshItems runs and currentParts after it. Both are
                // read by the scroll listener and the retry link for later pages.
                currentItems = items;
                adjustLayoutHeights(requestFailed);
                refreshItems(parts, items);
                currentParts = parts;
                refreshLayoutOnGlobalLayout();
                inventoryLoading = false;
            }
        });

        // Receives a message string. It hides the results, puts the message in the part number
        // view and sets requestFailed, so that the next layout pass adds error padding.
        Action1<Object> errorHandler = new Action1<Object>() {
            @Override
            public void call(Object content) {
                ServiceLocator.getService(EntitlementPopUp.class).dismiss();
                String message = (String)content;
                logger.log("PartsList request failure", 'e', message);
                rootView.findViewById(IdRes.results).setVisibility(View.GONE);
                requestFailed = true;
                partNumberView.setText(message);
                refreshLayoutOnGlobalLayout();
                inventoryLoading = false;
            }
        };
        partsErrorSubscription = partsRepository.partsErrorSubject.subscribe(errorHandler);
    }

    /**
     * Runs on pause. Inventory, pricing and cart result subscriptions are left alone here.
     */
    private void unsubscribeAll() {
        if (partsSubscription != null) {
            partsSubscription.unsubscribe();
        }
        if (partsErrorSubscription != null) {
            partsErrorSubscription.unsubscribe();
        }
        if (availabilitySubscription != null) {
            // Swapping in a fresh BehaviorSubject drops the last validation error. A
            // BehaviorSubject would otherwise replay that error to the next subscriber on resume
            // and reopen the picker.
            partsRepository.partsValidationSubject = rx.subjects.BehaviorSubject.create();
            availabilitySubscription.unsubscribe();
            partsRepository.partsValidationSubject = rx.subjects.BehaviorSubject.create();
        }
        if (addToCartSubscription != null) {
            addToCartSubscription.unsubscribe();
        }
    }

    private void showBranchName() {
        String name = ServiceLocator.getService(BranchInformationController.class).getBranchDisplayName();
        branchNameView.setText(name);
    }

    /**
     * Maps the reply by item id, so a later duplicate id wins. Each row looks up its own trimmed
     * item id, and rows without a match keep their current inventory. For example, a row " 123 "
     * matches a reply id "123".
     */
    private void applyInventory(SuccessResultsInventory results) {
        LinkedHashMap<String, DataInventory> map = new LinkedHashMap<>();
            for (int i=0; i<results.inventories.size(); i++) {
                map.put(results.inventories.get(i).itemId, (DataInventory) results.inventories.get(i));
            }
            for (int i=0; i<listItems.size(); i++) {
                DataInventory productInventory = map.get(listItems.get(i).part.itemId.trim());
                if (productInventory != null) {
                    listItems.get(i).setInventory(map.get(listItems.get(i).part.itemId.trim()));
                }
            }
    }

    /**
     * Works the same way as applyInventory, but for prices: rows are matched by trimmed item id
     * and unmatched rows are left unchanged.
     */
    private void applyPricing(SuccessResultsPricing results) {
        LinkedHashMap<String, DataPricing> map = new LinkedHashMap<>();
        for (int i=0; i<results.prices.size(); i++) {
            map.put(results.prices.get(i).itemId, (DataPricing) results.prices.get(i));
        }
        for (int i=0; i<listItems.size(); i++) {
            DataPricing productPricing = map.get(listItems.get(i).part.itemId.trim());
            if (productPricing != null) {
                listItems.get(i).setPricing(map.get(listItems.get(i).part.itemId.trim()));
            }
        }
    }

    /**
     * Each cart handler removes its own subscription on its first event, so it reacts to only one
     * outcome per click. The handlers are observed on the main thread because they show toasts.
     */
    private void subscribeOrderFailure() {
        Action1<? super Throwable> handler = new Action1<Throwable>() {
            @Override
            public void call(Throwable content) {
                ServiceLocator.getService(EntitlementPopUp.class).dismiss();
                branchErrorSubscription.unsubscribe();
                Toast.makeText(context, context.getResources().getString(StringRes.addToCartFailed), Toast.LENGTH_SHORT).show();
            }
        };
        branchErrorSubscription = inventoryService.addToCartError.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(handler);
    }

    /**
     * Unsubscribing before the count refresh means any count that refresh publishes is not treated
     * as another successful add.
     */
    private void subscribeOrderSuccess() {
        Action1<Object> handler = new Action1<Object>() {
            @Override
            public void call(Object content) {
                ServiceLocator.getService(EntitlementPopUp.class).dismiss();
                Toast.makeText(context, context.getResources().getString(StringRes.addToCartSuccess), Toast.LENGTH_SHORT).show();
                orderSuccessSubscription.unsubscribe();
                inventoryService.refreshCartItemCount();
            }
        };
        orderSuccessSubscription = inventoryService.cartCountSubject.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(handler);
    }

    /**
     * Fires when the cart session request reports an error, rather than the add itself.
     */
    private void subscribeOrderTimeout() {
        Action1<? super Throwable> handler = new Action1<Throwable>() {
            @Override
            public void call(Throwable content) {
                ServiceLocator.getService(EntitlementPopUp.class).dismiss();
                orderErrorSubscription.unsubscribe();
                Toast.makeText(context, context.getResources().getString(StringRes.cartRequestFailed), Toast.LENGTH_SHORT).show();
            }
        };
        orderErrorSubscription = inventoryService.cartSessionError.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(handler);
    }

    /**
     * For the CE and PP brands, a "BOM" section holding every part is inserted first, so it leads
     * the insertion-ordered categories. A part can appear several times. For example, with brand
     * CE, A (critical, "Motor") and B (no category) give: critical header, A; BOM header, A, B;
     * Motor header, A; then B on its own.
     */
    private ArrayList<ListItem> buildListItems(Parts list) {
        ArrayList<ListItem> items = new ArrayList<>();
        LinkedHashMap<String, ArrayList<PartsList>> categories = new LinkedHashMap<>();
        LinkedHashMap<String, ArrayList<PartsList>> critical = new LinkedHashMap<>();
        ArrayList<PartsList> noCategories = new ArrayList<>();

        if ((AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString())||
                AppConfig.brand.equalsIgnoreCase(Brand2.PP.toString()))
                && !list.data.partsList.isEmpty()) {
            categories.put("BOM", new ArrayList<PartsList>());
        }

        for (PartsList result : list.data.partsList) {
            // Only one key is ever used in this map, so its size is 1 exactly when at least one
            // part is critical.
            if (result.isCriticalPart) {
                if (critical.containsKey("criticalParts")) {
                    critical.get("criticalParts").add(result);
                } else {
                    ArrayList<PartsList> criticalList = new ArrayList<>();
                    criticalList.add(result);
                    critical.put("criticalParts", criticalList);
                }
            }
            if (categories.containsKey("BOM")) {
                categories.get("BOM").add(result);
            }
            if (!result.partCategory.equals("")) {
                if (categories.containsKey(result.partCategory)) {
                    categories.get(result.partCategory).add(result);
                } else {
                    ArrayList<PartsList> categoryList = new ArrayList<>();
                    categoryList.add(result);
                    categories.put(result.partCategory, categoryList);
                }
            } else {
                noCategories.add(result);
            }
        }
        if (critical.size() > 0) {
            ArrayList<PartsList> criticalList = critical.get("criticalParts");
            // Clicking a section header toggles the enabled state of each of its rows through the
            // itemClicks subscription. Rows inside sections are drawn without dividers.
            CategoryItem item = new CategoryItem(ItemType.CATEGORY, criticalList.size(), context.getString(StringRes.criticalPartsTitle), false);
            items.add(item);
            item.loadMore.subscribe(scrollToNextAction);
            for (PartsList result : criticalList) {
                ProductItem category = new ProductItem(ItemType.RESULT, result);
                category.hasDivider = false;
                item.itemClicks.subscribe(category.enabledToggle);
                items.add(category);
            }
        }

        if (categories.size() > 0) {
            Set<String> keys = categories.keySet();
            int index = 0;
            for (String key : keys) {
                ArrayList<PartsList> categoryList = categories.get(key);
                CategoryItem item = new CategoryItem(ItemType.CATEGORY, categoryList.size(), key, false);
                items.add(item);
                for (PartsList result : categoryList) {
                    ProductItem category = new ProductItem(ItemType.RESULT, result);
                    item.itemClicks.subscribe(category.enabledToggle);
                    category.hasDivider = false;
                    items.add(category);
                }
                // Only the last category header gets the scroll-on-load-more action. The critical
                // header always gets it.
                if (index == keys.size()-1) {
                    item.loadMore.subscribe(scrollToNextAction);
                }
                index++;
            }
        }

        // Parts without a category come last, with no header and with the default divider.
        if (noCategories.size() > 0) {
            for (PartsList result: noCategories) {
                items.add(new ProductItem(ItemType.RESULT, result));
            }
        }
        return items;
    }

    private void showPartHeader(Parts parts) {
        partNumberView.setText(context.getResources().getString(StringRes.partNumberLabel) + " " + parts.data.partNum);
        descriptionView.setText(parts.data.itemId + " " + parts.data.partDescription);
    }

    /**
     * When the list is visible, the floating header stops at the list header height minus its own
     * height. Otherwise it stops below the tabs, or at 0 when no tab layout was found.
     */
    private int getStickyOffset() {
        if (listVisibility) {
            int height = listHeader.getHeight() - headerContainer.getHeight();
            return height;
        } else {
            if (tabLayout != null) {
                return tabLayout.getHeight();
            }
        }
        return 0;
    }

    /**
     * Used when no parts were found, so only the message overlay remains.
     */
    private void hideErrorViews() {
        rootView.findViewById(IdRes.searchContainer).setVisibility(View.GONE);
        rootView.findViewById(IdRes.results).setVisibility(View.GONE);
        rootView.findViewById(IdRes.itemHeaderParts).setVisibility(View.GONE);
    }

    /**
     * The next page loads only when all four conditions hold. For example, pageCount 2 and
     * lastLoadedPage 1 with 30 request rows gives a threshold of 30. Then first 22 plus visible 5
     * plus 5 gives 32, which passes, so lastLoadedPage becomes 2 and refreshItems runs once.
     */
    private void attachScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                int scrollItemsCount = pageCount * PAGE_SIZE;
                if (listItems != null) {
                    boolean itemsEmpty = listItems.size() >= scrollItemsCount;
                    boolean hasMoreItems = lastLoadedPage < pageCount;
                    boolean findNewItems = first + visible + PAGE_BUFFER >= scrollItemsCount;
                    boolean scrolledUp = first != 0;
                    if (itemsEmpty && hasMoreItems && findNewItems && scrolledUp) {
                        lastLoadedPage = pageCount;
                        refreshItems(currentParts, currentItems);
                    }
                }
                // While the banner header row is still at the top of the list, the floating header
                // follows it upward as the first child's top goes negative. The max then pins it
                // at the sticky offset, and the sticky bar sits directly above it.
                if (listView.getFirstVisiblePosition() == 0) {
                    View firstChild = listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                    }
                    int headerY = listHeader.getTop();
                    int stickyY = Math.max(getStickyOffset(), headerY + topY);
                    headerContainer.setY(stickyY);
                    stickyHeader.setY(headerContainer.getY() - stickyHeader.getMeasuredHeight());
                }
            }
        });
    }

    /**
     * Asks only for available stock at the stored preferred branch, using the last known location.
     * With no numbers, the cached inventory result is published again so the listener still sees
     * data.
     */
    private void requestInventory(String [] numbers) {
        String [] status = new String[1];
        status[0] = InventoryStatus.AVAILABLE.toString();

        if (numbers.length > 0) {
            LocationTracker tracker = ServiceLocator.getService(LocationTracker.class);
            Location myLocation = tracker.getLastLocation();
            String[] branches = new String[1];
            branches[0] = (String) ServiceLocator.getService(BranchInformationController.class).getBranchPreferences().get("my_branch_id");
            inventoryService.requestInventoryByLevel(myLocation, branches, numbers, null, status, false, true, ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_LIST);
        } else {
            if (inventoryResults != null) {
                inventoryService.inventorySubject.onNext(inventoryResults);
            }
        }
    }

    /**
     * The range starts one past lowerPosition. For example, 4 and 15 take visibleItems 5 up to 19.
     * The range must fit inside visibleItems, or subList throws IndexOutOfBoundsException.
     */
    private void loadNextItems(int lowerPosition, int pageSize) {
        int itemPos = lowerPosition + 1;
        List<ListItem> itemsListSubset = partsAdapter.visibleItems.subList(itemPos, itemPos + pageSize);
        ArrayList<ListItem> loadItems = new ArrayList<>(itemsListSubset);
        loadPages(loadItems);
    }

    /**
     * Resubscribes the reply handlers before each request, so they are attached when replies
     * arrive. Inventory and pricing are each requested only when their array is non-empty.
     */
    private void loadPage(String [] results, String [] simpleResults) {
        subscribeInventoryAndPricing();
        if (results != null && results.length > 0) {
           requestInventory(results);
        }
        long key = ServiceLocator.getService(BaseViewModel.class).getCustomerKey();

        if (simpleResults != null && simpleResults.length > 0) {
            requestPricing(simpleResults, key);
        }
    }

    /**
     * Does nothing without a parts response. Otherwise it rebuilds the request rows, takes the
     * page at pageCount, or everything after a branch change, and loads it. No request is made
     * when the part numbers are null.
     */
    private void refreshItems(Parts parts, ArrayList<ListItem> items) {
        if (parts != null) {
            listItems = new ArrayList<>();
            partNumbers = AvailabilityHelper.getResultPartNumbers(items, listItems);
            partCodes = AvailabilityHelper.getResultPartNumbersSimple(items, listItems);
            String[] numbers = partNumbers;
            if (numbers != null) {
                if (!branchChanged) {
                    numbers = AppUtils.pageArray(pageCount, numbers);
                }
                // After a branch change the pricing codes are requested without paging
                String[] codes;
                if (branchChanged) {
                    codes = partCodes;
                } else {
                    codes = AppUtils.pageArray(pageCount, partCodes);
                }
                if (numbers != null || codes != null) {
                    loadPage(numbers, codes);
                }
            }
        }
    }

    /**
     * The picker callback resets paging, shows the popup and requests the parts list for the
     * chosen number. It returns null in place of Kotlin Unit.
     */
    private kotlin.jvm.functions.Function1<String, kotlin.Unit> createBranchPicker(final Activity activity) {
        return new kotlin.jvm.functions.Function1<String, kotlin.Unit>() {
            @Override
            public kotlin.Unit invoke(String search) {
                ServiceLocator.getService(EntitlementPopUp.class).show(activity);
                pageCount = 0;
                lastLoadedPage = 0;
                partsRepository.requestPartList(search);
                return null;
            }
        };
    }

    /**
     * Skipped entirely when pricing is disabled. An empty code array publishes the cached pricing
     * result again instead of making a request.
     */
    private void requestPricing(String[] results, long key) {
        if (pricingSettings.isPricingEnabled()) {
            String branchId = (String) ServiceLocator.getService(BranchInformationController.class).getBranchPreferences().get("my_branch_id");
            if (results.length > 0) {
                inventoryService.requestPricingIfLoggedIn(branchId, results, null, key);
            } else {
                if (pricingResults != null) {
                    inventoryService.pricingSubject.onNext(pricingResults);
                }
            }
        }
    }

    /**
     * Hides the message overlay and shows the search bar, results and header again.
     */
    private void showLoading() {
        loadingOverlay.setVisibility(View.GONE);
        rootView.findViewById(IdRes.searchContainer).setVisibility(View.VISIBLE);
        rootView.findViewById(IdRes.results).setVisibility(View.VISIBLE);
        rootView.findViewById(IdRes.itemHeaderParts).setVisibility(View.VISIBLE);
    }

    /**
     * Tabs are looked up in the whole window's view tree. After an error the top margin triples,
     * so a tab height of 100 becomes 300. The spacer then takes 300 plus the search bar height,
     * and the list header takes the floating header's height so that rows start below it.
     */
    private void adjustLayoutHeights(boolean error) {
        tabLayout = (TabLayout)rootView.getRootView().findViewById(IdRes.tabsLayout);
        int tabLayoutHeight = (tabLayout != null) ? tabLayout.getHeight() : 0;
        if(error && tabLayoutHeight > 0) {
            int errorPadding = tabLayoutHeight * 2;
            tabLayoutHeight = tabLayoutHeight + errorPadding;
        }
        LinearLayout searchContainer = (LinearLayout)rootView.findViewById(IdRes.searchBarLayout);
        LinearLayout.LayoutParams searchContainerParams = (LinearLayout.LayoutParams) searchContainer.getLayoutParams();
        searchContainerParams.setMargins(searchContainerParams.leftMargin, tabLayoutHeight, searchContainerParams.rightMargin, searchContainerParams.bottomMargin);
        searchContainer.setLayoutParams(searchContainerParams);
        tabLayoutHeight += searchContainer.getHeight();
        headerSpacer = (Space)rootView.findViewById(IdRes.listHeaderPadding);
        ViewGroup.LayoutParams spaceParams = headerSpacer.getLayoutParams();
        spaceParams.height = tabLayoutHeight;
        headerSpacer.setLayoutParams(spaceParams);

        int itemHeight = headerContainer.getHeight();
        ViewGroup.LayoutParams headerParams = listHeader.getLayoutParams();
        headerParams.height = itemHeight;
        listHeader.setLayoutParams(headerParams);
    }

    /**
     * Heights read as 0 until layout, so the adjustment is repeated once after the next global
     * layout. The listener then removes itself, using the older removal name before API 16.
     */
    private void refreshLayoutOnGlobalLayout() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutHeights(requestFailed);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    /**
     * Text changes do nothing until an adapter exists. Non-blank text filters the rows and shows
     * the clear button. Blank text restores every row and shows the search icon again.
     */
    private void bindSearchField() {
        branchView.setTypeface(typeface);
        descriptionView.setTypeface(typeface);
        brandView.setTypeface(typeface);
        partNumberView.setTypeface(typeface);
        branchNameView.setTypeface(typeface);
        searchField.setTypeface(typeface);
        searchTextObservable = bindings.ObservableSubscriber.textChanges(searchField);
        searchTextObservable.subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence text) {
                if (partsAdapter != null) {
                    if(text.toString().trim().length() > 0) {
                        partsAdapter.beginFiltering();
                        partsAdapter.getFilter().filter(text.toString());
                        clearSearchButton.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        partsAdapter.clearFilter();
                        partsAdapter.restoreAllItems();
                        partsAdapter.notifyDataSetChanged();
                        clearSearchButton.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The branch text opens branch lookup for a result that onActivityResult checks. The empty
     * click listener on the search container absorbs taps so they do not reach views beneath it.
     * Clearing the field triggers the text handler, which restores all rows.
     */
    private void bindViews() {
        partNumberView = (TextView)rootView.findViewById(IdRes.partNumber);
        partNumberView.setContentDescription(context.getString(StringRes.partNumberDescription));
        descriptionView = (TextView)rootView.findViewById(IdRes.description);
        descriptionView.setContentDescription(context.getString(StringRes.descriptionContentDescription));
        brandView = (TextView)rootView.findViewById(IdRes.brand);
        brandView.setContentDescription(context.getString(StringRes.brandContentDescription));
        branchView = (TextView)rootView.findViewById(IdRes.branchText);
        branchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = ServiceLocator.getService(NavigationIntents.class).createBranchInformationIntent(context);
                intent.putExtra("currentFragment", "branchLookup");
                intent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
                intent.putExtra("closeOnResultKey", true);
                startActivityForResult(intent, BRANCH_UPDATED_RESULT);
            }
        });
        branchNameView = (TextView)rootView.findViewById(IdRes.branchName);
        rootView.findViewById(IdRes.searchContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        searchIcon = (ImageView)rootView.findViewById(IdRes.searchIcon);
        searchField = (EditText)rootView.findViewById(IdRes.searchField);
        searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        clearSearchButton = (ImageView)rootView.findViewById(IdRes.clearSearch);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setText("");
            }
        });
        stickyHeader = (LinearLayout)rootView.findViewById(IdRes.stickyLayout);
        // Brought to the front so the floating sticky bar draws above the list.
        stickyHeader.bringToFront();
        addToCartBar = (RelativeLayout)rootView.findViewById(IdRes.addToCartBar);
        addToCartBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshSubject.onNext(criteria);
            }
        });
    }

    /**
     * For CE and PP the row at index 1 is used, which is the first row after the leading section
     * header. Other brands scan forward to the first product row, so the list must contain one.
     * Showing the dialog ends the combined visibility stream so that it does not open the dialog
     * again.
     */
    private void showAddToCartDialog(ArrayList<ListItem> listItems) {
        String partNumber = "";
        String partDescription = "";
        if (AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString())||
                AppConfig.brand.equalsIgnoreCase(Brand2.PP.toString())) {
            ProductItem item = (ProductItem) listItems.get(1);
            partNumber = item.part.partNum;
            partDescription = AppUtils.replaceSpacesWithArrow(item.part.partDescription);
        } else {
            int first = 0;
            while (!(listItems.get(first) instanceof ProductItem)) {
                first++;
            }
            ProductItem item = (ProductItem) listItems.get(first);
            partNumber = item.part.partNum;
            partDescription = AppUtils.replaceSpacesWithArrow(item.part.partDescription);
        }
        if (getHostActivity() != null && getHostActivity().getSupportFragmentManager() != null) {
            AddToCartDialogFragment dialog = AddToCartDialogFragment.newInstance(partNumber, partDescription, "addToCartPartsSearch");
            dialog.show(getHostActivity().getSupportFragmentManager(), "addToCartPartsSearch");
            if (addToCartSubscription != null) {
                addToCartSubscription.unsubscribe();
            }
        }
    }

    /**
     * Posted to the UI thread, where dialogs must be shown.
     */
    private void showBranchPicker(final List<String> numbers) {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getHostActivity();
                String title = getHostActivity().getResources().getString(StringRes.selectPartTitle);
                MaterialDialogs.showSingleChoiceList(activity, numbers, title, createBranchPicker(activity));
            }
        });
    }

    /**
     * The bar appears only for a visible list whose part can be added to the cart, and the layout
     * is then adjusted to the new height.
     */
    private void updateAddToCartBar(Parts parts) {
        if (!listVisibility) {
            addToCartBar.setVisibility(View.GONE);
        } else {
            if (parts.data.canAddToCart) {
                addToCartBar.setVisibility(View.VISIBLE);
            } else {
                addToCartBar.setVisibility(View.GONE);
            }
            refreshLayoutOnGlobalLayout();
        }
    }

    /**
     * Keeps only product rows with an item id and no inventory yet or a negative available
     * quantity, then requests every page of them at once. Header rows are skipped.
     */
    private void loadPages(ArrayList<ListItem> items) {
        // Keep only product items with an item id and no inventory yet or a negative available quantity
        for (int i=0; i<items.size(); i++) {
            if (!(items.get(i) instanceof ProductItem) || ((ProductItem) items.get(i)).part.itemId == null || ((ProductItem) items.get(i)).part.itemId.isEmpty() || (((ProductItem) items.get(i)).inventory != null && ((ProductItem) items.get(i)).inventory.totalQtyAvailable >= 0)) {
                // Stepping i back after a removal re-checks the item that shifted into slot i.
                items.remove(i);
                i--;
            }
        }

        // Rebuilds the request rows and arrays from the filtered items, replacing the ones
        // refreshItems made.
        listItems = new ArrayList<>();
        partNumbers = AvailabilityHelper.getResultPartNumbers(items, listItems);
        partCodes = AvailabilityHelper.getResultPartNumbersSimple(items, listItems);
        int pages = 0;
        // The page count is rounded up: 30 codes give 2 pages and 31 give 3. Nothing is requested
        // when there are no codes.
        if (partCodes != null && partCodes.length > 0) {
            if (partCodes.length % PAGE_SIZE == 0) {
                pages = partCodes.length / PAGE_SIZE;
            } else {
                pages = partCodes.length / PAGE_SIZE + 1;
            }

            // This local pageCount shadows the field, so pages 0 up to pages-1 are requested
            // without moving the field's paging position.
            int pageCount = 0;
            // Both counters are set to the page count, so the reply handlers stay attached until
            // that many replies have come in.
            inventoryRepliesDue = pages;
            pricingRepliesDue = pages;
            while (pages > 0) {
                String [] numbers = AppUtils.pageArray(pageCount, partNumbers);
                String [] codes = AppUtils.pageArray(pageCount, partCodes);
                loadPage(numbers, codes);
                pages--;
                pageCount++;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_parts_list;
    }

    /**
     * Started from the host activity with the product id and the screen to open as extras.
     */
    public void openProductDetails(String productId, String action) {
        Intent openDetails = new Intent(context, ProductDetailsFragmentActivity.class);
        openDetails.putExtra("productDetailsHeilerNum", productId);
        openDetails.putExtra("currentFragment", action);
        context.startActivity(openDetails);
    }

    /**
     * Also called by the inventory handlers once the replies due run out.
     */
    public void unsubscribeInventory() {
        if (inventorySubscription != null) {
            inventorySubscription.unsubscribe();
        }
        if (inventoryErrorSubscription != null) {
            inventoryErrorSubscription.unsubscribe();
        }
    }

    public void unsubscribePricing() {
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }
        if (pricingErrorSubscription != null) {
            pricingErrorSubscription.unsubscribe();
        }
    }

    /**
     * Both the request code and the result code must equal BRANCH_UPDATED_RESULT. The current rows
     * are then requested again in full for the new branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == BRANCH_UPDATED_RESULT) && (resultCode == BRANCH_UPDATED_RESULT)) {
            branchChanged = true;
            refreshItems(currentParts, currentItems);
        }
    }

    /**
     * getArguments must be non-null here. Services are resolved once and kept for the fragment's
     * lifetime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getHostActivity();
        activity = getHostActivity();
        branchChanged = false;
        typeface = FontLoader.load(getHostActivity());
        refreshSubject = rx.subjects.PublishSubject.create();
        logger = ServiceLocator.getService(Logger.class);
        eventListener = (StringEventListener) getHostActivity();
        partsRepository = ServiceLocator.getService(PartsListController.class);
        inventoryService = ServiceLocator.getService(ProductDetailsController.class);
        pricingSettings = ServiceLocator.getService(BaseViewModel.class);
        criteria = getArguments().getString("partsListCriteriaKey");
        listVisibility = getArguments().getBoolean("partsListVisibility", false);
    }

    /**
     * The banner is added as the list's header row, and its padding view becomes listHeader. Views
     * are bound before the search field, scroll listener and layout pass, all of which use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        loadingOverlay = (LinearLayout)rootView.findViewById(IdRes.loadingOverlay);
        loadingOverlay.setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.loadingOverlay));
        loadingOverlay.setContentDescription(context.getString(StringRes.messageOverlayDescription));
        loadingOverlay.setVisibility(View.GONE);
        loadingIcon = (ImageView)rootView.findViewById(IdRes.loadingIcon);
        messageText = (TextView)rootView.findViewById(IdRes.messageText);
        messageText.setTextColor(AppUtils.getColorCompat(context, ColorRes.observerObject));
        retryButton = (ImageButton)rootView.findViewById(IdRes.reloadButton);
        retryButton.setVisibility(View.INVISIBLE);
        listView = (ListView)rootView.findViewById(IdRes.partsListView);
        headerContainer = (RelativeLayout)rootView.findViewById(IdRes.itemHeaderParts);
        headerContainer.setClickable(true);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listHeaderContainer = layoutInflater.inflate(ViewIds.panel_part_search_banner, null);
        listHeader = listHeaderContainer.findViewById(IdRes.listPaddingVisibility);
        listView.addHeaderView(listHeaderContainer);
        bindViews();
        bindSearchField();
        attachScrollListener();
        refreshLayoutOnGlobalLayout();
        return rootView;
    }

    /**
     * Drops the parts, validation and dialog subscriptions, and onResume makes new ones.
     */
    @Override
    public void onPause() {
        super.onPause();
        unsubscribeAll();
    }

    /**
     * Paging restarts at 0 on each resume, and the host is told this fragment's tag. The
     * validation picker is subscribed only for the visible list. The dialog stream builds its own
     * rows from each parts emission, separate from the adapter's rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageCount = 0;
        lastLoadedPage = 0;
        if (getTag() != null) {
            eventListener.onSecond(getTag());
        }
        if (listVisibility) {
            subscribeToAvailability();
        }
        showBranchName();
        subscribeToParts();
        inventoryListObservable = partsRepository.partsSubject.map(new rx.functions.Func1<Object, ArrayList<ListItem>>() {
            @Override
            public ArrayList<ListItem> call(Object content) {
                Parts parts = (Parts)content;
                return buildListItems(parts);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        inventoryLoading = false;
    }

    /**
     * Each visibility change replaces the dialog subscription. combineLatest pairs the current
     * visibility with each rows emission and opens the dialog only when the list is visible, the
     * preference is on, rows exist and no picked part is loading.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            subscribeToAvailability();
        }
        visibleObservable = Observable.defer(new rx.functions.Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(visibleToUser);
            }
        });
        if (inventoryListObservable != null) {
            if (addToCartSubscription != null) {
                addToCartSubscription.unsubscribe();
            }
            addToCartSubscription = Observable.combineLatest(visibleObservable, inventoryListObservable,
                    new rx.functions.Func2<Boolean, ArrayList<ListItem>, Boolean>() {
                        @Override
                        public Boolean call(Boolean visible, ArrayList<ListItem> items) {
                            boolean displayPartsDialog = ServiceLocator.getService(AppPreferences.class).getShowPartsSearchDialog(context);
                            if (visible && displayPartsDialog && !items.isEmpty() && !inventoryLoading) {
                                showAddToCartDialog(items);
                            }
                            return visible;
                        }
                    }).subscribe();
        }
    }

    /**
     * The retry button only hides the overlay. Tapping the message text also re-requests the
     * current page from currentParts and currentItems.
     */
    public void showErrorState() {
        loadingOverlay.setVisibility(View.VISIBLE);
        loadingOverlay.setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.detailsTextInsufficientInventory));
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.setColorFilter(AppUtils.getColorCompat(context, ColorRes.detailsHeadingProductTitle));
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setColorFilter(AppUtils.getColorCompat(context, ColorRes.detailsHeadingProductTitle));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingOverlay.setVisibility(View.GONE);
                refreshLayoutOnGlobalLayout();
            }
        });
        messageText.setTextColor(AppUtils.getColorCompat(context, ColorRes.detailsHeadingProductTitle));
        String error = getResources().getString(StringRes.inventoryErrorMessage);
        String tryAgainColor = getResources().getString(StringRes.linkColor);
        String tryAgainLink = getResources().getString(StringRes.tryAgain);
        String messageTryAgain = "<font color=\""+tryAgainColor + "\"><b>" + tryAgainLink + "</b></font> ";
        AppUtils.setTextWithHtml(messageText, error + " " + messageTryAgain);

        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingOverlay.setVisibility(View.GONE);
                refreshLayoutOnGlobalLayout();
                refreshItems(currentParts, currentItems);
            }
        });
    }

    /**
     * The previous handlers are removed first so each reply is handled once. Pricing handlers are
     * attached only when pricing is enabled.
     */
    public void subscribeInventoryAndPricing() {
        unsubscribeInventory();
        unsubscribePricing();
        inventorySubscription = inventoryService.inventorySubject.subscribe(onInventoryLoaded);
        inventoryErrorSubscription = inventoryService.inventoryError.subscribe(onInventoryFailed);
        if (pricingSettings.isPricingEnabled()) {
            pricingSubscription = inventoryService.pricingSubject.subscribe(onPricingLoaded);
            pricingErrorSubscription = inventoryService.pricingError.subscribe(onPricingFailed);
        }
    }
}
