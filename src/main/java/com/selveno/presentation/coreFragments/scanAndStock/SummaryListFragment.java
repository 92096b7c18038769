/*
 * Shows the repository's scan items as a checked list, lets the user submit them, and routes the
 * outcome. onCreate reads the list settings from the arguments, wraps each item as a checked
 * entry, puts a filter entry at the top and builds the adapter; onCreateView attaches that adapter
 * to the RecyclerView. Each onResume subscribes to the adapter's PO-flag and group subjects, which
 * fill isPoEnabled and branchMap, and onPause drops those subscriptions and the adapter's own. A
 * select-button press validates the selection, then either saves through ItemTotals or submits a
 * replenishment order whose success or error stream leads to the stock page or back.
 */
package com.selveno.presentation.coreFragments.scanAndStock;

import app.services.EntitlementPopUp;
import app.services.ScanInventoryRepository;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SummaryListAdapter;
import app.api.StringEventListener;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.FontLoader;
import app.util.ScanListCallback;
import helpers.ItemTotals;
import app.scan.RorEntry;
import app.domain.LandingType;
import app.domain.ShoppingListEntrySource;

import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.ShoppingItemState;
import com.selveno.domain.models.stock.ShoppingListEntry;
import com.selveno.domain.models.stock.SupplierOrderInfo;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.landingpage.StockPageActivity;

import com.es.CEdev.framework.BaseFragment;

import rx.functions.Action1;

import logging.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import analytics.Analytics;

import koin.locator.ServiceLocator;

import rx.Subscription;

public class SummaryListFragment extends BaseFragment implements ScanListCallback
{

    //region LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        // The arguments bundle must be set before creation, since every list setting below comes
        // from it.
        Bundle bundle = getArguments();

        stockRepository = ServiceLocator.get(ScanInventoryRepository.class);

        // The host activity must implement StringEventListener; otherwise this cast throws
        // ClassCastException.
        analyticsHost = (StringEventListener) getHostActivity();

        FontLoader.applyTypeface(getHostActivity());

        stockListHelper = ItemTotals.getInstance();

        // The helper's callback is pointed at this fragment before addScanItems hands it the list,
        // so during loadItems it holds this fragment as its ScanListCallback.
        stockListHelper.callback = this;

        // getInt yields 0 when the key is absent; the value is boxed into stockListId and later
        // sent with the order.
        stockListId = bundle.getInt("stockListIdKey");

        // Must be read before addScanItems, which passes supplierBranches to loadItems; moving
        // this below that call would pass null.
        supplierBranches = bundle.getParcelableArrayList("stockConduitSupplierBranchInfo");

        // The default is the field's current value, so a missing key leaves it unchanged, which is
        // null on a new instance.
        stockListName = bundle.getString("stockListNameKey", stockListName);

        stockListType = bundle.getString("stockListTypeKey", stockListType);

        autoApprove = bundle.getBoolean("stockListAutoApprove");

        boolean enterPoNumber = bundle.getBoolean("stockListEnterPoNumber");

        // addScanItems replaces listItems with a fresh list, so any earlier contents are lost.
        List<ScanListItem> items = stockRepository.getNonZeroItems();
        addScanItems(items);

        ShoppingListEntry entry = new ShoppingListEntry(ShoppingListEntrySource.FILTERITEM);

        // Inserted after the scan entries exist, so the filter entry sits at index 0 ahead of
        // them; the loops over listItems skip it by checking the source.
        listItems.add(0, entry);

        adapter = new SummaryListAdapter(getHostActivity(), listItems, autoApprove, enterPoNumber, stockListName, stockListType);

        // This click subscription is made once per onCreate, unlike the two subject subscriptions,
        // which are made again on every onResume.
        adapter.clickSubject.subscribe(onClickListener);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(getLayoutId(), container, false);

        // Relies on the adapter that onCreate has already built.
        setupRecyclerView();

        return rootView;
    }


    @Override
    public void onPause()
    {

        super.onPause();

        analyticsHost.onFirst("SummaryListFragment");

        // Releasing here pairs with subscribeToStockData in onResume, so a pause and resume cycle
        // does not stack duplicate subscribers on the adapter subjects.
        unsubscribeAll();
    }


    @Override
    public void onResume()
    {

        super.onResume();

        analyticsHost.onSecond("SummaryListFragment");

        // Subscribe to stock data
        subscribeToStockData();

        Analytics.track("Stock Request");
    }

    //endregion

    //region RecyclerView and Data Loading

    private void addScanItems(List<ScanListItem> items)
    {

        // Builds a new list rather than appending, and marks each item checked before wrapping it,
        // so the whole list starts selected.
        listItems = new ArrayList<>();

        for (ScanListItem item : items)
        {

            item.setChecked(true);

            RorEntry entry = new RorEntry(item);

            ShoppingListEntry listEntry = new ShoppingListEntry(entry, ShoppingListEntrySource.SCANLISTITEM);

            listItems.add(listEntry);
        }

        // The helper receives the same list object the adapter later gets, before the filter entry
        // is inserted at index 0.
        stockListHelper.loadItems(listItems, supplierBranches, getHostActivity(), false);
    }


    /**
     * Appends to the caller's list in display order without clearing it first; entries from other
     * sources are skipped, so the filter entry never reaches the result.
     */
    private void collectSelectedItems(List<ScanListItem> selectedItems)
    {

        for (ShoppingListEntry voucherItem : listItems)
        {

            if (voucherItem.getSource() == ShoppingListEntrySource.SCANLISTITEM)
            {

                ScanListItem scanListItem = voucherItem.getEntry().getScanListItem();

                if (scanListItem.isChecked())
                {

                    selectedItems.add(scanListItem);
                }
            }
        }
    }


    /**
     * Stops at the first checked scan entry. For example, with [filter, A unchecked, B checked, C
     * checked] it skips the filter and A, returns true at B and never reads C; an empty or
     * all-unchecked list gives false.
     */
    private boolean hasScanItems()
    {

        boolean hasItems = false;

        for (ShoppingListEntry itemState : listItems)
        {

            if (itemState.getSource() == ShoppingListEntrySource.SCANLISTITEM && itemState.getEntry().getScanListItem().isChecked())
            {

                hasItems = true;

                break;
            }
        }

        return hasItems;
    }


    private void setupRecyclerView()
    {

        recyclerView = rootView.findViewById(IdRes.summaryRecyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }


    private void subscribeToStockData()
    {

        // Each emission overwrites isPoEnabled; until the first one arrives, the field keeps its
        // default of false.
        dataSubscription = adapter.checkedSubject.subscribe(new Action1<Boolean>()
        {

            @Override
            public void call(Boolean isPoEnabled)
            {

                SummaryListFragment.this.isPoEnabled = isPoEnabled;
            }
        });

        // Each emission replaces branchMap with the emitted map instead of merging into it; before
        // any emission it is the empty map from its initializer, so a press at that point sees no
        // groups.
        mapSubscription = adapter.groupsSubject.subscribe(new Action1<LinkedHashMap<String, ShoppingItemState>>()
        {

            @Override
            public void call(LinkedHashMap<String, ShoppingItemState> entryLinkedHashMap)
            {

                branchMap = entryLinkedHashMap;
            }
        });
    }


    /// <summary>
    /// Unsubscribe the adapter's own subscriptions.
    /// </summary>
    private void unsubscribeAdapterSubscriptions()
    {

        // The two lists are iterated without a null check, so the adapter must hold non-null
        // lists; each single subscription below is checked for null.
        for (Subscription subscription : adapter.inventorySubscriptions)
        {

            subscription.unsubscribe();
        }

        for (Subscription subscription : adapter.pricingSubscriptions)
        {

            subscription.unsubscribe();
        }

        if (adapter.checkSubscription != null)
        {

            adapter.checkSubscription.unsubscribe();
        }

        if (adapter.quantitySubscription != null)
        {

            adapter.quantitySubscription.unsubscribe();
        }

        if (adapter.totalSubscription != null)
        {

            adapter.totalSubscription.unsubscribe();
        }

        if (adapter.footerSubscription != null)
        {

            adapter.footerSubscription.unsubscribe();
        }

        if (adapter.summarySubscription != null)
        {

            adapter.summarySubscription.unsubscribe();
        }
    }


    /// <summary>
    /// Unsubscribe this fragment's adapter subscriptions and all subscriptions held by the adapter.
    /// </summary>
    private void unsubscribeAll()
    {

        // Both fields are assigned in onResume, which the lifecycle runs before onPause, so they
        // are set whenever this is reached from onPause.
        dataSubscription.unsubscribe();

        mapSubscription.unsubscribe();

        unsubscribeAdapterSubscriptions();
    }

    //endregion

    //region Events

    public StringEventListener analyticsHost;

    ////////////
    // FIELDS //
    ////////////

    // recycler view
    private RecyclerView recyclerView;

    // root view
    private View rootView;

    /**
     * Created once in onCreate; its subjects drive isPoEnabled, branchMap and onClickListener.
     */
    private SummaryListAdapter adapter;

    // scan list items in form of list entries
    private List<ShoppingListEntry> listItems;

    // supplier branch info passed in the arguments
    private List<SupplierForConduit> supplierBranches;

    public String stockListName;

    public String stockListType;

    public Integer stockListId;

    // groups reported by the adapter, keyed by name.
    private LinkedHashMap<String, ShoppingItemState> branchMap = new LinkedHashMap<>();

    // A flag that indicates that the list is PO enabled or not.
    private boolean isPoEnabled;

    private ScanInventoryRepository stockRepository;

    // A flag whether auto approve is enabled.
    private boolean autoApprove;

    // Subscriptions
    private Subscription dataSubscription;

    private Subscription mapSubscription;

    /**
     * Set on each select-button press, and released together with pendingLoadSubscription by
     * cancelPendingRequests or by the next press.
     */
    private Subscription pendingSaveSubscription;

    /**
     * Holds the subscription to replenishmentOrderErrorAlt, whose items go to
     * onSaveFailureListener.
     */
    private Subscription pendingLoadSubscription;

    // helper
    private ItemTotals stockListHelper;

    // validates the selection and submits the order
    //region Events

    /// <summary>
    /// A click listener for the submit and email buttons.
    /// OnError listener logs the error and goes back.
    /// OnSuccess listener for the replenishment order success event.
    /// OnFailedListener for the replenishment order failure event.
    /// </summary>
    private Action1<View> onClickListener = new Action1<View>()
    {

        @Override
        public void call(View v)
        {

            int viewId = v.getId();

            // Listeners are attached before the request starts, so a reply that arrives quickly is
            // not missed. Each press cancels the previous pair of subscriptions before adding a new
            // pair.
            if (viewId == IdRes.selectButton)
            {

                if (pendingSaveSubscription != null)
                {

                    pendingSaveSubscription.unsubscribe();
                }

                if (pendingLoadSubscription != null)
                {

                    pendingLoadSubscription.unsubscribe();
                }

                pendingSaveSubscription = stockRepository.replenishmentOrderSuccessAlt.asObservable().subscribe(onSaveSuccessListener, onErrorListener);

                pendingLoadSubscription = stockRepository.replenishmentOrderErrorAlt.subscribe(onSaveFailureListener);

                ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());

                // Comes from ItemTotals.hasChecked over the groups the adapter last emitted, and
                // is used only when isPoEnabled is true.
                boolean isStockChecked = ItemTotals.hasChecked(branchMap, true);

                boolean hasItemsChecked = hasScanItems();

                // Stays empty unless some scan entry is checked; the empty case leads to the first
                // branch below, which never uses it.
                ArrayList<ScanListItem> scanItems = new ArrayList<>();

                if (hasItemsChecked)
                {

                    collectSelectedItems(scanItems);
                }

                // Branches are tried in order. For example, with a checked item, isPoEnabled false
                // and autoApprove true, the first two fail and the third saves through the helper;
                // with isPoEnabled true and a group checked, the order goes through onItemsLoaded
                // whatever autoApprove is.
                if (!hasItemsChecked)
                {

                    // The popup shown above is dismissed on both rejection paths, because no order
                    // is sent and so no listener will dismiss it.
                    ServiceLocator.get(EntitlementPopUp.class).dismiss();

                    ItemTotals.showNoItemsMessage(getHostActivity());

                    ItemTotals.resetButton(v);
                }

                else if ((isPoEnabled && !isStockChecked))
                {

                    ServiceLocator.get(EntitlementPopUp.class).dismiss();

                    // Show the missing P.O. selection message
                    ItemTotals.showSelectionMessage(getHostActivity());

                    // Reset the button to its initial state
                    ItemTotals.resetButton(v);
                }

                else if (autoApprove && !isPoEnabled)
                {

                    stockListHelper.saveScanItems(v, scanItems, getHostActivity());
                }

                else
                {

                    onItemsLoaded(scanItems, v);
                }
            }

            else if (viewId == IdRes.secondaryButton)
            {

                // The secondary button only shows a short toast; nothing is sent.
                Toast.makeText(getHostActivity(), "Email list not ready yet", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Action1<Throwable> onErrorListener = new Action1<Throwable>()
    {

        @Override
        public void call(Throwable throwable)
        {

            // Acts only while the fragment is attached; when the host is null, the error is
            // dropped without logging.
            Activity activity = getHostActivity();

            if (activity != null)
            {

                ServiceLocator.get(Logger.class).log("SummaryListFragment", 'd', throwable.getMessage(), true);

                activity.onBackPressed();
            }
        }
    };

    private Action1<Object> onSaveSuccessListener = new Action1<Object>()
    {

        @Override
        public void call(Object o)
        {

            // Drops both pending subscriptions and dismisses the popup before navigating, so a
            // later failure emission cannot also reach this fragment for the same order.
            cancelPendingRequests();

            // runOnUiThread runs the block at once on the UI thread and otherwise posts it there,
            // so this works whichever thread emits.
            getHostActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {

                    Toast.makeText(getHostActivity(), getString(StringRes.orderSubmittedMessage), Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(getHostActivity(), StockPageActivity.class);

                    Bundle bundle = new Bundle();

                    bundle.putSerializable("landingTypeKey", LandingType.STOCKS);

                    // CLEAR_TOP together with SINGLE_TOP reuses an existing StockPageActivity in
                    // the task, finishes the activities above it, and delivers this intent to its
                    // onNewIntent instead of creating a new instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // to clear all higher activities

                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // to bring current activity to top

                    intent.putExtra("bundleKey", bundle);

                    startActivity(intent);
                }
            });
        }
    };

    private Action1<Object> onSaveFailureListener = new Action1<Object>()
    {

        @Override
        public void call(Object nLinkResponse)
        {

            // Cancels first, as on success, so one order produces at most one outcome here.
            cancelPendingRequests();

            if (getHostActivity() != null)
            {

                getHostActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {

                        rootView.setEnabled(true);

                        Toast.makeText(getHostActivity(), getString(StringRes.orderFailedMessage), Toast.LENGTH_SHORT).show();

                        getHostActivity().onBackPressed();
                    }
                });
            }

            else
            {

                rootView.setEnabled(true);

                // the fragment is detached here, so the string comes from the application context
                Toast.makeText(UAirship.getApplicationContext(), UAirship.getApplicationContext().getString(StringRes.orderFailedMessage), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //endregion

    // Stock related events

    @Override
    public void onItemsLoaded(List<ScanListItem> items, View view)
    {

        // Supplier order info is rebuilt from branchMap on each call, so it reflects the groups
        // the adapter last emitted.
        ArrayList<SupplierOrderInfo> supplierOrderInfoList = new ArrayList<>();

        ItemTotals.collectSupplierInfo(branchMap, supplierOrderInfoList);

        stockRepository.submitReplenishmentOrderRequest(stockListId, supplierOrderInfoList, isPoEnabled, items);

        // Disables the pressed view after the request is sent, so it takes no further clicks while
        // the order is pending.
        view.setEnabled(false);
    }

    //endregion

    //region Lifecycle

    @Override
    protected int getLayoutId()
    {

        return ViewIds.summaryListLayout;
    }


    public void cancelPendingRequests()
    {

        // Both pending subscriptions must already be set; the listeners that call this are only
        // subscribed by a select-button press, which sets them.
        pendingSaveSubscription.unsubscribe();

        pendingLoadSubscription.unsubscribe();

        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    //endregion
}
