/*
 * Shows the items of one stock list so each can be picked by hand, and sends an empty
 * replenishment order for the whole list. onCreate reads the StockListItem argument and starts the
 * inventory request; onCreateView then builds the views that the result handler fills. A quantity
 * change raised by ManualPickAdapter goes to createManualPick, and the reply's id is written back
 * onto the matching entry in scanItems. Every request shows the shared EntitlementPopUp and
 * subscribes to its result subjects first; the matching finish or cancel method dismisses the
 * popup and drops those subscriptions.
 */
package com.selveno.presentation.coreFragments;

import app.services.ScanInventoryRepository;
import app.services.EntitlementPopUp;

import koin.locator.ServiceLocator;

import app.adapters.ManualPickAdapter;

import app.api.StringEventListener;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.ViewStateHelper;

import app.data.BaseViewModel;

import rx.android.schedulers.AndroidSchedulers;

import logging.Logger;

import app.domain.ScanMode;

import rx.Subscription;

import stock.QuantityChange;
import stock.ManualPickResponse;

import filters.ItemFilter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResultData;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScannerActivity;

import functions.EventAction;

import java.util.List;

/**
 * Lists the items of a truck stock list for manual picking and submits the order.
 */
public class TruckManualPickFragment extends BaseFragment {

    public static final String TAG = TruckManualPickFragment.class.getSimpleName();
    private Typeface typeface;
    private View rootView;

    private Button submitButton;

    private RecyclerView recyclerView;
    /**
     * Created only once the inventory list arrives, so it is null until then; onPause, onResume
     * and the menu item depend on that.
     */
    private ManualPickAdapter adapter;

    private ScanInventoryRepository viewModel;
    public StringEventListener host;

    private StockListItem stockItem;
    /**
     * The list handed to the adapter; applyUpdate edits its entries in place.
     */
    private List<ScanListItem> scanItems;

    private Subscription inventorySubscription;
    private Subscription successMessageSubscription;
    private Subscription failureMessageSubscription;

    private Subscription submitSubscription;
    private Subscription submitErrorSubscription;

    private Subscription pickSubscription;
    private Subscription updateSubscription;
    private Subscription updateErrorSubscription;
    private Subscription stockSubscription;
    private Subscription flagSubscription;

    private MenuItem menuItem;

    /**
     * Must run after rootView is inflated; the layout manager is built with the application
     * context, and the divider follows its orientation.
     */
    private void setupViews() {

        recyclerView = (RecyclerView) rootView.findViewById(IdRes.Ub);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        submitButton = (Button) rootView.findViewById(IdRes.j0);
        submitButton.setTypeface(typeface);
        setupSubmitButton();
    }

    /**
     * Runs once the order sent by the submit button succeeds; finishSubmit closes the screen.
     */
    private EventAction<Object> submitSuccessAction = new EventAction<Object>() {
        @Override
        public void call(Object o) {
            finishSubmit("Your request has been submitted");
        }
    };

    private EventAction<Object> submitErrorAction = new EventAction<Object>() {
        @Override
        public void call(Object o) {
            finishSubmit("There was a problem submitting your request");
        }
    };

    /**
     * Copies each flagSubject value onto the adapter's itemClicked field; it is subscribed in
     * onResume.
     */
    private EventAction<Boolean> flagAction = new EventAction<Boolean>() {
        @Override
        public void call(Boolean value) {
            adapter.itemClicked = value;
        }
    };

    /**
     * Applies a change pushed through pickRequestSubject and then redraws the whole list, since
     * any row may have changed.
     */
    private EventAction<QuantityChange> refreshAction = new EventAction<QuantityChange>() {
        @Override
        public void call(QuantityChange value) {
            applyUpdate(value);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Subscribes to both result subjects before calling createManualPick, so the reply has a
     * listener. The fields hold only the latest pair, which finishUpdate drops when either result
     * arrives.
     */
    private EventAction<QuantityChange> updateAction = new EventAction<QuantityChange>() {
        @Override
        public void call(QuantityChange change) {
            final EntitlementPopUp popUp = ServiceLocator.get(EntitlementPopUp.class);
            popUp.show(TruckManualPickFragment.this.getHostActivity());
            updateSubscription = viewModel.manualPickSuccess.observeOn(AndroidSchedulers.mainThread()).subscribe(createUpdateAction(change));
            updateErrorSubscription = viewModel.manualPickError.observeOn(AndroidSchedulers.mainThread()).subscribe(updateErrorAction);
            viewModel.createManualPick(change);
        }
    };

    private EventAction<Object> updateErrorAction = new EventAction<Object>() {
        @Override
        public void call(Object value) {finishUpdate("There was a problem submitting your request");}
    };

    /**
     * Fired when the adapter reports an empty filter; opens the scanner in SCAN_AND_STOCK mode
     * with request code 2.
     */
    private EventAction<Object> scanAction = new EventAction<Object>() {
        @Override
        public void call(Object value) {
            final Intent intent = new Intent(getHostActivity(), ScannerActivity.class);
            intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Binds the change that started the request so the reply can be matched to its row.
     */
    private EventAction<Object> createUpdateAction(final QuantityChange baseChange) {
        return new EventAction<Object>() {
            @Override
            public void call(Object value) {
                final ManualPickResponse update = (ManualPickResponse) value;
                // This is the same object as baseChange, not a copy, so setting listItemId also
                // changes the caller's QuantityChange.
                final QuantityChange change = baseChange;
                change.listItemId = update.quantity.value;
                applyUpdate(change);
                // An empty message means no toast: success is shown only by the updated row.
                finishUpdate("");
            }
        };
    }

    /**
     * Shared end of both submit outcomes: drops both subscriptions, hides the popup, toasts,
     * leaves the screen through onBackPressed, and re-enables the button that the click disabled.
     */
    private void finishSubmit(String message) {
        submitSubscription.unsubscribe();
        submitErrorSubscription.unsubscribe();
        final EntitlementPopUp popUp = ServiceLocator.get(EntitlementPopUp.class);
        popUp.dismiss();
        Toast.makeText(getHostActivity(), message, Toast.LENGTH_LONG).show();
        getHostActivity().onBackPressed();
        submitButton.setEnabled(true);
    }

    /**
     * Shared end of a manual pick request; an empty message skips the toast, so only failures are
     * announced.
     */
    private void finishUpdate(String message) {
        updateSubscription.unsubscribe();
        updateErrorSubscription.unsubscribe();
        final EntitlementPopUp popUp = ServiceLocator.get(EntitlementPopUp.class);
        popUp.dismiss();
        if (!message.isEmpty()) {
            Toast.makeText(getHostActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getLayoutId(){
        return ViewIds.v2;
    }

    /**
     * The argument key must match the one onCreate reads back.
     */
    public static TruckManualPickFragment newInstance(StockListItem value) {
        TruckManualPickFragment fragment = new TruckManualPickFragment();
        Bundle args = new Bundle();
        args.putParcelable("StockListItemKey", value);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subscribes to three outcomes, an error message, a network error and the list itself. Each
     * handler first calls cancelLoads, so only the first outcome of a load is handled. It is also
     * called again by the retry button after a network error.
     */
    private void loadInventory(Integer listId) {
        // Despite the field name, this listens to the error subject; it shows the X6 text with
        // button type 1, whose button opens login.
        successMessageSubscription = viewModel.inventoryListErrorSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new EventAction<Object>() {
            @Override
            public void call(Object o) {
                cancelLoads();
                String message = (String) o;
                ServiceLocator.get(Logger.class).log(TAG, 'd', message, true);
                String emptySearchResultMessage = getHostActivity().getResources().getString(StringRes.X6);
                showStateMessage(emptySearchResultMessage, 1);
            }
        });
        // A network error shows the ea text with button type 0, whose retry button calls
        // loadInventory again.
        failureMessageSubscription = viewModel.inventoryListNetworkErrorSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new EventAction<Object>() {
            @Override
            public void call(Object o) {
                cancelLoads();
                String message = (String) o;
                ServiceLocator.get(Logger.class).log(TAG, 'd', message, true);
                String networkErrorMessage = getHostActivity().getResources().getString(StringRes.ea);
                showStateMessage(networkErrorMessage, 0);
            }
        });
        inventorySubscription = viewModel.inventoryListSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new EventAction<Object>() {
            @Override
            public void call(Object value) {
                cancelLoads();
                // A null value is ignored, but cancelLoads has already run, so the popup is gone
                // and nothing is shown.
                if (value != null) {
                    InventoryListItemResultData data = (InventoryListItemResultData) value;
                    ViewStateHelper.showContent(rootView, recyclerView, IdRes.j0);
                    if (data.items.size() > 0) {
                        scanItems = ItemFilter.toScanListItems(data.items);
                        adapter = new ManualPickAdapter(getHostActivity(), scanItems, stockItem.listId, stockItem.listType, stockItem.supplierCollections);
                        // Only this path creates the adapter and wires its empty-filter and
                        // quantity-change subjects; the empty-filter subscription is not kept in a
                        // field.
                        adapter.emptyFilterSubject.subscribe(scanAction);
                        pickSubscription = adapter.quantityChangeSubject.subscribe(updateAction);
                        recyclerView.setAdapter(adapter);
                    } else {
                        String emptySearchResultMessage = getHostActivity().getResources().getString(StringRes.W6);
                        ViewStateHelper.showEmptyState(rootView, recyclerView, typeface, emptySearchResultMessage);
                    }
                }
            }
        });
        // Shown after the subscriptions are in place; cancelLoads dismisses it when any of the
        // three outcomes arrives.
        final EntitlementPopUp popUp = ServiceLocator.get(EntitlementPopUp.class);
        popUp.show(getHostActivity());
        viewModel.requestInventoryListItemPage(listId, true);
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Subscriptions are made per click, before the request, and finishSubmit drops
                // them. The button stays disabled until one of them fires, which blocks a second
                // submit.
                submitSubscription = viewModel.manualOrderSuccess.observeOn(AndroidSchedulers.mainThread()).subscribe(submitSuccessAction);
                submitErrorSubscription = viewModel.manualOrderError.observeOn(AndroidSchedulers.mainThread()).subscribe(submitErrorAction);
                final EntitlementPopUp popUp = ServiceLocator.get(EntitlementPopUp.class);
                popUp.show(TruckManualPickFragment.this.getHostActivity());
                String region = ServiceLocator.get(BaseViewModel.class).currentRegion();
                viewModel.submitEmptyReplenishmentOrder(stockItem.listId, region);
                submitButton.setEnabled(false);
            }
        });
    }

    /**
     * buttonText is a mode flag, not text: 0 picks the u0 label and a reload, and any other value
     * picks the x0 label and the login screen. It hides both the list and the submit button.
     */
    private void showStateMessage(String message, int buttonText) {
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(IdRes.j0).setVisibility(View.GONE);
        TextView stateMessage = (TextView) rootView.findViewById(IdRes.Bh);
        stateMessage.setTypeface(typeface);
        stateMessage.setText(message);
        stateMessage.setVisibility(View.VISIBLE);
        Button retryButton = (Button) rootView.findViewById(IdRes.x0);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setTypeface(typeface);
        String buttonMessage = (buttonText == 0) ?
                getHostActivity().getResources().getString(StringRes.u0) :
                getHostActivity().getResources().getString(StringRes.x0);
        retryButton.setText(buttonMessage);
        setupRetryButton(buttonText, retryButton);
    }

    /**
     * Drops all three load subscriptions at once, so a later emission from any of the three
     * subjects is ignored until loadInventory subscribes again.
     */
    private void cancelLoads() {
        inventorySubscription.unsubscribe();
        successMessageSubscription.unsubscribe();
        failureMessageSubscription.unsubscribe();
        final EntitlementPopUp popUp = ServiceLocator.get(EntitlementPopUp.class);
        popUp.dismiss();
    }

    /**
     * Finds the first entry whose source list id and source item id both equal the change's. It
     * copies the picked quantity and listItemId and clears overrideQty. Scanning starts at index
     * 1, so the entry at index 0 is never matched; if nothing matches, nothing changes.
     */
    private void applyUpdate(QuantityChange change) {
        for (int i = 1; i < scanItems.size(); i++) {
            ScanListItem listItem = scanItems.get(i);
            if (listItem.sourceListItemId.intValue() == change.sourceListItemId.intValue()
                    && listItem.sourceListId.intValue() == change.sourceListId.intValue()) {
                listItem.manualPickQty = change.manualPickQty;
                listItem.listItemId = change.listItemId;
                listItem.overrideQty = null;
                break;
            }
        }
    }

    /**
     * The listener captures buttonText, so each call to showStateMessage replaces the previous
     * listener with one for the current mode.
     */
    public void setupRetryButton(final int buttonText, Button retryButton) {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonText == 0) {
                    loadInventory(stockItem.listId);
                } else {
                    if (getHostActivity() != null) {
                        AuthNavigator.startLogin(getHostActivity());
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ServiceLocator.get(ScanInventoryRepository.class);
        // The host activity must implement StringEventListener, or this cast throws.
        host = (StringEventListener) getHostActivity();
        typeface = FontLoader.load(getHostActivity());
        if (getArguments() != null) {
            stockItem = getArguments().getParcelable("StockListItemKey");
        }
        // Needs the argument from newInstance: without arguments stockItem stays null and reading
        // listId throws. The load starts before any views exist, and its handlers use rootView and
        // recyclerView.
        loadInventory(stockItem.listId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stockSubscription != null) {
            stockSubscription.unsubscribe();
        }
        if (flagSubscription != null) {
            flagSubscription.unsubscribe();
        }
    }

    /**
     * Tells the host this fragment is leaving and detaches the adapter's quantity changes, so no
     * pick request starts while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        host.onFirst(TAG);
        if (adapter != null) {
            if (pickSubscription != null) {
                pickSubscription.unsubscribe();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: reports TAG to the host and reattaches updateAction if the adapter
        // already exists.
        host.onSecond(TAG);
        if (adapter != null) {
            pickSubscription = adapter.quantityChangeSubject.subscribe(updateAction);
        }
        // These subscriptions are made on every resume; any earlier pair is unsubscribed first,
        // and the last pair is unsubscribed in onDestroy.
        if (stockSubscription != null) {
            stockSubscription.unsubscribe();
        }
        if (flagSubscription != null) {
            flagSubscription.unsubscribe();
        }
        stockSubscription = viewModel.pickRequestSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(refreshAction);
        flagSubscription = viewModel.flagSubject.subscribe(flagAction);
    }

    /**
     * The item starts hidden; when clicked it scrolls to position 1 and focuses the adapter's
     * filter field. This assumes the inventory has loaded, because the adapter is null before
     * that.
     */
    public void bindMenuItem(MenuItem item) {
        menuItem = item;
        menuItem.setVisible(false);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                recyclerView.getLayoutManager().scrollToPosition(1);
                adapter.focusFilterField(true);
                return true;
            }
        });
    }
}
