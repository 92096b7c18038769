/*
 * Shows the completed items of one shopping list and, when the list's status is "o", merges in
 * express orders fetched for the same accounts and date into a single RecyclerView. setupViews
 * subscribes to the repository's success and error streams, then requests the items; for
 * order-type lists it also starts loadOrders. Both loads run in parallel. The flags stockLoaded
 * and ordersLoaded, and the lists stockItems and completedItems, are shared between the handlers,
 * so whichever load finishes second builds the merged list from what the first one stored.
 * updateHeaderVisibility reads both flags to decide when to dismiss the loading pop-up and fill
 * the account header. A Filter narrows the shown rows by search text, and an optional menu item
 * jumps back to the filter row.
 */
package com.selveno.presentation.coreFragments;

import app.services.EntitlementPopUp;
import app.services.OrdersController;
import app.services.ScanInventoryRepository;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.OrderItemsAdapter;
import app.data.BaseViewModel;
import resources.Layouts;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.DisposableUtils;
import app.util.FontLoader;
import util.NavigationUtils;
import app.util.ViewStateHelper;

import rx.schedulers.Schedulers;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.stock.RorCompletedData;
import com.selveno.domain.models.stock.RorCompletedItem;
import com.selveno.domain.models.stock.RorSubmission;
import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.presentation.activity.ExpressOrderDetailsActivity;

import results.OrdersResult;

import rx.functions.Action1;
import rx.functions.Func0;
import actions.PairCombiner;
import actions.ToStringMapper;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import schedulers.SchedulerProvider;

import mainthread.MainThreadScheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import app.domain.ListItemType;

import koin.locator.ServiceLocator;

import rx.Observable;
import rx.Subscription;

import app.api.StringEventListener;

public class TruckCompletedShoppingListFragment extends BaseFragment implements Filterable {

    /**
     * Menu item bound through bindScrollMenuItem; it stays null until the host binds it, and
     * updateMenuVisibility checks for that.
     */
    private MenuItem scrollMenuItem;

    private View rootView;

    private ShoppingListItem shoppingListItem;

    private RecyclerView recyclerView;

    /**
     * Deferred observables rebuilt in onResume; each subscription reads the current value of the
     * matching flag, not the value at creation time.
     */
    private Observable<Boolean> stockLoadedSubject;

    private Observable<Boolean> ordersLoadedSubject;

    private Subscription combinedSubscription;

    /**
     * Single filter-row instance that is reused in every built list, so the adapter's search row
     * is always the same object.
     */
    private RorSubmission filterItem;

    public static final String TAG = TruckCompletedShoppingListFragment.class.getSimpleName();

    private Subscription expressOrderSubscription;

    Disposable ordersSubscription = null;

    private List<RorSubmission> completedItems;
    private OrderItemsAdapter listAdapter;
    private List<RorSubmission> stockItems;
    private Integer stockListId;
    private TextView headerText;

    /**
     * Adapter index of the filter row, where the scroll menu item scrolls to. It is 0 when only
     * stock is shown, and the count of order rows placed above it in a merged list.
     */
    private int scrollPosition;

    private boolean stockLoaded;
    private boolean ordersLoaded;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    private boolean isOrderType;
    private boolean isAccountType;
    private List<RorSubmission> filteredItems;
    private Disposable expressOrderRequest = null;
    private TruckCompletedShoppingListFragment fragmentRef;
    private Subscription stockSubscription;
    private Subscription completedSubscription;

    /* Callbacks to the host activity */
    public StringEventListener hostCallbacks;

    /**
     * Runs when the adapter reports a tapped order row. It shows the pop-up, fetches the full
     * express order off the main thread, then hands the result to expressOrderOpenHandler or
     * expressOrderErrorHandler.
     */
    private Action1<ExpressOrder> expressOrderSelectHandler = new Action1<ExpressOrder>() {
        @Override
        public void call(ExpressOrder order) {

            OrdersController controller = ServiceLocator.get(OrdersController.class);
            ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
            expressOrderRequest = controller.getExpressOrder(order.orderId, order.podOrder, order.customerId)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(MainThreadScheduler.main())
                    .subscribe(expressOrderOpenHandler, expressOrderErrorHandler);
        }
    };

    /**
     * Marks the orders load as finished even on failure, so the flag check in
     * updateHeaderVisibility can still dismiss the pop-up once stock is also done.
     */
    private Consumer<Throwable> ordersErrorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            ordersLoaded = true;
            updateHeaderVisibility();
            ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
            DisposableUtils.dispose(ordersSubscription);
        }
    };

    /**
     * If stock has not arrived yet, this handler shows the content itself. An empty result leaves
     * completedItems and the adapter as they are.
     */
    private Consumer<List<RorSubmission>> ordersSuccessHandler = new Consumer<List<RorSubmission>>() {
        @Override
        public void accept(List<RorSubmission> orders) {
            ordersLoaded = true;
            if (!stockLoaded) {
                ViewStateHelper.showContent(rootView, recyclerView, headerText, isAccountType);
            }
            // By this point ordersMapper has already merged stock into the list when stock
            // finished first, so the list submitted here may hold both kinds of rows.
            if (!orders.isEmpty()) {

                completedItems = new ArrayList<>(orders);
                listAdapter.submitList(completedItems);
            }
            updateHeaderVisibility();
            DisposableUtils.dispose(ordersSubscription);
        }
    };

    /**
     * Runs on the main thread, because the map comes after observeOn, so reading stockLoaded and
     * stockItems here sees the handlers' writes.
     */
    private Function<OrdersResult, List<RorSubmission>> ordersMapper = new Function<OrdersResult, List<RorSubmission>>() {
        @Override
        public List<RorSubmission> apply(OrdersResult result) {
            List<RorSubmission> toReturn;
            if (result.orders == null || result.orders.isEmpty()) {
                toReturn = new ArrayList<>();
            } else {
                // Stock came first: each order is inserted at index 0, which reverses their order
                // above the stock rows. For example, orders A, B over stock [filter, items] give
                // [B, A, filter, items], and scrollPosition becomes 2, the filter row's index.
                if (stockLoaded) {
                    /* Combine orders and stock */
                    toReturn = new ArrayList<>(stockItems);
                    for (ExpressOrder order : result.orders) {
                        toReturn.add(0, new RorSubmission(order, ListItemType.ORDERITEM));
                    }
                    // Orders came first: they are kept in arrival order, and completedItemsMapper
                    // later appends the filter row and stock after them.
                    scrollPosition = result.orders.size();
                } else {
                    toReturn = new ArrayList<>();
                    for (ExpressOrder order : result.orders) {
                        toReturn.add(new RorSubmission(order, ListItemType.ORDERITEM));
                    }
                }
            }

            return toReturn;
        }
    };

    /**
     * Marks stock as done so the flag check can settle, drops both repository subscriptions, and
     * replaces the list with an error message whose button is in mode 0, which retries.
     */
    private Action1<Throwable> stockErrorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            stockLoaded = true;
            updateHeaderVisibility();
            TruckCompletedShoppingListFragment.this.unsubscribeAll();
            ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
            showErrorState(getHostActivity().getResources().getString(StringRes.completed_items_error), 0);
        }
    };

    /**
     * Builds the rows as [existing order rows], filter row, optional special-instructions row,
     * then one row per completed item. The order rows appear only when orders already arrived on
     * an order-type list. An empty item list yields no rows at all, not even the filter row.
     */
    private ToStringMapper<RorCompletedData, List<RorSubmission>> completedItemsMapper = new ToStringMapper<RorCompletedData, List<RorSubmission>>() {
        @Override
        public List<RorSubmission> call(RorCompletedData rorOrderResponse) {
            List<RorSubmission> toReturn;
            if (rorOrderResponse.items.isEmpty()) {
                toReturn = new ArrayList<>();
            } else {
                // Orders arrived first: the merged list is stored back into completedItems, so the
                // Filter searches the merged rows. With 3 order rows, the filter row lands at
                // index 3 and scrollPosition is size minus 1, which is 3.
                if (ordersLoaded && isOrderType) {
                    toReturn = new ArrayList<>(completedItems);
                    addFilterItem(toReturn);
                    scrollPosition =  toReturn.size() - 1;
                    addSpecialInstructions(rorOrderResponse, toReturn);

                    for (RorCompletedItem rorCompletedItem : rorOrderResponse.items) {
                        toReturn.add(new RorSubmission(rorCompletedItem, ListItemType.RORCOMPLETEDLISTITEM));
                    }
                    completedItems = toReturn;
                } else {
                        /* Just the stock */
                    toReturn = new ArrayList<>();
                    addFilterItem(toReturn);
                    addSpecialInstructions(rorOrderResponse, toReturn);

                    for (RorCompletedItem rorCompletedItem : rorOrderResponse.items) {
                        toReturn.add(new RorSubmission(rorCompletedItem, ListItemType.RORCOMPLETEDLISTITEM));
                    }
                }
            }

            return toReturn;
        }
    };

    /**
     * Unsubscribes first so that only one response from the repository streams is handled per
     * request. loadCompletedItems subscribes again on retry.
     */
    private Action1<List<RorSubmission>> completedItemsSuccessHandler = new Action1<List<RorSubmission>>() {
        @Override
        public void call(List<RorSubmission> rorCompletedItems) {
            TruckCompletedShoppingListFragment.this.unsubscribeAll();
            stockLoaded = true;
            // If orders already arrived on an order-type list, the orders handler has already
            // shown the content, so it is not shown a second time.
            if (!ordersLoaded || !isOrderType) {
                ViewStateHelper.showContent(rootView, recyclerView, headerText, isAccountType);
            }
            if (!rorCompletedItems.isEmpty()) {

                stockItems = new ArrayList<>(rorCompletedItems);
                listAdapter.submitList(stockItems);
            } else {
                ViewStateHelper.showEmpty(rootView, recyclerView, headerText, regularTypeface,
                        getHostActivity().getResources().getString(StringRes.empty_completed_list));
            }
            updateHeaderVisibility();
        }
    };

    /**
     * Dismisses the pop-up shown when the order was tapped, opens the details screen, and disposes
     * the finished request.
     */
    private Consumer<ExpressOrder> expressOrderOpenHandler = new Consumer<ExpressOrder>() {
        @Override
        public void accept(ExpressOrder expressOrder) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            ExpressOrderDetailsActivity.startDetails(getHostActivity(), expressOrder);
            DisposableUtils.dispose(expressOrderRequest);
        }
    };

    private Consumer<Throwable> expressOrderErrorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Toast.makeText(getHostActivity(), "Handle expressOrderFailure", Toast.LENGTH_SHORT).show();
            ServiceLocator.get(EntitlementPopUp.class).dismiss();

            DisposableUtils.dispose(expressOrderRequest);
        }
    };

    /**
     * Logs only while the fragment still has a host activity.
     */
    private Action1<Throwable> logErrorHandler = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            if (getHostActivity() != null) {
                ServiceLocator.get(Logger.class).log(TAG, 'e', throwable.getMessage());
            }
        }
    };

    /**
     * Used by retry. Only order-type lists reset both flags and fetch orders again; the completed
     * items are re-requested separately by the caller.
     */
    private void reloadData() {
        if (isOrderType) {
            this.stockLoaded = false;
            this.ordersLoaded = false;

            loadOrders();
        }
    }

    /**
     * Must run after onCreate has read shoppingListItem, because the adapter and the type flags
     * depend on it.
     */
    private void setupViews() {
        regularTypeface = FontLoader.loadRegular(getHostActivity());
        boldTypeface = FontLoader.loadBold(getHostActivity());
        headerText = (TextView) rootView.findViewById(ViewIds.header_text);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
               layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        listAdapter = new OrderItemsAdapter(getHostActivity(), shoppingListItem.isTransfer());
        listAdapter.filterable = fragmentRef;

        // Scroll-change listeners on View exist only from API 23, so older devices update the menu
        // on scroll-state changes instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    updateMenuVisibility();
                }
            });
        } else {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    updateMenuVisibility();
                }
            });
        }
        scrollPosition = 0;

        stockLoaded = false;
        // Starts as true so that list types other than "o", which never load orders, count as done
        // and the flag check can settle on stock alone.
        ordersLoaded = true;
        isOrderType = shoppingListItem.status.equalsIgnoreCase("o");
        isAccountType = shoppingListItem.status.equalsIgnoreCase("a");
        stockItems = new ArrayList<>();
        completedItems = new ArrayList<>();
        filterItem = new RorSubmission(ListItemType.FILTERITEM);
        recyclerView.setAdapter(listAdapter);

        // The pop-up stays up until updateHeaderVisibility finds both flags equal.
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
        loadCompletedItems(shoppingListItem);

        if (isOrderType) {
            ordersLoaded = false;
            loadOrders();
        }

        // Each insertion into the adapter jumps the list back to the top row.
        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Replaces the header and list with an error message and one button. buttonMode 0 labels it
     * retry and reloads; any other value labels it back and navigates back, as wired in
     * setRetryClickListener.
     */
    private void showErrorState(String errorMsg, int buttonMode) {
        headerText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        TextView errorText = (TextView) rootView.findViewById(ViewIds.error_text);
        errorText.setTypeface(regularTypeface);
        errorText.setText(errorMsg);
        errorText.setVisibility(View.VISIBLE);
        Button retryButton = (Button) rootView.findViewById(ViewIds.retry_button);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setTypeface(regularTypeface);
        final String buttonText = buttonMode == 0 ?
                getHostActivity().getResources().getString(StringRes.retry) :
                getHostActivity().getResources().getString(StringRes.back);
        retryButton.setText(buttonText);
        setRetryClickListener(buttonMode, retryButton);
    }

    /**
     * The jump-to-filter menu item is shown only once the first visible row is at position 2 or
     * later, and only when the adapter has a search holder.
     */
    private void updateMenuVisibility() {
        if (recyclerView.getLayoutManager() != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if (scrollMenuItem != null && listAdapter.getSearchHolder() != null) {
                scrollMenuItem.setVisible(firstVisibleItemPosition >= 2);
            }
        }
    }

    /**
     * combineLatest over two deferred single values emits once, with the flags as they are at
     * subscription time. It yields true when both flags are equal, which after loading means both
     * are true. Each call creates a new subscription stored in combinedSubscription.
     */
    private void updateHeaderVisibility() {

        // Dismisses the loading dialog once both load flags agree
        combinedSubscription = Observable.combineLatest(stockLoadedSubject, ordersLoadedSubject,
                new PairCombiner<Boolean, Boolean, Boolean>() {
                    @Override
                    public Boolean combine(Boolean isStockLoaded, Boolean isOrdersLoaded) {
                        return isStockLoaded == isOrdersLoaded;
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean pop) {
                        if (pop) {
                            ServiceLocator.get(EntitlementPopUp.class).dismiss();
                            // Account-type lists get a bold header: the lowercased order status
                            // alone when the PO number is blank after trimming, otherwise the PO
                            // number and the status, and either one is wrapped in the
                            // header_message text.
                            if (isAccountType) {
                                headerText.setTypeface(boldTypeface);
                                String orderStatusDisplay = shoppingListItem.orderStatus.toLowerCase(Locale.getDefault());
                                String purchaseOrder = shoppingListItem.poNumber.trim().isEmpty() ?
                                        getString(StringRes.header_status, orderStatusDisplay) :
                                        getString(
                                                StringRes.header_po_status,
                                                shoppingListItem.poNumber,
                                                orderStatusDisplay);
                                String purchaseOrderMsg = getString(StringRes.header_message, purchaseOrder);
                                headerText.setText(purchaseOrderMsg);
                                headerText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "call: " + throwable.getMessage());
                    }
                });
    }

    /**
     * Requires loadCompletedItems to have run, since both subscriptions are dereferenced without a
     * null check.
     */
    private void unsubscribeAll() {

        stockSubscription.unsubscribe();
        completedSubscription.unsubscribe();

    }

    private void addFilterItem(List<RorSubmission> items) {
        if (items != null) {
            items.add(filterItem);
        }
    }

    /**
     * Adds the special-instructions row only when the text is non-null and not blank after
     * trimming.
     */
    private void addSpecialInstructions(RorCompletedData rorOrderResponse, List<RorSubmission> toReturn) {
        if (rorOrderResponse.specialInstructions != null && !rorOrderResponse.specialInstructions.trim().isEmpty()) {
            toReturn.add(new RorSubmission(ListItemType.SPECIALINSTRUCTIONS, rorOrderResponse.specialInstructions));
        }
    }

    /**
     * Case-insensitive substring match against four fields, skipping null ones. For example, the
     * query "ab" matches a product number "XAB-1".
     */
    private boolean matchesQuery(RorCompletedItem completedItem, String query) {

        boolean productNoMatches = completedItem.getProductNo() != null && completedItem.getProductNo().
                toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
        boolean productNameMatches = completedItem.getProductName() != null && completedItem.getProductName().
                toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
        boolean customerItemCodeMatches = completedItem.getCustomerItemCode() != null && completedItem.getCustomerItemCode().
                toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));
        boolean customerItemDescriptionMatches = completedItem.getCustomerItemDescription() != null && completedItem.getCustomerItemDescription().
                toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()));

        return productNoMatches || productNameMatches || customerItemCodeMatches || customerItemDescriptionMatches;
    }

    /**
     * The list item and stock list id travel in the arguments bundle under these keys and are read
     * back in onCreate.
     */
    public static TruckCompletedShoppingListFragment newInstance(ShoppingListItem listItem, Integer stockListId) {
        Bundle args = new Bundle();
        args.putParcelable("stockShoppingListItem", listItem);
        args.putInt("stockListIdKey", stockListId);
        TruckCompletedShoppingListFragment fragment = new TruckCompletedShoppingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadOrders() {

        OrdersController controller = ServiceLocator.get(OrdersController.class);
        List<Account> accounts = ServiceLocator.get(BaseViewModel.class).getCustomerInfo().accounts;
        final String previewDate = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(getHostActivity());
        // The preview date from preferences overrides the list's request date unless it is null,
        // empty or blank.
        ordersSubscription = controller.fetchExpressOrders(
                accounts,
                (previewDate == null || previewDate.isEmpty() || previewDate.trim().equalsIgnoreCase("")) ?
                        shoppingListItem.requestDate : previewDate ,
                5, true, shoppingListItem.getPoNumber() )
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .map(ordersMapper)
                .subscribe(ordersSuccessHandler, ordersErrorHandler);
    }

    private void loadCompletedItems(ShoppingListItem listItem) {

        // Both result streams are subscribed before getOrderFromRor is called, so the request's
        // outcome reaches handlers that are already listening. Error and success arrive on
        // separate streams, not as one observable.
        ScanInventoryRepository repository = ServiceLocator.get(ScanInventoryRepository.class);
        stockSubscription = repository
                .rorOrderError
                .subscribeOn(Schedulers.io())
                .subscribe(stockErrorHandler, logErrorHandler);
        completedSubscription = repository
                .rorOrderSuccess
                .subscribeOn(Schedulers.io())
                .map(completedItemsMapper)
                .subscribe(completedItemsSuccessHandler, logErrorHandler);
        repository.getOrderFromRor(listItem.id,
                listItem.customerCompanyId,
                stockListId,
                listItem.supplier);
    }

    /**
     * The item starts hidden and is shown by updateMenuVisibility. A click scrolls to the filter
     * row at scrollPosition and focuses its search field.
     */
    public void bindScrollMenuItem(MenuItem item) {
        scrollMenuItem = item;
        item.setVisible(false);

        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (recyclerView.getLayoutManager() != null) {
                    recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
                    listAdapter.focusSearchField(true);
                }

                return true;
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return Layouts.fragment_truck_completed_shopping_list;
    }

    @Override
    public Filter getFilter() {
        // performFiltering runs on a worker thread and publishResults on the UI thread, following
        // android.widget.Filter. Both write filteredItems.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                // completedItems holds orders or the merged list on order-type lists; otherwise it
                // stays empty and stockItems is searched.
                List<RorSubmission> targetList = completedItems.isEmpty() ? stockItems : completedItems;

                // An empty query restores the whole target list, including order rows, the filter
                // row and special instructions.
                if (query.isEmpty()) {
                    filteredItems = targetList;
                } else {
                    // A non-empty query always keeps the filter row first so the search field
                    // stays on screen. Rows whose getCompletedItem() is null, for example order
                    // rows, are dropped.
                    List<RorSubmission> toFilter = new ArrayList<>();
                    addFilterItem(toFilter);
                    for (RorSubmission item : targetList) {
                        if (item.getCompletedItem() != null && matchesQuery(item.getCompletedItem(), query)) {
                            toFilter.add(item);
                        }
                    }

                    filteredItems = toFilter;
                }

                FilterResults results = new FilterResults();
                results.values = filteredItems;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<RorSubmission> filteredItems = (List<RorSubmission>) results.values;

                if (constraint.toString().isEmpty()) {
                    TruckCompletedShoppingListFragment.this.filteredItems = filteredItems;
                    listAdapter.submitList(TruckCompletedShoppingListFragment.this.filteredItems);
                } else {
                    TruckCompletedShoppingListFragment.this.filteredItems = filteredItems;
                    listAdapter.submitList(TruckCompletedShoppingListFragment.this.filteredItems);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement StringEventListener; the cast fails otherwise.
        hostCallbacks = (StringEventListener) getHostActivity();
        this.fragmentRef = this;
        if (getArguments() != null) {
            shoppingListItem = getArguments().getParcelable("stockShoppingListItem");
            stockListId = getArguments().getInt("stockListIdKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        setupViews();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Tells the host via onFirst with this fragment's TAG, then stops the header check and
        // order-tap subscriptions; they are created again in onResume and updateHeaderVisibility.
        hostCallbacks.onFirst(TAG);
        if (combinedSubscription != null) {
            combinedSubscription.unsubscribe();
        }
        if (expressOrderSubscription != null) {
            expressOrderSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the repository subscriptions so that late responses do not touch the views being
        // destroyed.
        unsubscribeAll();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag observables must exist before updateHeaderVisibility subscribes to them, and
        // they are created here.
        hostCallbacks.onSecond(TAG);
        stockLoadedSubject = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(stockLoaded);
            }
        });
        ordersLoadedSubject = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(ordersLoaded);
            }
        });

        // The adapter is created in onCreateView, which runs before onResume, so listAdapter is
        // set when this line runs.
        expressOrderSubscription = listAdapter.selectedOrderSubject.subscribe(expressOrderSelectHandler);
    }

    // Mode 0 reloads the data; any other mode hands the activity to NavigationUtils
    public void setRetryClickListener(final int errorMode, Button button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorMode == 0) {
                    loadCompletedItems(shoppingListItem);
                    reloadData();
                } else if (getHostActivity() != null) {
                    NavigationUtils.navigateBack(getHostActivity());
                }
            }
        });
    }

}
