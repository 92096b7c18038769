/*
 * Loads the available shopping lists for one stock list from StockRepository each time the screen
 * resumes, and only when a network connection is present. A successful load sorts the lists into a
 * ShoppingListAdapter whose item clicks open a different activity depending on the item's status.
 * An empty result shows either an empty-state image or a text message, chosen by
 * showBackgroundText, and a failure or no connection shows a retry button. onPause clears the
 * pending load and the click listener, and onResume loads again and re-subscribes to the current
 * adapter.
 */
package com.selveno.presentation.coreFragments;

import app.adapters.ShoppingListAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.TruckCompletedShoppingListActivity;
import com.selveno.presentation.activity.TruckManualPickActivity;
import com.selveno.presentation.activity.TruckShoppingListToBePickedActivity;

import app.config.AppConfig;

import rx.functions.Action1;

import app.api.StringEventListener;

import java.util.ArrayList;
import java.util.List;

import koin.locator.ServiceLocator;

import logging.Logger;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import network.NetworkChecker;

import io.reactivex.rxjava3.functions.Consumer;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import rx.Subscription;

import app.services.EntitlementPopUp;

import app.data.StockRepository;

import app.util.FontLoader;
import app.util.ListDividerDecoration;
import app.util.MaterialDialogs;
import app.util.ShoppingListSorter;
import app.util.ViewStateHelper;

public class TruckListWarehouseFragment extends BaseFragment {

    /**
     * Class.toString() gives "class " followed by the fully qualified name, not the simple name.
     */
    public static final String TAG = TruckListWarehouseFragment.class.toString();
    private Typeface typeface;

    /*List Adapter for recycler view*/
    private ShoppingListAdapter adapter;
    /*Provider for Item Data*/
    private StockRepository itemsProvider;
    private View rootView;
    private Button actionButton;
    private RecyclerView recyclerView;
    public StringEventListener fragmentHost;
    /**
     * Listener on the adapter's itemClicks; replaced by each successful load and each onResume
     * that finds an adapter.
     */
    private Subscription subscription;

    private StockListItem stockListItem;
    /**
     * True when any loaded item has status "m"; the action button opens manual pick only while
     * this is false.
     */
    private boolean hasManualPick;

    private List<ShoppingListItem> shoppingItems;
    /**
     * Set true before every load; hideLoading closes the popup only while it is true.
     */
    private boolean loading;
    private Logger logger;

    /**
     * Holds the running load; clear() in onPause disposes it but keeps the container usable, so
     * onResume can add a new load.
     */
    private CompositeDisposable loadingIndicator;

    /*Control if action button is visible*/
    private boolean showActionButton = true;

    /*Control if a text message is shown instead of the empty-state view when the list is empty*/
    private boolean showBackgroundText = false;

    /**
     * Runs on the main thread because the load is observed there; a non-empty result gets a new
     * adapter and click listener each time.
     */
    private Consumer<AvailableShoppingListResult> successAction = new Consumer<AvailableShoppingListResult>() {
        @Override
        public void accept(AvailableShoppingListResult shoppingList) {

            hideLoading();

            ViewStateHelper.showList(rootView, recyclerView, IdRes.action_button, showActionButton);

            if (shoppingList.items.size() > 0) {

                shoppingItems = ShoppingListSorter.sortShoppingLists(shoppingList);

                adapter = new ShoppingListAdapter(getParentActivity(), shoppingItems, stockListItem);

                subscription = adapter.itemClicks.subscribe(itemClickAction, itemErrorAction);

                recyclerView.setAdapter(adapter);
                // Computed only for a non-empty result; an empty result leaves the previous value
                // in place.
                hasManualPick = hasManualStatus(shoppingItems);
            } else {
                // false shows the empty-state image from AppConfig.emptyWarehouseHelperImageUrl;
                // true shows the no_items_orderpoint_message text instead.
                if (!showBackgroundText) {
                    ViewStateHelper.showEmptyState(getParentActivity(), rootView, recyclerView, AppConfig.emptyWarehouseHelperImageUrl);
                } else {
                    ViewStateHelper.showMessageState(rootView, recyclerView, getParentActivity().getResources().getString(StringRes.no_items_orderpoint_message));
                }
            }
        }
    };

    /**
     * Stops at the first status equal to "m" ignoring case and skips null statuses; for statuses
     * "x", null, "M" it returns true at the third item.
     */
    private boolean hasManualStatus(List<ShoppingListItem> items) {
        boolean manual = false;

        for (ShoppingListItem item : items) {
            if (item.status != null && item.status.equalsIgnoreCase("m")) {
                manual = true;
                break;
            }
        }
        return manual;
    }

    /**
     * Logs the throwable's message and shows the error state, whose button retries the load.
     */
    private Consumer<Throwable> errorAction = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            hideLoading();
            ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
            showErrorState(getParentActivity().getResources().getString(StringRes.error_request));
        }
    };

    /**
     * The status checks run in this order and the first match wins; an item matching none shows a
     * toast and opens nothing.
     */
    private Action1<ShoppingListItem> itemClickAction = new Action1<ShoppingListItem>() {
        @Override
        public void call(ShoppingListItem item) {
            if (item.isWaitingOrReceived()) {
                TruckShoppingListToBePickedActivity.start(getParentActivity(), stockListItem, item);
            } else if (item.isOrderedOrTransfer()) {
                TruckCompletedShoppingListActivity.start(getParentActivity(), item, stockListItem.listId, stockListItem.listName);
            } else if (item.isMissing()) {
                TruckManualPickActivity.start(getParentActivity(), stockListItem);
            } else {
                Toast.makeText(getParentActivity(), "Status is unknown please click on another item.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Errors from the adapter's click stream are written both to the Logger service and to Logcat.
     */
    private Action1<Throwable> itemErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            logger.log(TAG, 'e', "Error From within ShoppingListAdapter " + throwable.getMessage(), true);
            Log.d(TAG, "Error From within ShoppingListAdapter " + throwable.toString());
        }
    };

    /**
     * Without the option keys, onCreate falls back to showing the action button and to the
     * empty-state image.
     */
    public static TruckListWarehouseFragment newInstance(StockListItem stockListItem) {
        TruckListWarehouseFragment fragment = new TruckListWarehouseFragment();
        Bundle args = new Bundle();
        args.putParcelable("StockListItemKey", stockListItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static TruckListWarehouseFragment newInstanceWithOptions(StockListItem stockListItem,
                                                                    boolean showActionButton,
                                                                    boolean showBackgroundText) {

        Bundle args = new Bundle();
        args.putParcelable("StockListItemKey", stockListItem);
        args.putBoolean("showActionButton", showActionButton);
        args.putBoolean("showBackgroundText", showBackgroundText);
        TruckListWarehouseFragment fragment = new TruckListWarehouseFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Offline, the error state is shown without the popup; online, the popup is shown and the list
     * is requested on the io scheduler and delivered on the main thread.
     */
    private void loadAvailableList() {

        NetworkChecker checker = new NetworkChecker();

        if (checker.isConnected(getParentActivity())) {

            ServiceLocator.get(EntitlementPopUp.class).show(getParentActivity());

            loadingIndicator.add(itemsProvider.getAvailableShoppingList(stockListItem.listId, 2)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(successAction, errorAction));

        } else {

            showErrorState(getParentActivity().getResources().getString(StringRes.error_request));
        }
    }

    /**
     * showActionButton has already been read in onCreate, which runs before onCreateView calls
     * this.
     */
    private void setupRecyclerView() {

        recyclerView = rootView.findViewById(IdRes.shopping_list);
        // Set the layout manager to tell how we want our items within the RV to be positioned
        LinearLayoutManager lm = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // If you need a divider line, add the following line
        ListDividerDecoration divider = new ListDividerDecoration(recyclerView.getContext(), lm.getOrientation(), 0);
        recyclerView.addItemDecoration(divider);

        actionButton = (Button) rootView.findViewById(IdRes.action_button); // Action Button To Submit Cart

        if (!showActionButton) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setTypeface(typeface);
            actionButton.setEnabled(true);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Before the first load finishes hasManualPick is false, so an early tap opens
                    // manual pick directly.
                    if (!hasManualPick) {
                        TruckManualPickActivity.start(getParentActivity(), stockListItem);
                    } else {
                        showManualPickDialog();
                    }
                }
            });
        }
    }

    /**
     * Hides the action button as well as the list; the reload button always retries the same load.
     */
    private void showErrorState(String msg) {

        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(IdRes.action_button).setVisibility(View.GONE);
        TextView emptyList = (TextView) rootView.findViewById(IdRes.empty_list_text);
        emptyList.setTypeface(typeface);
        emptyList.setText(msg);
        emptyList.setVisibility(View.VISIBLE);

        Button reloadBtn = (Button) rootView.findViewById(IdRes.reload_button);
        reloadBtn.setVisibility(View.VISIBLE);
        reloadBtn.setTypeface(typeface);
        String reloadMsg = getParentActivity().getResources().getString(StringRes.bt_retry);
        reloadBtn.setText(reloadMsg);
        setRetryAction(reloadBtn);
    }

    private void showManualPickDialog() {
        MaterialDialogs.showTitledMessage(getParentActivity(), StringRes.manual_pick_title, StringRes.manual_pick_message);
    }

    private void hideLoading() {
        if (loading) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return ViewIds.fragment_truck_list_warehouse;
    }

    /**
     * Sets loading before reloading so that the success or error handler closes the popup again.
     */
    public void setRetryAction(Button reloadBtn) {

        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading = true;
                loadAvailableList();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHost = (StringEventListener) getParentActivity();
        typeface = FontLoader.loadTypeface(getParentActivity());

        // Get business objects from the Service Locator
        itemsProvider = ServiceLocator.get(StockRepository.class);
        logger = ServiceLocator.get(Logger.class);
        // Starts empty so shoppingItems is never null before the first successful load.
        shoppingItems = new ArrayList<>();

        loadingIndicator = new CompositeDisposable();

        // get passed in parameters
        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            // The defaults match the field initialisers, so arguments from newInstance keep the
            // action button and the empty-state image.
            showActionButton = getArguments().getBoolean("showActionButton", true);
            showBackgroundText = getArguments().getBoolean("showBackgroundText", false);
        }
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
        // Disposes any load still in flight, so its handlers do not run while the screen is
        // paused.
        loadingIndicator.clear();

        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fragmentHost.onSecond(TAG);
        loading = true;
        // The list reloads on every resume, so returning from an item activity shows fresh
        // statuses.
        loadAvailableList();

        if (adapter != null) {
            // Re-subscribes to the existing adapter, which a later successful load replaces with a
            // new one.
            subscription = adapter.itemClicks.subscribe(itemClickAction, itemErrorAction);
        }
    }
}
