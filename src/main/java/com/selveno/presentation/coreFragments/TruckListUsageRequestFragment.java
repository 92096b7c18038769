/*
 * Shows the items of a truck stock list and submits them as a replenishment request. onCreate
 * reads the list arguments, sets scan mode from the list's replenishment source, and asks the
 * repository to combine the list's inventory jobs. The combine result is wrapped into
 * ShoppingListEntry rows for a UsageRequestListAdapter, or a back-press dialog is shown when there
 * are none. The adapter's checkedChanges and itemsSubject keep enterPoNumber and selectedItems in
 * step with the rows, and its deleteClicks stream runs clickAction. clickAction subscribes to the
 * repository's success, alternate success and error subjects before it submits an order of type
 * "J", so every answer arrives through those subjects rather than a return value.
 */
package com.selveno.presentation.coreFragments;

import app.adapters.UsageRequestListAdapter;

import analytics.Analytics;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.ShoppingItemState;
import com.selveno.domain.models.stock.ShoppingListEntry;
import com.selveno.domain.models.stock.SupplierOrderInfo;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import rx.functions.Action1;

import app.scan.RorEntry;

import helpers.ItemTotals;

import app.api.StringEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import koin.locator.ServiceLocator;

import logging.Logger;

import kotlin.Unit;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import rx.Subscription;

import app.services.EntitlementPopUp;
import app.services.ScanInventoryRepository;

import app.domain.ShoppingListEntrySource;
import app.domain.LandingType;

import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.ListDividerDecoration;
import app.util.LocationTracker;
import app.util.MaterialDialogs;
import app.util.ScanListCallback;
import app.util.ViewStateHelper;

/**
 * Registered in onCreate as approvalHelper's listener; clickAction also calls onItemsLoaded
 * directly with null items.
 */
public class TruckListUsageRequestFragment extends BaseFragment implements ScanListCallback {

    private View rootView;

    private Typeface typeface;

    //Scan Items

    private List<ShoppingListEntry> scanItems;


    /**
     * Created in onCreate by ItemTotals.create() and filled with scanItems and suppliers only when
     * loadScanItems gets a false flag, which here is scanMode.
     */
    private ItemTotals approvalHelper;

    private UsageRequestListAdapter adapter;
    /**
     * Set in onCreate by casting the parent activity, so that activity must implement
     * StringEventListener or the cast throws; it receives TAG through onFirst in onPause and
     * onSecond in onResume.
     */
    public StringEventListener fragmentHost;

    /*Error handler Subscriber*/
    private Subscription errorSubscription;
    /*Subscriber for combine list result*/
    private Subscription scanSubscription;
    /*Subscriber for request error*/
    private Subscription poSubscription;
    /*Subscriber for submit success result*/
    private Subscription submitSubscription;
    /*Subscriber for approval success result*/
    private Subscription approveSubscription;
    /*Updates the PO number flag from the adapter */
    private Subscription flagSubscription;
    /**
     * Holds the listener on adapter.itemsSubject; each map the adapter emits replaces
     * selectedItems as a whole.
     */
    private Subscription mapSubscription;

    /**
     * Read from the arguments; when true and enterPoNumber is false, a click sends the submit
     * through approvalHelper.requestApproval instead of submitting directly.
     */
    private boolean autoApprove;
    private boolean enterPoNumber;
    // set when the list's replenishment source is "w"
    private boolean scanMode;
    /**
     * Parcelable argument; onCreate reads its replenishmentSource and supplierCollections, and the
     * adapter is given its listName.
     */
    private StockListItem stockListItem;
    private List<SupplierForConduit> suppliers;
    /**
     * List id from the arguments (Bundle.getInt gives 0 when the key is absent); used for both the
     * combine call and every submit.
     */
    public Integer stockListId;

    private RecyclerView recyclerView;
    /**
     * Results of its calls come back only through its subjects (combineSuccess, combineError,
     * replenishmentOrderSuccess, replenishmentOrderSuccessAlt, replenishmentOrderError), which the
     * subscribe methods below listen to.
     */
    private ScanInventoryRepository requestService;

    public static final String TAG = TruckListUsageRequestFragment.class.getSimpleName();
    /**
     * Starts empty until the adapter emits a map; LinkedHashMap keeps insertion order, so
     * collectIds iterates the entries in that order.
     */
    private LinkedHashMap<String, ShoppingItemState> selectedItems = new LinkedHashMap<>();
    /**
     * Subscribed to adapter.deleteClicks; the emitted object is cast to the View of the submit
     * button, which is disabled after sending and re-enabled by the approve handler.
     */
    private Action1<Object> clickAction = new Action1<Object>() {
        @Override
        public void call(Object view) {
            View submitBtn = (View) view;

            // The result subscriptions are made on every click, before the request is sent, so a
            // fast response is not missed; the ones from an earlier click are ended first.
            if (submitSubscription != null) {
                // All three listeners are created together just below on every click, so a
                // non-null submitSubscription means an earlier click left all three in place.
                submitSubscription.unsubscribe();
                errorSubscription.unsubscribe();
                approveSubscription.unsubscribe();
            }
            subscribeSubmitResult();
            subscribeSubmitError();
            subscribeApprove(submitBtn);

            // In scan mode a single warehouse entry built from the last scanned item is sent, and
            // selectedItems is not used.
            if (scanMode) {

                ServiceLocator.get(EntitlementPopUp.class).show(getParentActivity());

                ArrayList<SupplierOrderInfo> items = new ArrayList<>();

                // scanItems is never empty here, because the adapter that emits the click is only
                // created when scanItems has at least one entry.
                ShoppingListEntry item = scanItems.get(scanItems.size() - 1);
                addWarehouseEntry(items, item);

                requestService.submitReplenishmentOrderWithType(stockListId, items, enterPoNumber, null, "J");
                submitBtn.setEnabled(false);

            } else {

                ServiceLocator.get(EntitlementPopUp.class).show(getParentActivity());

                // Outcomes for the three branches below: enterPoNumber true with a false
                // hasSelection result dismisses the popup shown above and marks the button;
                // enterPoNumber false with autoApprove true goes to requestApproval; any other
                // case submits through onItemsLoaded.
                boolean poMissingStatus = ItemTotals.hasSelection(selectedItems, true);

                if (enterPoNumber && !poMissingStatus) {
                    ServiceLocator.get(EntitlementPopUp.class).dismiss();
                    ItemTotals.showNoSelection(getParentActivity());
                    ItemTotals.markRequired(submitBtn);
                } else if (autoApprove && !enterPoNumber) {
                    approvalHelper.requestApproval(submitBtn, null, getParentActivity());
                } else {
                    onItemsLoaded(null, submitBtn);
                }
            }
        }
    };

    /**
     * On success the submit and approve listeners end and the popup closes, then a toast is shown
     * and StockPageActivity starts with LandingType.STOCKS under "landingTypeKey", inside a bundle
     * stored under "bundleKey".
     */
    private void subscribeSubmitResult() {
        submitSubscription = requestService.replenishmentOrderSuccess
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object orderResult) {

                        // Ending both listeners first keeps a later emission on the same shared
                        // subjects from showing the toast and starting the activity again.
                        finishRequest(submitSubscription, approveSubscription);

                        Toast.makeText(getParentActivity(), getString(StringRes.request_submit_msg), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getParentActivity(), StockPageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("landingTypeKey", LandingType.STOCKS);
                        // Both FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP are in
                        // effect once the next line runs.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("bundleKey", bundle);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Replaces both adapter listeners on each call; onResume calls it again after onPause has
     * ended them.
     */
    private void subscribeFlags() {
        flagSubscription = adapter.checkedChanges.subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean poFlag) {
                enterPoNumber = poFlag;
            }
        });

        mapSubscription = adapter.itemsSubject.subscribe(new Action1<LinkedHashMap<String, ShoppingItemState>>() {
            @Override
            public void call(LinkedHashMap<String, ShoppingItemState> updatedMap) {
                selectedItems = updatedMap;
            }
        });
    }

    /**
     * Ends the adapter's own inventory, pricing, total, price and quantity subscriptions; the two
     * lists are iterated without a null check, so the adapter must supply them.
     */
    private void unsubscribeAll() {

        for (Subscription sub : adapter.inventorySubscriptions) {
            sub.unsubscribe();
        }

        for (Subscription sub : adapter.pricingSubscriptions) {
            sub.unsubscribe();
        }

        if (adapter.totalSubscription != null) {
            adapter.totalSubscription.unsubscribe();
        }
        if (adapter.priceSubscription != null) {
            adapter.priceSubscription.unsubscribe();
        }
        if (adapter.quantitySubscription != null) {
            adapter.quantitySubscription.unsubscribe();
        }
    }

    /**
     * Called from the combine-success, combine-error and submit-error handlers; it ends those
     * three listeners and closes the popup. After a combine error the retry button calls
     * startRequest, which subscribes all three again.
     */
    private void resetPendingRequest() {
        poSubscription.unsubscribe();
        finishRequest(errorSubscription, scanSubscription);
    }

    /**
     * Both subscriptions must be non-null; the popup is dismissed after both have ended.
     */
    private void finishRequest(Subscription first, Subscription second) {
        first.unsubscribe();
        second.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    /**
     * Only the adapter-related listeners end on pause; the request listeners stay, so a result
     * that arrives while paused still reaches its handler, and onDestroy ends them.
     */
    private void unsubscribeOnPause() {

        if (flagSubscription != null) {
            flagSubscription.unsubscribe();
        }

        if (mapSubscription != null) {
            mapSubscription.unsubscribe();
        }

        if (adapter != null) {
            unsubscribeAll();
        }
    }

    /**
     * Rebuilds scanItems on each call, wrapping each ScanListItem in a RorEntry and then a
     * ShoppingListEntry tagged SCANLISTITEM; an empty input leaves scanItems empty. The caller
     * passes scanMode as the second argument.
     */
    private void loadScanItems(List<ScanListItem> items, boolean autoApprove) {
        scanItems = new ArrayList<>();


        for (ScanListItem item : items) {
            RorEntry entry = new RorEntry(item);
            scanItems.add(new ShoppingListEntry(entry, ShoppingListEntrySource.SCANLISTITEM));
        }

        if (!autoApprove) {
            approvalHelper.populate(scanItems, suppliers, getParentActivity(), true);
        }
    }

    /**
     * Builds one SupplierOrderInfo with supplier id "-warehouse-" and the item's label as special
     * instructions; a null label becomes "", so the field is never null.
     */
    private void addWarehouseEntry(List<SupplierOrderInfo> items, ShoppingListEntry item) {
        final SupplierOrderInfo req = new SupplierOrderInfo();
        req.supplierId = "-warehouse-";
        req.specialInstructions = item.getLabel() != null ? item.getLabel() : "";
        items.add(req);
    }

    /**
     * Only the layout, animator and divider are set here; the adapter is attached later, when the
     * combine result arrives.
     */
    private void setupRecyclerView() {

        // In order to use RecyclerView, you need to know two things
        // 1. How you want the items within your RV to be positioned
        // 2. What is the data that needs to be populated within the View

        recyclerView = rootView.findViewById(IdRes.usage_request_list);
        // Set the layout manager for how we want our items within the RV to be positioned
        LinearLayoutManager lm = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // If you need a divider line, add the following line
        ListDividerDecoration divider = new ListDividerDecoration(recyclerView.getContext(), lm.getOrientation(), 0);
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Listens for a failed combine; the message is cast to String, logged, and shown with key 0,
     * so the reload button reads bt_retry and runs startRequest again.
     */
    private void subscribePoError() {
        poSubscription = requestService.combineError
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object message) {

                        resetPendingRequest();

                        String poError = (String) message;
                        ServiceLocator.get(Logger.class).log(TAG, 'd', poError, true);
                        showErrorState(getParentActivity().getResources().getString(StringRes.error_request), 0);
                    }
                });
    }

    /**
     * Listens for a failed submit; key 1 labels the reload button login_label and sends it to
     * AuthNavigator.startLogin instead of retrying.
     */
    private void subscribeSubmitError() {
        errorSubscription = requestService.replenishmentOrderError
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object message) {

                        resetPendingRequest();

                        String msg = (String) message;
                        ServiceLocator.get(Logger.class).log(TAG, 'd', msg, true);
                        showErrorState(getParentActivity().getResources().getString(StringRes.submit_error_msg), 1);
                    }
                });
    }

    /**
     * Listens for the combine result, casts it to CombineListsFromJobsResults and turns its
     * data.items into rows.
     */
    private void subscribeScanResults() {
        scanSubscription = requestService.combineSuccess
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {

                        // This listener is ended inside its own callback, so each startRequest
                        // handles at most one combine result.
                        resetPendingRequest();

                        CombineListsFromJobsResults res = (CombineListsFromJobsResults) result;
                        ViewStateHelper.showContent(rootView, recyclerView);

                        ArrayList<ScanListItem> items = res.data.items;

                        loadScanItems(items, scanMode);

                        // An empty result shows a dialog whose action presses back, leaving the
                        // screen.
                        if (!scanItems.isEmpty()) {

                            // The adapter is built only here, so adapter stays null until a
                            // combine result with at least one item arrives.
                            adapter = new UsageRequestListAdapter(
                                    getParentActivity(),
                                    scanItems,
                                    autoApprove,
                                    scanMode,
                                    stockListItem.listName);
                            adapter.deleteClicks.subscribe(clickAction);
                            subscribeFlags();

                            recyclerView.setAdapter(adapter);

                        } else {
                            showNoItemsDialog();
                        }
                    }
                });
    }

    /**
     * Compares ignoring case, so a source of "W" or "w" with key "w" both set scanMode true.
     */
    private void updateScanMode(String source, String sourceKey) {
        scanMode = source.equalsIgnoreCase(sourceKey);
    }

    /**
     * The argument keys written here must match the ones onCreate reads.
     */
    public static TruckListUsageRequestFragment newInstance (
            StockListItem stockListItem,
            int listId,
            boolean autoApprove,
            boolean enterPoNumber) {

        TruckListUsageRequestFragment fragment = new TruckListUsageRequestFragment();
        Bundle args = new Bundle();
        args.putInt("stockListIdKey", listId);
        args.putParcelable("StockListItemKey", stockListItem);
        args.putBoolean("stockListAutoApprove", autoApprove);
        args.putBoolean("stockListEnterPoNumber", enterPoNumber);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The three listeners are subscribed before combineInventoryJobs runs, so a result that comes
     * back at once is not missed; the retry button calls this again with the same id.
     */
    private void startRequest(Integer listId) {
        subscribePoError();
        subscribeSubmitError();
        subscribeScanResults();

        ServiceLocator.get(EntitlementPopUp.class).show(getParentActivity());

        requestService.combineInventoryJobs(listId);
    }

    /**
     * key 0 gives a retry button that reloads the list; any other key gives a login button.
     */
    private void showErrorState(String msg, int key) {

        recyclerView.setVisibility(View.GONE);
        TextView emptyList = (TextView) rootView.findViewById(IdRes.empty_list_text);
        emptyList.setTypeface(typeface);
        emptyList.setText(msg);
        emptyList.setVisibility(View.VISIBLE);
        Button reloadBtn = (Button) rootView.findViewById(IdRes.reload_button);
        reloadBtn.setVisibility(View.VISIBLE);
        reloadBtn.setTypeface(typeface);
        String reloadMsg = (key == 0) ? getParentActivity().getResources().getString(StringRes.bt_retry) : getParentActivity().getResources().getString(StringRes.login_label);
        reloadBtn.setText(reloadMsg);
        setButtonAction(key, reloadBtn);
    }

    private void showNoItemsDialog() {
        MaterialDialogs.showBackPressedDialog(getParentActivity(), StringRes.no_items_title, StringRes.no_items_message, createBackAction());
    }

    /**
     * Returns null in place of Unit, which is enough for a Function0<Unit> whose result is not
     * used.
     */
    private kotlin.jvm.functions.Function0<Unit> createBackAction() {
        return new kotlin.jvm.functions.Function0<Unit>() {
            @Override
            public Unit invoke() {
                getParentActivity().onBackPressed();
                return null;
            }
        };
    }

    /**
     * On the alternate success the submit and approve listeners end and the popup closes; the
     * button is re-enabled whether or not an activity is still attached.
     */
    private void subscribeApprove(final View buttonView) {
        approveSubscription = requestService.replenishmentOrderSuccessAlt
                .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object orderResult) {

                        finishRequest(submitSubscription, approveSubscription);

                        if (getParentActivity() != null) {
                            // check to make sure we have not left the screen during the process
                            buttonView.setEnabled(true);
                            Toast.makeText(getParentActivity(), getString(StringRes.request_approve_msg), Toast.LENGTH_SHORT).show();
                            getParentActivity().onBackPressed();
                        } else {
                            // no activity left: use the application context for the toast
                            buttonView.setEnabled(true);
                            // The application context stays valid without an activity, and the
                            // string is read from it as well.
                            Toast.makeText(UAirship.getApplicationContext(), UAirship.getApplicationContext().getString(StringRes.request_approve_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_truck_list_usage_request;
    }

    /**
     * shoppingItems may be null, as in the direct call from clickAction; orders is filled from
     * selectedItems by ItemTotals.collectIds and sent with type "J".
     */
    @Override
    public void onItemsLoaded(List<ScanListItem> shoppingItems, View submitBtn) {
        ArrayList<SupplierOrderInfo> orders = new ArrayList<>();

        ItemTotals.collectIds(selectedItems, orders);

        requestService.submitReplenishmentOrderWithType(stockListId, orders, enterPoNumber, shoppingItems, "J");
        submitBtn.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHost = (StringEventListener) getParentActivity();
        typeface = FontLoader.loadTypeface(getParentActivity());

        // requestService must be set before startRequest at the end of this method, since that
        // call subscribes to its subjects.
        requestService = ServiceLocator.get(ScanInventoryRepository.class);
        LocationTracker locationTracker = ServiceLocator.get(LocationTracker.class);
        Logger logger = ServiceLocator.get(Logger.class);

        // get passed in parameters
        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            stockListId = getArguments().getInt("stockListIdKey");
            autoApprove = getArguments().getBoolean("stockListAutoApprove");
            // enterPoNumber starts from the argument and then changes through the adapter's
            // checkedChanges.
            enterPoNumber = getArguments().getBoolean("stockListEnterPoNumber");
            suppliers = stockListItem.supplierCollections;
        }

        updateScanMode(stockListItem.replenishmentSource, "w");
        approvalHelper = ItemTotals.create();
        // With this listener set, approvalHelper has the fragment as its ScanListCallback.
        approvalHelper.listener = this;

        // The request starts before onCreateView; the combine handlers use rootView and
        // recyclerView, so they need the view to exist when the result arrives.
        startRequest(stockListId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutId(), container, false);
        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        fragmentHost.onFirst(TAG);
        unsubscribeOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The submit listeners sit on the repository's shared subjects; they end with the screen,
        // so a later screen's answer does not reach this one.
        if (submitSubscription != null) {
            submitSubscription.unsubscribe();
            approveSubscription.unsubscribe();
        }
        // These three are set by startRequest, which always runs in onCreate, so they are non-null
        // here.
        poSubscription.unsubscribe();
        errorSubscription.unsubscribe();
        scanSubscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentHost.onSecond(TAG);
        // On the first resume adapter is null and nothing is re-subscribed; after a pause with an
        // adapter present, the ended flag listener means both adapter listeners are restored.
        if (adapter != null && flagSubscription != null && flagSubscription.isUnsubscribed()) {
            subscribeFlags();
        }
        Analytics.trackScreen("Stock Truck Request Summary");
    }

    /**
     * Each call replaces the button's click listener, so only the latest key applies.
     */
    public void setButtonAction(final int actionKey, Button reloadBtn) {

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionKey == 0) {
                    startRequest(stockListId);
                } else {
                    if (getParentActivity() != null) {
                        AuthNavigator.startLogin(getParentActivity());
                    }
                }
            }
        });
    }
}
