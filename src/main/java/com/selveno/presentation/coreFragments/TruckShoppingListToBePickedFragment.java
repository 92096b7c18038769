/*
 * Shows one supplier's shopping list and lets the user pick items, confirm the pick, or mark the
 * order received, depending on the status string passed in. onCreate reads the arguments,
 * onCreateView inflates a layout chosen by status, and setupRecyclerView binds the matching
 * buttons and calls loadItems. Each request to ScanInventoryRepository follows the same order:
 * subscribe to its success and error streams, show the EntitlementPopUp, then issue the call. The
 * handler that receives the result unsubscribes those streams and dismisses the popup. The adapter
 * feeds the shared selectedItems map, and the allPicked and forceSubmit flags decide whether a
 * pick submission is marked complete.
 */
package com.selveno.presentation.coreFragments;

import app.adapters.RorListAdapter;
import app.api.StringEventListener;
import kotlin.jvm.functions.Function0;
import com.selveno.presentation.R;
import app.services.EntitlementPopUp;
import app.services.ScanInventoryRepository;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.MaterialDialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.android.schedulers.AndroidSchedulers;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.PickItem;
import com.selveno.domain.models.stock.RorListItem;
import com.selveno.domain.models.stock.SupplierRor;
import com.selveno.domain.models.stock.stockCardList.ShoppingListDetailsResult;
import com.selveno.presentation.activity.ScannerActivity;

import functions.EventAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import helpers.ItemTotals;

import kotlin.Unit;

import network.NetworkChecker;

import subjects.BehaviorSubject2;

import app.domain.ScanMode;

import koin.locator.ServiceLocator;

import rx.Subscription;

import filters.ItemFilter;

/**
 * The status argument drives the layout, the buttons and the subscriptions made here, so it must
 * be present before onCreateView, because getLayoutResId dereferences it.
 */
public class TruckShoppingListToBePickedFragment extends BaseFragment {
    public static final String TAG = TruckShoppingListToBePickedFragment.class.getSimpleName();
    /**
     * newInstance writes arguments under these keys and onCreate reads them back, so both must use
     * the same constants.
     */
    private static final String ARG_STOCK_LIST_ID = "stockListIdKey";
    private static final String ARG_STOCK_LIST_SHOPPING_LIST_ID = "stockListShoppingListIdKey";
    private static final String ARG_STOCK_LIST_SHOPPING_SUPPLIER = "stockListShoppingSupplier";
    private static final String ARG_STOCK_LIST_SHOPPING_STATUS = "stockListShoppingStatus";

    /**
     * Retry type passed to createRetryClickListener; this value reloads the list, and any other
     * value opens the login screen instead.
     */
    private static final int LOAD_ITEMS = 0;
    /**
     * Created in onCreate and handed to the ItemTotals state helpers together with the retry
     * views.
     */
    public BehaviorSubject2<Boolean> retrySubject;
    /**
     * Set by loadItems and released by loadAction or loadErrorAction before the result is handled,
     * so a later reload starts with fresh subscriptions.
     */
    public Subscription fetchSubscription;
    public Subscription fetchErrorSubscription;
    public StringEventListener host;
    private ScanInventoryRepository stockService;
    /**
     * Keeps selectedItems in step with the adapter; it is recreated on every load and on resume,
     * and dropped on pause.
     */
    private Subscription selectionSubscription;
    /**
     * pickItem binds this pair to the rorSubmit streams, and receiveSuccessAction or
     * receiveErrorAction releases them.
     */
    private Subscription pickSubscription;
    private Subscription pickErrorSubscription;
    /**
     * submitPartialPick binds this pair to the rorComplete streams, and pickSuccessAction or
     * pickErrorAction releases them.
     */
    private Subscription receiveSubscription;
    private Subscription receiveErrorSubscription;
    /**
     * submitRequest binds this pair to the updateOrder streams, and onSubmitFinished releases
     * them.
     */
    private Subscription submitSubscription;
    private Subscription submitErrorSubscription;
    private Subscription itemClickSubscription;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private View rootView;
    private MenuItem scrollToTopItem;
    private Group buttonGroup;
    private Button confirmButton;
    private Button receiveButton;
    private Integer stockListId;
    private String shoppingListId;
    private String supplierName;
    private String status;
    private RorListAdapter adapter;
    private List<RorListItem> items;
    /**
     * Replaced whole by each emission of the adapter's itemsSubject; it stays null until the
     * adapter has emitted once.
     */
    private LinkedHashMap<Integer, RorListItem> selectedItems;
    /**
     * The confirm listener sets this from allItemsPicked, and a single-item tap resets it to
     * false; it is passed to the repository as the completion flag.
     */
    private boolean allPicked;
    /**
     * Both submit outcomes end in onSubmitFinished, which shows the message and leaves the screen.
     */
    private EventAction<Object> submitSuccessAction = new EventAction<Object>() {
        @Override
        public void call(Object event) {
            onSubmitFinished("Your request has been submitted");
        }
    };
    private EventAction<Object> submitErrorAction = new EventAction<Object>() {
        @Override
        public void call(Object event) {
            onSubmitFinished("There was a problem submitting your request");
        }
    };
    /**
     * The fetch subscriptions are released first, so the next loadItems (for example after the
     * scanner returns) subscribes again instead of stacking handlers. A null event leaves the
     * current view as it is. A supplier with items gets a new adapter on every load.
     */
    EventAction<Object> loadAction = new EventAction<Object>() {
        @Override
        public void call(Object detailsEvent) {
            unsubscribeFetchSubscriptions();
            String specialInstructions;
            if (detailsEvent != null) {
                // The success stream is expected to carry a ShoppingListDetailsResult, and only
                // its first supplier is shown.
                SupplierRor supplierDetails = ((ShoppingListDetailsResult) detailsEvent).data.ror.getFirstSupplier();
                if (supplierDetails != null && supplierDetails.items != null
                        && supplierDetails.items.size() > 0) {
                    items = ItemFilter.filterItems(supplierDetails.items);
                    // Runs before the adapter is built so that every row already has its sequence
                    // value.
                    updateItemStates();
                    specialInstructions = supplierDetails.specialInstructions;
                    adapter = new RorListAdapter(getActivity(), items, status, specialInstructions);
                    // A click from the adapter opens the scanner; this subscription is not stored.
                    adapter.clickSubject.subscribe(scanAction);

                    // Status "r" (completed) shows the message state without buttons. Other
                    // statuses show the list with the button group, and only "w" turns an item
                    // selection into an immediate pickItem call.
                    if (!status.equalsIgnoreCase("r")) {
                        ItemTotals.showContentState(rootView, recyclerView, R.id.button_group, R.id.message_layout);
                        if (status.equalsIgnoreCase("w")) {
                            itemClickSubscription = adapter
                                    .selectionSubject
                                    .subscribe(itemSelectAction);
                        }
                    } else {
                        ItemTotals.showMessageState(rootView, recyclerView, R.id.message_layout);
                    }
                    recyclerView.setAdapter(adapter);
                    // Subscribes to the new adapter so that selectedItems follows the list that is
                    // now displayed.
                    subscribeSelection();
                    return;
                }
                // Reached when the first supplier is null or has a null or empty item list; the
                // retry subject lets the user reload.
                ItemTotals.showErrorState(rootView, typeface, retrySubject, recyclerView, getActivity().getResources()
                        .getString(R.string.shopping_list_empty));
            }
        }

    };
    /**
     * In pick mode, tapping a single item sends that item at once and marks the submission as not
     * complete.
     */
    EventAction<RorListItem> itemSelectAction = new EventAction<RorListItem>() {
        @Override
        public void call(RorListItem item) {
            allPicked = false; pickItem(item);
        }
    };
    /**
     * Shows a retry state whose button calls loadItems again.
     */
    EventAction<Object> loadErrorAction = new EventAction<Object>() {
        @Override
        public void call(Object detailsEvent) {
            unsubscribeFetchSubscriptions();
            ItemTotals.showRetryState(getActivity(), rootView, typeface, recyclerView, retrySubject, getActivity().getResources()
                    .getString(R.string.shopping_list_load_error), LOAD_ITEMS, createRetryClickListener(LOAD_ITEMS));
        }
    };
    /**
     * Request code 2 is the code onActivityResult checks before reloading the list.
     */
    private EventAction<Object> scanAction = new EventAction<Object>() {
        @Override
        public void call(Object scanEvent) {
            Intent scanIntent = new Intent(getActivity(), ScannerActivity.class);
            scanIntent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
            startActivityForResult(scanIntent, 2);
        }
    };
    /**
     * Set only when the user confirms the partial-pick dialog; submitPartialPick reads it and
     * resets it, so each forced submit needs a new confirmation.
     */
    private boolean forceSubmit = false;
    /**
     * The completion request leaves the screen whether it succeeds or fails.
     */
    private EventAction<Object> pickSuccessAction = new EventAction<Object>() {
        @Override
        public void call(Object event) {
            unsubscribeReceiveSubscriptions();
            getActivity().onBackPressed();
        }
    };
    private EventAction<Object> pickErrorAction = new EventAction<Object>() {
        @Override
        public void call(Object event) {
            unsubscribeReceiveSubscriptions();
            getActivity().onBackPressed();
        }
    };
    /**
     * A per-item submit result re-enables the confirm button that pickItem disabled, on success
     * and on error alike.
     */
    private EventAction<Object> receiveSuccessAction = new EventAction<Object>() {
        @Override
        public void call(Object event) {
            unsubscribePickSubscriptions();
            confirmButton.setEnabled(true);
        }
    };
    private EventAction<Object> receiveErrorAction = new EventAction<Object>() {
        @Override
        public void call(Object event) {
            unsubscribePickSubscriptions();
            confirmButton.setEnabled(true);
        }
    };

    /**
     * Shown when there is nothing to send, before any subscription or request is made.
     */
    private void showEmptyListDialog() {
        MaterialDialogs.showTitledMessage(getActivity(),
                R.string.empty_selection_title,
                R.string.empty_selection_message);
    }

    /**
     * Confirming this dialog runs the callback from createPartialPickCallback, which forces a
     * completed submission.
     */
    private void showConfirmDialog(Activity activity) {
        MaterialDialogs.showRorSubmitDialog(activity,
                R.string.partial_pick_title,
                R.string.partial_pick_message,
                R.string.partial_pick_confirm,
                createPartialPickCallback());
    }

    /**
     * Shows the scroll-to-top item once the first visible row is at position 2 or later; for
     * example, position 1 hides it and position 3 shows it. The null check covers scrolling before
     * setScrollToTopMenuItem has been called.
     */
    private void updateScrollMenuVisibility() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        if (scrollToTopItem != null) {
            scrollToTopItem.setVisible(firstVisibleItem >= 2);
        }
    }

    /**
     * Only LOAD_ITEMS is passed in this class, so the login branch is not reached from here.
     */
    @NonNull
    private View.OnClickListener createRetryClickListener(final int type) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == LOAD_ITEMS) {
                    loadItems();
                } else {
                    if (getActivity() != null) {
                        AuthNavigator.startLogin(getActivity());
                    }
                }
            }
        };
    }

    /**
     * Called from onCreateView; the pick layout is used only for status "w", and every other
     * status shares the same layout.
     */
    @Override
    protected int getLayoutResId() {
        return status.equalsIgnoreCase("w")
                ? R.layout.fragment_truck_shopping_list_pick
                : R.layout.fragment_truck_shopping_list;
    }

    /**
     * Reloads the shopping list when the scanner returns
     *
     * @param requestCode request code used to start the scanner
     * @param resultCode result code returned by the scanner
     * @param data result data returned by the scanner
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the one scanAction uses; the result code and data are not read.
        if (requestCode == 2) {
            // gets the updated inventory list data
            loadItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request in this class goes through this one repository instance.
        this.stockService = ServiceLocator.get(ScanInventoryRepository.class);
        // The hosting activity must implement StringEventListener; otherwise this cast throws. The
        // host is notified in onPause and onResume.
        host = (StringEventListener) getActivity();
        typeface = FontLoader.load(getActivity());
        retrySubject = BehaviorSubject2.create();
        BehaviorSubject2.create();
        // Bundle.getInt returns 0 when the key is absent.
        stockListId = getArguments().getInt(ARG_STOCK_LIST_ID);
        shoppingListId = getArguments().getString(ARG_STOCK_LIST_SHOPPING_LIST_ID);
        supplierName = getArguments().getString(ARG_STOCK_LIST_SHOPPING_SUPPLIER);
        // Must be non-null, because the layout, button and subscription code all call
        // equalsIgnoreCase on it.
        status = getArguments().getString(ARG_STOCK_LIST_SHOPPING_STATUS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupRecyclerView binds the views and starts the load, so the views exist before
        // loadAction uses rootView and recyclerView.
        rootView = inflater.inflate(this.getLayoutResId(), container, false);
        setupRecyclerView();
        return rootView;
    }

    /**
     * These release helpers assume their subscriptions are set; each one is called only from a
     * handler that those subscriptions deliver to. Each also dismisses the popup shown when its
     * request began.
     */
    private void unsubscribePickSubscriptions() {
        pickErrorSubscription.unsubscribe();
        pickSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    private void unsubscribeReceiveSubscriptions() {
        receiveErrorSubscription.unsubscribe();
        receiveSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    private void unsubscribeFetchSubscriptions() {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        fetchSubscription.unsubscribe();
        fetchErrorSubscription.unsubscribe();
    }

    /**
     * Disabling the receive button blocks a second submission; onSubmitFinished then leaves the
     * screen instead of re-enabling it.
     */
    private void submitRequest() {
        submitSubscription = stockService.updateOrderSuccess
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(submitSuccessAction);
        submitErrorSubscription = stockService.updateOrderError
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(submitErrorAction);
        ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
        receiveButton.setEnabled(false);
        stockService
                .updateInventoryOrderStatus(shoppingListId, supplierName);
    }

    /**
     * Runs for both outcomes of the order update, with the success or failure text as the toast
     * message.
     */
    private void onSubmitFinished(String message) {
        submitSubscription.unsubscribe();
        submitErrorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        Toast.makeText(
                getActivity(),
                message,
                Toast.LENGTH_LONG).show();
        getActivity().onBackPressed();
    }

    /**
     * Returns true only when every selected entry is checked, so an empty map also gives true.
     * selectedItems must already have been set by the adapter.
     */
    private boolean allItemsPicked() {
        for (Integer itemId : selectedItems.keySet()) {
            RorListItem item = selectedItems.get(itemId);
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * When every selected item is checked, the list is submitted directly and marked complete
     * through allPicked. Otherwise the user must first confirm a partial pick.
     */
    @NonNull
    private View.OnClickListener createConfirmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allPicked = allItemsPicked();
                if (!allPicked) {
                    showConfirmDialog(getActivity());
                } else {
                    submitPartialPick();
                }
            }
        };
    }

    /**
     * Unchecked entries are skipped, and a null line number or quantity is sent as 0.
     */
    private List<PickItem> collectSelectedQuantities() {
        List<PickItem> pickItemList = new ArrayList<>();
        for (Map.Entry<Integer, RorListItem> next : selectedItems.entrySet()) {
            RorListItem item = next.getValue();
            if (!item.isChecked()) {
                continue;
            }
            PickItem pickItem = new PickItem();
            pickItem.itemLineNumber = item.itemLineNumber != null ? item.itemLineNumber : 0;
            pickItem.pickQty = item.pickQty != null ? item.pickQty : 0;
            pickItemList.add(pickItem);
            break;
        }
        return pickItemList;
    }

    /**
     * Returns an empty list for a null item, or for an unchecked item whose quantity is null or
     * negative. Otherwise it returns one PickItem: checked with pickQty 5 sends 5, checked with
     * null sends 0, and unchecked with pickQty 3 sends a null quantity.
     */
    private List<PickItem> buildItemQuantities(RorListItem item) {
        List<PickItem> pickItemList = new ArrayList<>();
        if (item != null) {
            if (!item.isChecked() && (!item.isChecked()
                    && (item.pickQty == null || item.pickQty < 0))) {
                return pickItemList;
            }

            PickItem pickItem = new PickItem();
            pickItem.itemLineNumber = item.itemLineNumber != null ? item.itemLineNumber : 0;

            if (item.pickQty == null || !item.isChecked()) {
                pickItem.pickQty = 0;
                if (!item.isChecked()) {
                    pickItem.pickQty = null;
                }
            } else {
                pickItem.pickQty = item.pickQty;
            }
            pickItemList.add(pickItem);
        }
        return pickItemList;
    }

    /**
     * Matches case-insensitively by lowercasing first, so "W" maps the same way as "w"; any other
     * value falls to the unknown description.
     */
    private String getStatusDescription() {
        String description;
        String currentStatus = status.toLowerCase(Locale.getDefault());
        switch (currentStatus) {
            case "p":
                description = "stock truck shopping list receive";
                break;
            case "w":
                description = "stock truck shopping list pick";
                break;
            case "r":
                description = "stock truck shopping list completed";
                break;
            default:
                description = "stock truck shopping list unknown status";
                break;
        }

        return description;
    }

    /**
     * The only place the arguments are written; onCreate reads them back under the same keys.
     */
    public static TruckShoppingListToBePickedFragment newInstance(int id, String shoppingListId, String supplier, String status) {
        TruckShoppingListToBePickedFragment fragment = new TruckShoppingListToBePickedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STOCK_LIST_ID, id);
        args.putString(ARG_STOCK_LIST_SHOPPING_LIST_ID, shoppingListId);
        args.putString(ARG_STOCK_LIST_SHOPPING_SUPPLIER, supplier);
        args.putString(ARG_STOCK_LIST_SHOPPING_STATUS, status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets forceSubmit before submitting, so the list is sent as completed even though some items
     * are unchecked; returns null for the Unit result.
     */
    private Function0<Unit> createPartialPickCallback() {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                forceSubmit = true;
                submitPartialPick();
                return null;
            }
        };
    }

    @NonNull
    private View.OnClickListener createSubmitClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRequest();
            }
        };
    }

    /**
     * Called from onPause. The selection subscription exists whenever an adapter does, because
     * every path that builds or resumes an adapter calls subscribeSelection.
     */
    private void unsubscribeListeners() {
        if (adapter != null) {
            selectionSubscription.unsubscribe();
        }

        if (itemClickSubscription != null && !itemClickSubscription.isUnsubscribed()) {
            itemClickSubscription.unsubscribe();
        }
    }

    /**
     * Each item's sequence is set to the value of its getPickOrOrderedQty.
     */
    private void updateItemStates() {
        for (RorListItem item : items) {
            item.setSequence(item.getPickOrOrderedQty());
        }
    }

    /**
     * Binds only the button that matches the status: confirm for "w" and receive for "p". The
     * other button field stays null, and code that uses it is reached only from listeners bound
     * for the matching status. For "r", the button group is hidden and the guideline end is set to
     * 0, so the list fills the space.
     */
    private void bindActionViews() {
        buttonGroup = (Group) rootView.findViewById(R.id.button_group);
        if (status.equalsIgnoreCase("w")) {
            confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
            confirmButton.setTypeface(typeface);
            confirmButton.setEnabled(true);
            confirmButton.setOnClickListener(createConfirmClickListener());
        } else if (status.equalsIgnoreCase("p")) {
            receiveButton = (Button) rootView.findViewById(R.id.receive_button);
            receiveButton.setTypeface(typeface);
            receiveButton.setOnClickListener(createSubmitClickListener());
        } else if (status.equalsIgnoreCase("r")) {
            // completed lists have no actions, so the list takes the button area
            buttonGroup.setVisibility(View.GONE);
            Guideline guideline = (Guideline) rootView.findViewById(R.id.button_guideline);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
            params.guideEnd = 0;
            guideline.setLayoutParams(params);
        }
    }

    /**
     * Restores item-click handling on resume in pick mode; until the first load has built an
     * adapter, loadAction makes this subscription instead.
     */
    private void subscribeItemClicks() {
        if (status.equalsIgnoreCase("w") && adapter != null && adapter.selectionSubject != null) {
            itemClickSubscription = adapter.selectionSubject.subscribe(itemSelectAction);
        }
    }

    /**
     * Buttons are bound and loading starts only after the RecyclerView is fully set up, because
     * loadAction attaches the adapter to it.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // View.setOnScrollChangeListener exists from API 23; older devices update the menu only
        // when the scroll state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateScrollMenuVisibility();
                }
            });
        } else {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    updateScrollMenuVisibility();
                }
            });
        }

        bindActionViews();
        this.loadItems();
    }

    /**
     * An empty selection shows a dialog and sends nothing. Otherwise completed is allPicked or
     * forceSubmit; for example, allPicked false with forceSubmit true sends completed with a null
     * item list, while both false sends the collected items. The confirm button stays disabled,
     * because either outcome leaves the screen.
     */
    public void submitPartialPick() {
        List<PickItem> pickItemList = collectSelectedQuantities();
        if (pickItemList.size() <= 0) {
            showEmptyListDialog();
        } else {
            receiveSubscription = stockService.rorCompleteSuccess
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(pickSuccessAction);
            receiveErrorSubscription = stockService.rorCompleteError
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(pickErrorAction);
            ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
            boolean completed = allPicked || forceSubmit;
            forceSubmit = false;
            List<PickItem> items = completed ? null : pickItemList;
            stockService
                    .submitRorInventoryListItemsComplete(shoppingListId, supplierName, items, completed);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Sends one item with the current allPicked value, which is false when the call comes from
     * itemSelectAction. The confirm button is disabled until receiveSuccessAction or
     * receiveErrorAction re-enables it.
     */
    public void pickItem(RorListItem item) {
        List<PickItem> pickItemList = buildItemQuantities(item);
        if (pickItemList.size() <= 0) {
            showEmptyListDialog();
        } else {
            pickSubscription = stockService.rorSubmitSuccess
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(receiveSuccessAction);
            pickErrorSubscription = stockService.rorSubmitError
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(receiveErrorAction);
            ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
            stockService
                    .submitRorInventoryListItems(shoppingListId, supplierName,
                            pickItemList, this.allPicked);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * When there is no connection, it shows a retry state and makes no request. Otherwise it
     * subscribes first, so loadAction or loadErrorAction receives the result and dismisses the
     * popup shown here.
     */
    public void loadItems() {
        NetworkChecker networkChecker = new NetworkChecker();
        if (!networkChecker.isConnected(getActivity())) {
            ItemTotals.showRetryState(getActivity(), rootView, typeface, recyclerView, retrySubject, getActivity().getResources()
                    .getString(R.string.no_network_connection), LOAD_ITEMS, createRetryClickListener(LOAD_ITEMS));
        } else {
            fetchSubscription = stockService.shoppingDetailsSuccess
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(loadAction);
            fetchErrorSubscription = stockService.shoppingDetailsError
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(loadErrorAction);
            ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
            stockService.getRorInventoryShoppingListDetails(shoppingListId, stockListId, supplierName);
        }
    }

    /**
     * Tells the host through onFirst, then drops the adapter subscriptions while the fragment is
     * not visible.
     */
    @Override
    public void onPause() {
        super.onPause();
        host.onFirst(TAG);
        unsubscribeListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        getStatusDescription();
        // Mirrors onPause: the host is notified through onSecond, and the adapter subscriptions
        // are restored if a list has been loaded.
        host.onSecond(TAG);
        subscribeItemClicks();
        if (adapter != null) {
            subscribeSelection();
        }
    }

    /**
     * Each emission replaces the whole map, so selectedItems always reflects the adapter's latest
     * selection.
     */
    private void subscribeSelection() {
        selectionSubscription = adapter
                .itemsSubject
                .subscribe(new EventAction<LinkedHashMap<Integer, RorListItem>>() {
                    @Override
                    public void call(LinkedHashMap<Integer, RorListItem> listItemHashMap) {
                        selectedItems = listItemHashMap;
                    }
                });
    }

    /**
     * Subscriptions whose handler has already run are already unsubscribed, so only pending
     * requests are released here.
     */
    @Override
    public void onDestroy() {
        unsubscribeIfActive(fetchSubscription);
        unsubscribeIfActive(fetchErrorSubscription);
        unsubscribeIfActive(pickSubscription);
        unsubscribeIfActive(pickErrorSubscription);
        unsubscribeIfActive(receiveSubscription);
        unsubscribeIfActive(receiveErrorSubscription);
        unsubscribeIfActive(submitSubscription);
        unsubscribeIfActive(submitErrorSubscription);
        super.onDestroy();
    }

    /**
     * Skips subscriptions that were never created or are already released.
     */
    private void unsubscribeIfActive(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * The menu item starts hidden and appears through updateScrollMenuVisibility; clicking it
     * scrolls to the first row and asks the adapter to focus its header.
     */
    public void setScrollToTopMenuItem(MenuItem item) {
        scrollToTopItem = item;
        scrollToTopItem.setVisible(false);
        scrollToTopItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                recyclerView.getLayoutManager().scrollToPosition(0);
                adapter.requestHeaderFocus(true);
                return true;
            }
        });
    }
}
