/*
 * Confirms one scanned stock item and submits the quantity the user enters for it. The fragment
 * gets the item in one of two ways: from its arguments, or by a store lookup on the intent's scan
 * code, with a barcode search if that lookup finds nothing. It binds the item into the views and
 * may load inventory and pricing for a matching conduit supplier. The quantity watchers write into
 * the shared scanItem and enteredQuantity fields. On confirm, one of three store calls runs, and
 * each subscribes to its success and error streams first. onCreate must resolve the item before
 * onCreateView binds the views, and onResume then refills the inputs that bindViews cleared.
 */
package com.selveno.presentation.coreFragments.scanAndStock;

import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;
import app.services.ScanInventoryRepository;
import app.services.SearchController;

import app.api.StringEventListener;

import app.data.BaseViewModel;

import resources.ColorRes;
import resources.DrawableRes;
import com.selveno.presentation.R;
import resources.StringRes;
import app.resources.ViewIds;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import app.util.MaterialDialogs;
import app.util.ScanItemMapper;
import app.util.ScanStockMapper;

import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;

import rx.functions.Action1;

import logging.Logger;

import bindings.ObservableSubscriber;

import helpers.ItemTotals;

import rx.android.schedulers.AndroidSchedulers;

import analytics.Analytics;

import app.domain.Brand2;
import app.domain.ProductSearchType;
import app.domain.InventoryStatus;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.config.AppConfig;

import kotlin.Unit;

import stock.QuantityChange;
import stock.StockSubmission;
import stock.ManualPickResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds one ScanListItem at a time in scanItem, and every listener below reads or changes it. Each
 * Rx subscription kept in a field is ended inside its own success or error handler, so each
 * request's outcome is handled once.
 */
public class ScanConfirmationFragment extends BaseFragment {

    private ImageView productImage;
    private LinearLayout noticeLayout;
    private TextView noticeText;
    /**
     * Set in searchByBarcode; both of its handlers end both subscriptions.
     */
    private Subscription productSearchSub, productSearchErrorSub, submitSub, submitErrorSub;
    /**
     * Read from the arguments in both onCreate branches. Through StockListItem.isReplenishmentType
     * it chooses between the plain inventory submit and the replenishment (job or manual pick)
     * paths, and it also changes labels and focus in bindViews.
     */
    private String stockListType;
    private PendingJob pendingJob;
    /**
     * Cast from the host activity in onCreate, so that activity must implement
     * StringEventListener. It receives onFirst on pause and onSecond on resume, each with this
     * fragment's name.
     */
    public StringEventListener hostCallbacks;
    /**
     * Shared repository used for the item lookup and for all three submit flows; this fragment
     * subscribes to its subjects for each request's outcome.
     */
    private ScanInventoryRepository stockStore;
    private LinearLayout focusLayout, detailsLayout, manualEntryLayout, scanModeLayout;
    private ImageView hiddenIcon, decrementButton, incrementButton;
    private EditText pickEdit, quantityEdit;
    private TextView quantityLabel, idText, descriptionText, maxQtyText;
    private TextView availableQtyText, inventoryText, priceText, locationText, countText, packText;
    private TextView hintText;
    private AppCompatTextView fillAllLabel, totalText;
    private Group fillGroup;
    /**
     * Holds either the intent extra "scanerModekey" or, when that is absent, the
     * "scanItemListCode" argument. In the first case it is also the store lookup key and the
     * barcode search query.
     */
    private String scanMode = "";
    private ScanListItem scanItem;
    private View rootView;
    /**
     * hasItem decides in finishWithResult whether the result is the item-not-found message or one
     * built from the fields; manualPick comes from the "fromManualPick" argument.
     */
    private boolean hasItem = false, manualPick;
    private Button cancelButton, confirmButton;
    /**
     * Example routing: a non-replenishment list goes to submitOrder. A replenishment list from a
     * manual pick copies enteredQuantity into manualPickQty, maps the item to a QuantityChange and
     * submits it. Any other replenishment list copies it into jobOrderQty and saves a job item.
     * enteredQuantity is only written by the quantity watcher in replenishment mode, and it is 0
     * when the field is empty.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!StockListItem.isReplenishmentType(stockListType)) {
                submitOrder();
            } else if (manualPick) {
                scanItem.manualPickQty = enteredQuantity;
                // Kept in a field because manualPickSuccessCallback later stamps the returned
                // order id onto this same request and republishes it.
                pendingRequest = ScanItemMapper.toScanItem(scanItem, stockListId);
                submitPendingRequest(pendingRequest);
            } else {
                scanItem.jobOrderQty = enteredQuantity;
                saveStockChange();
            }
        }
    };

    /**
     * showSubmitMessage ends the manual pick subscriptions and shows the toast first. Both
     * branches copy the response's orderId onto pendingRequest and emit it on pickRequestSubject;
     * they differ only in how the screen closes. A job edit finishes the activity with a result,
     * and any other case simply goes back.
     */
    private Action1<Object> manualPickSuccessCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            showSubmitMessage("Order updated");
            ManualPickResponse result = ((ManualPickResponse) o);
            Integer reponseOrderId = result.response.orderId;
            if (isJobEdit) {
                pendingRequest.orderId = reponseOrderId;
                stockStore.pickRequestSubject.onNext(pendingRequest);
                finishWithResult(true);
            } else {
                pendingRequest.orderId = reponseOrderId;
                stockStore.pickRequestSubject.onNext(pendingRequest);
                getHostActivity().onBackPressed();
            }
        }
    };

    /**
     * On failure the pending request is not published; the user sees a toast and the fragment pops
     * without a result intent.
     */
    private Action1<Object> manualPickErrorCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            showSubmitMessage("There was a problem submitting your request");
            getHostActivity().onBackPressed();
        }
    };

    /**
     * saveStockChange assigns saveSub to the error stream and saveErrorSub to the success stream.
     * Both callbacks end both subscriptions, so either outcome ends the pair.
     */
    private Subscription saveSub, saveErrorSub;
    private int enteredQuantity;
    /**
     * stockListId comes from getInt on the arguments, so it is 0 when absent. stockListJobId is
     * set only in the scan-code branch of onCreate (default 0) or from a created job's id, and
     * both end up as result intent extras.
     */
    private Integer stockListId, stockListJobId;
    private QuantityChange pendingRequest;
    /**
     * Conduit supplier entries from the arguments. bindViews and submitOrder look for the entry
     * whose supplier equals the item's buCode, ignoring case.
     */
    private List<SupplierForConduit> conduitSuppliers;
    /**
     * Filled only by a successful inventory load. While it is non-null, submitOrder may take the
     * submitInventoryItemFromResults path.
     */
    private SuccessResultsInventory inventoryResults;
    /**
     * Servicing branch of the matched conduit entry; it is passed to
     * submitInventoryItemFromResults together with inventoryResults.
     */
    private String conduitName = null;

    /**
     * Assigned in loadInventory and ended by whichever of its two handlers runs first.
     */
    Subscription inventorySub, inventoryErrorSub;
    private Subscription pricingSub, pricingErrorSub;

    /**
     * Expects data.items to hold at least one item, since its first entry is published on
     * bindingSubject. Outside a job edit it emits true on flagSubject and goes back. In a job edit
     * it records the returned jobId, so finishWithResult puts that id into the result intent.
     */
    private Action1<Object> createJobSuccessCallback = new Action1<Object>() {
        @Override
        public void call(Object result) {
            saveSub.unsubscribe();
            saveErrorSub.unsubscribe();
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            Toast toast = Toast.makeText(getHostActivity(),"Order updated", Toast.LENGTH_SHORT);
            toast.show();
            CombineListsFromJobsResults response = ((CombineListsFromJobsResults) result);
            ScanListItem returnItem = response.data.items.get(0);

            stockStore.bindingSubject.onNext(returnItem);
            if (!isJobEdit) {
                stockStore.flagSubject.onNext(true);
                getHostActivity().onBackPressed();
            } else {
                stockListJobId = returnItem.jobId;
                finishWithResult(true);
            }
        }
    };

    /**
     * Emits false on flagSubject, shows the stock update error text and pops the fragment, leaving
     * the item unsaved.
     */
    private Action1<Object> createJobErrorCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            saveSub.unsubscribe();
            saveErrorSub.unsubscribe();
            stockStore.flagSubject.onNext(false);
            Toast toast = Toast.makeText(getHostActivity(), getString(StringRes.stockUpdateError), Toast.LENGTH_SHORT);
            toast.show();
            getHostActivity().onBackPressed();
        }
    };

    /**
     * Both branches emit false on flagSubject. A job edit finishes through
     * finishWithResult(false), so the message is the update-cancelled text when an item was bound
     * or the item-not-found text when none was; any other case just goes back.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (isJobEdit) {
                stockStore.flagSubject.onNext(false);
                getHostActivity().setResult(Activity.RESULT_CANCELED);
                finishWithResult(false);
            } else {
                stockStore.flagSubject.onNext(false);
                getHostActivity().onBackPressed();
            }
        }
    };
    /**
     * Loaded in onCreate and applied to the text views in bindViews and to the notice in
     * showNotice.
     */
    private Typeface typeface;

    /**
     * True only when the intent carried "scanerModekey". Every exit path checks it to choose
     * between finishing the activity with a result intent and a plain back press.
     */
    public boolean isJobEdit;
    /**
     * Subscriptions for submitOrder's success and error streams; each handler ends both.
     */
    private Subscription confirmSub;
    private Subscription confirmErrorSub;
    private LinearLayout productLayout;

    public ScanConfirmationFragment() {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }


    // ====== EXTRACTED UI PROCESSES ======

    /**
     * Process: update the "available quantity" background color
     * based on whether the entered quantity exceeds the value shown in the available quantity text.
     */
    private void updateAvailableColor() {
        // Any NumberFormatException, such as from an empty quantity field or a blank
        // availableQtyText when maxQty is null, falls back to the normal background. Example:
        // purchase unit 6 and quantity 2 give a total of 12, with pick 5 and 15 shown. In visual
        // inspect 12 > 15 is false, so the background stays normal. Otherwise 5 + 12 = 17 > 15, so
        // the exceeded drawable is used.
        try {
            Integer quantity = Integer.valueOf(quantityEdit.getText().toString());
            Integer totalQty;

            // With a purchase unit, the typed quantity counts packs, so it is multiplied by the
            // unit size before the comparison.
            if (scanItem.hasPurchaseUnit()) {
                totalQty = Integer.valueOf(scanItem.purchaseUnitQty) * quantity;
            } else {
                totalQty = quantity;
            }

            Integer pickQty;
            // An empty pick field counts as 0 here, rather than throwing into the catch block.
            if (!pickEdit.getText().toString().isEmpty()) {
                pickQty = Integer.valueOf(pickEdit.getText().toString());
            } else {
                pickQty = 0;
            }

            // availableQtyText holds the item's maxQty (set in bindViews), so the limit compared
            // against is that value.
            Integer currentStock = Integer.valueOf(availableQtyText.getText().toString());
            Boolean isVisualInspect = ServiceLocator.get(AppPreferences.class).isVisualInspect(getHostActivity());

            // In visual inspect mode only the ordered total is compared; otherwise the picked
            // quantity is added to it.
            if (isVisualInspect ? totalQty > currentStock : pickQty + totalQty > currentStock) {
                availableQtyText.setBackground(getResources().getDrawable(DrawableRes.quantityExceededBackground));
            } else {
                availableQtyText.setBackground(getResources().getDrawable(ColorRes.quantityNormalBackground));
            }
        } catch (NumberFormatException nfe) {
            availableQtyText.setBackground(getResources().getDrawable(ColorRes.quantityNormalBackground));
        }
    }

    /**
     * Process: check whether the item's supplier brand is one of the configured brands
     * that allow product details navigation.
     *
     * @return true if product details may be opened
     */
    private boolean isProductDetailsAllowed() {
        // The supplier is upper-cased with the default locale before alias resolution, and the
        // resolved brand must match one of AppConfig.conduitBrands. A null supplier would throw
        // here.
        return Brand2.matches(Brand2.fromAlias(scanItem.supplier.toUpperCase(Locale.getDefault())),
                AppConfig.conduitBrands);
    }

    /**
     * Process: check if this item's buCode maps to a known Brand.
     *
     * @return true if buCode maps to a known Brand
     */
    private boolean hasConduitBranch() {
        // Gates the conduit inventory and pricing loads in bindViews and the inventory-results
        // submit path in submitOrder.
        return Brand2.fromAlias(scanItem.buCode) != null;
    }

    /**
     * Process: build the function that handles selection from the product list.
     *
     * @param results the search results to select from
     * @return handler that selects the product at the given index
     */
    private Function1<Integer, Unit> productSelectionHandler(List<DataProductSearch> results) {
        // The index passed in is a position in results. toSearchLabels builds the dialog labels
        // from the same list in the same order, so the index maps straight back to the chosen
        // product.
        return new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer index) {
                DataProductSearch selectedItem = results.get(index);
                onProductSelected(selectedItem);
                return null;
            }
        };
    }

    /**
     * Process: fetch inventory from the product details controller.
     *
     * @param itemId      product number
     * @param supplier     supplier code
     * @param buCode       business unit / branch
     * @param controller  the product details controller
     */
    private void loadInventory(String itemId, String supplier, String buCode,
                                     ProductDetailsController controller) {
        // The inventory request takes arrays, so the single branch, item and status are each
        // wrapped in a one-element array.
        String[] buCodes = {buCode};
        LocationTracker locationTracker = ServiceLocator.get(LocationTracker.class);
        Location currentLocation = locationTracker.getLastLocation();
        String[] statusArray = {InventoryStatus.AVAILABLE.toString()};
        String[] itemIds = {itemId};

        // Stores the response for submitOrder, renders it, then ends both subscriptions so later
        // emissions on these subjects are ignored.
        Action1<SuccessResultsInventory> onSuccess = new Action1<SuccessResultsInventory>() {
            @Override
            public void call(SuccessResultsInventory response) {
                inventoryResults = response;
                showInventory(response);
                inventorySub.unsubscribe();
                inventoryErrorSub.unsubscribe();
            }
        };

        // On error the inventory line is hidden through showInventory(null), and inventoryResults
        // keeps whatever value it had.
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                showInventory(null);
                inventorySub.unsubscribe();
                inventoryErrorSub.unsubscribe();
            }
        };

        // The subjects are reset and both handlers attached before the request is sent, so a quick
        // reply cannot be emitted with no handler attached.
        controller.resetInventorySubjects();
        inventorySub = controller.inventorySubject.subscribe(onSuccess);
        inventoryErrorSub = controller.inventoryError.subscribe(onError);
        controller.requestInventoryForLocation(currentLocation, buCodes, itemIds,
                null, statusArray, supplier, false, true);
    }

    /**
     * Process: fetch pricing from the product details controller.
     *
     * @param itemId        product number
     * @param supplier       supplier code
     * @param buCode         business unit / branch
     * @param conexiomAccount account number
     * @param isConduitSupplier flag passed on to the pricing request
     * @param controller    the product details controller
     * @param shipTo         ship-to code
     */
    private void loadPricing(String itemId, String supplier, String buCode,
                                   long conexiomAccount, boolean isConduitSupplier,
                                   ProductDetailsController controller, String shipTo) {
        String[] itemIds = {itemId};

        // Only the first price in the response is shown, formatted as currency, and the price line
        // becomes visible only on success.
        Action1<SuccessResultsPricing> onSuccess = new Action1<SuccessResultsPricing>() {
            @Override
            public void call(SuccessResultsPricing response) {
                pricingErrorSub.unsubscribe();
                pricingSub.unsubscribe();
                String formattedPrice = AppUtils.formatCurrency(response.prices.get(0).price);
                priceText.setText(formattedPrice);
                priceText.setVisibility(View.VISIBLE);
            }
        };

        // On failure the error is only logged; priceText keeps its earlier visibility and text.
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                pricingErrorSub.unsubscribe();
                pricingSub.unsubscribe();
                ServiceLocator.get(Logger.class).log("ScanConfirmationFragment", 'v',
                        "Failure to get product prices from DMI Details Screen", true);
            }
        };

        // Same order as loadInventory: reset the subjects, subscribe both handlers, then send the
        // request, which also carries the ship-to code and the conduit supplier flag.
        controller.resetPricingSubjects();
        pricingSub = controller.pricingSubject.subscribe(onSuccess);
        pricingErrorSub = controller.pricingError.subscribe(onError);
        controller.requestPricingConditionally(buCode, itemIds, conexiomAccount,
                isConduitSupplier, supplier, shipTo);
    }

    /**
     * Process: search for a product by barcode and handle the results
     * (a single match is selected, multiple shows a picker, no results finishes).
     */
    private void searchByBarcode() {
        SearchController searchController = ServiceLocator.get(SearchController.class);

        // The size of the result list picks the outcome: zero finishes as not found, more than one
        // opens a picker, and exactly one is selected directly. Each case is posted to the UI
        // thread because it touches views or finishes the activity.
        Action1<Object> onSuccess = new Action1<Object>() {
            @Override
            public void call(Object response) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                productSearchSub.unsubscribe();
                productSearchErrorSub.unsubscribe();
                SuccessResultsProductSearch searchResults = (SuccessResultsProductSearch) response;

                if (searchResults.getItems().size() == 0) {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasItem = false;
                            finishWithResult(false);
                        }
                    });
                } else if (searchResults.getItems().size() > 1) {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProductChoices(searchResults.getItems());
                        }
                    });
                } else {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DataProductSearch selectedProduct = (DataProductSearch) searchResults.getItems().get(0);
                            onProductSelected(selectedProduct);
                        }
                    });
                }
            }
        };

        // A failed search is treated like an empty result: the popup is dismissed and the activity
        // finishes with the item-not-found message.
        Action1<Object> onError = new Action1<Object>() {
            @Override
            public void call(Object errorObj) {
                productSearchSub.unsubscribe();
                productSearchErrorSub.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                hasItem = false;
                finishWithResult(false);
            }
        };

        // Handlers are attached and the progress popup shown before the query runs, with scanMode
        // as the barcode query.
        productSearchSub = searchController.productResults.subscribe(onSuccess);
        productSearchErrorSub = searchController.productResultsError.subscribe(onError);
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
        searchController.searchProductResultsByQuery(scanMode, 15, ProductSearchType.BARCODE);
    }

    /**
     * Process: send result back to the activity and finish the activity.
     *
     * @param updated true if the stock item was successfully updated
     */
    private void finishWithResult(boolean updated) {
        // When no item was bound, the message is item-not-found with type 0 and an empty action.
        // Otherwise buildResultMessage reads the current field values. The result goes back under
        // result code 4, with the job and list ids added as extras, and the host activity is then
        // finished.
        Intent returnIntent = new Intent();
        ResultMessage result = new ResultMessage();

        if (!hasItem) {
            result.message = getHostActivity().getResources().getString(StringRes.itemNotFound);
            result.type = 0;
            result.action = "";
        } else {
            result = buildResultMessage(updated);
        }

        returnIntent.putExtra("message", result.message);
        returnIntent.putExtra("action", result.action);
        returnIntent.putExtra("type", result.type);
        returnIntent.putExtra("stockListJobIdKey", stockListJobId);
        returnIntent.putExtra("stockListIdKey", stockListId);

        getHostActivity().setResult(4, returnIntent);
        getHostActivity().finish();
    }

    /**
     * Process: populate all UI fields from the current scanItem.
     */
    private void populateFields() {
        // onResume calls this before the barcode search has bound any views or item, so a missing
        // field or item simply leaves the screen untouched.
        if (pickEdit == null || quantityEdit == null || scanItem == null) {
            return;
        }

        String pickQtyText;
        // Both null and -1 show an empty pick field. The pick watcher stores -1 when that field is
        // cleared.
        if (scanItem.qtyInStock != null && scanItem.qtyInStock != -1) {
            pickQtyText = String.valueOf(scanItem.qtyInStock);
        } else {
            pickQtyText = "";
        }
        pickEdit.setText(pickQtyText);
        pickEdit.setSelection(pickEdit.getText().toString().length());

        // The quantity source depends on the mode: a replenishment list outside manual pick uses
        // resolveQuantity on jobOrderQty, manual pick uses resolveQuantity on manualPickQty, and
        // every other case shows qtyOrdered, or empty when it is null.
        if (stockListType != null && StockListItem.isReplenishmentType(stockListType) && !manualPick) {
            quantityEdit.setText(String.valueOf(scanItem.resolveQuantity(scanItem.jobOrderQty)));
        } else if (manualPick) {
            quantityEdit.setText(String.valueOf(scanItem.resolveQuantity(scanItem.manualPickQty)));
        } else {
            String qtyText;
            if (scanItem.qtyOrdered != null) {
                qtyText = String.valueOf(scanItem.qtyOrdered);
            } else {
                qtyText = "";
            }
            quantityEdit.setText(qtyText);
        }

        // reservedQty mirrors qtyOrdered, with 0 when it is null, before totalText shows
        // getOrderableQty. The Fill All action later copies that orderable quantity into the
        // quantity field.
        Integer reservedQty;
        if (scanItem.qtyOrdered != null) {
            reservedQty = scanItem.qtyOrdered;
        } else {
            reservedQty = 0;
        }
        scanItem.reservedQty = reservedQty;

        quantityEdit.setSelection(quantityEdit.getText().length());
        totalText.setText(String.valueOf(scanItem.getOrderableQty()));
        // The colour is recomputed after both fields are filled, and the listeners are bound only
        // after that.
        updateAvailableColor();
        bindInputListeners();
    }

    /**
     * Process: bind click listener on the product layout to open product details
     * (only if product details are allowed for the supplier).
     *
     * @param item the scan item to show details for
     */
    private void bindProductClick(final ScanListItem item) {
        // When product details are not allowed, the listener is cleared rather than left alone.
        // bindViews can run again for a newly selected product, and a listener kept from an
        // earlier item would open the wrong details.
        if (isProductDetailsAllowed()) {
            View.OnClickListener productListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getHostActivity(), ProductDetailsFragmentActivity.class);
                            // ProductDetailsFragmentActivity receives the item's productId under
                            // "productDetailsHeilerNum" and is told to open its "productDetails"
                            // fragment.
                            intent.putExtra("productDetailsHeilerNum", item.productId);
                            intent.putExtra("currentFragment", "productDetails");
                            getHostActivity().startActivity(intent);
                        }
                    });
                }
            };
            productLayout.setOnClickListener(productListener);
        } else {
            productLayout.setOnClickListener(null);
        }
    }

    // ====== ADDITIONAL UI PROCESSES ======

    /**
     * Process: show the Fill All controls and wire their click listener.
     */
    private void showFillControls() {
        // Both the label and the total text act as the Fill All button.
        fillGroup.setVisibility(View.VISIBLE);
        fillAllLabel.setOnClickListener(fillAllListener);
        totalText.setOnClickListener(fillAllListener);
    }

    /**
     * Writing the orderable quantity fires the quantity watchers, so qtyOrdered or enteredQuantity
     * updates as though the user had typed it. The controls are then hidden until focusInputField
     * shows them again.
     */
    private View.OnClickListener fillAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            quantityEdit.setText(String.valueOf(scanItem.getOrderableQty()));
            quantityEdit.setSelection(quantityEdit.length());
            fillGroup.setVisibility(View.GONE);
        }
    };

    /**
     * Process: bind and initialize all view references and configure
     * them based on the current scanItem and stock state.
     */
    private void bindViews() {

        ((TextView) rootView.findViewById(R.id.pickTotalHeader)).setTypeface(typeface);
        ((TextView) rootView.findViewById(R.id.pickAvailableHeader)).setTypeface(typeface);

        // Every lookup and listener is set again on each call, because bindViews runs both from
        // onCreateView and after a product is chosen from a search.
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.itemDetailLayout);
        manualEntryLayout = (LinearLayout) rootView.findViewById(R.id.manualEntryLayout);
        hiddenIcon = (ImageView) rootView.findViewById(R.id.hiddenIconView);
        hiddenIcon.setVisibility(View.GONE);

        pickEdit = (EditText) rootView.findViewById(R.id.pickTotalInput);
        pickEdit.setTypeface(typeface);

        quantityEdit = (EditText) rootView.findViewById(R.id.availableQtyInput);
        quantityEdit.setTypeface(typeface);

        quantityLabel = (TextView) rootView.findViewById(R.id.qtyField);
        quantityLabel.setTypeface(typeface);

        maxQtyText = (TextView) rootView.findViewById(R.id.pickTotalValue);
        maxQtyText.setTypeface(typeface);

        availableQtyText = (TextView) rootView.findViewById(R.id.availableQuantityText);
        availableQtyText.setTypeface(typeface);

        inventoryText = (TextView) rootView.findViewById(R.id.totalInventoryText);
        inventoryText.setTypeface(typeface);

        priceText = (TextView) rootView.findViewById(R.id.prices);
        priceText.setTypeface(typeface);

        locationText = (TextView) rootView.findViewById(R.id.lastActiveDateText);
        countText = (TextView) rootView.findViewById(R.id.countText);

        decrementButton = (ImageView) rootView.findViewById(R.id.decrement_button);
        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, and the value never goes below 0.
                int quantity = quantityEdit.getText().toString().isEmpty() ? 0 : Integer.parseInt(quantityEdit.getText().toString());
                if (quantity > 0) {
                    quantityEdit.setText(String.valueOf((quantity - 1)));
                    quantityEdit.setSelection(quantityEdit.getText().length());
                }
            }
        });

        incrementButton = (ImageView) rootView.findViewById(R.id.increment_button);
        incrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field counts as 0, so the first tap shows 1.
                int quantity = quantityEdit.getText().toString().isEmpty() ? 0 : Integer.parseInt(quantityEdit.getText().toString());
                quantityEdit.setText(String.valueOf(quantity + 1));
                quantityEdit.setSelection(quantityEdit.getText().length());
            }
        });

        idText = (TextView) rootView.findViewById(R.id.itemTitleText);
        idText.setTypeface(typeface);

        descriptionText = (TextView) rootView.findViewById(R.id.itemDescriptionText);
        descriptionText.setTypeface(typeface);

        fillAllLabel = (AppCompatTextView) rootView.findViewById(R.id.txtFillAll);
        fillAllLabel.setTypeface(typeface);

        totalText = (AppCompatTextView) rootView.findViewById(R.id.totalText);
        totalText.setTypeface(typeface);

        fillGroup = rootView.findViewById(R.id.fillGroup);

        // One check decides both the date text and the counter's visibility. The last order
        // quantity is written even when the counter is hidden.
        boolean isLastActivityAvailable = scanItem.lastActivityDate != null &&
                !scanItem.lastActivityDate.isEmpty();

        String locationValue = isLastActivityAvailable
                ? AppUtils.formatApiDate(getHostActivity(), scanItem.lastActivityDate)
                : "N/A";
        locationText.setText(locationValue);

        int statsVisibility = isLastActivityAvailable ? View.VISIBLE : View.GONE;
        countText.setVisibility(statsVisibility);
        rootView.findViewById(R.id.counterLayout).setVisibility(statsVisibility);
        countText.setText(String.valueOf(scanItem.lastOrderQty));

        packText = (TextView) rootView.findViewById(R.id.packText);
        // Only items with a purchase unit show the pack label, followed by the unit quantity.
        if (scanItem.hasPurchaseUnit()) {
            packText.setText(getHostActivity().getResources().getString(StringRes.purchaseUnitLabel) + " " + scanItem.purchaseUnitQty);
            packText.setVisibility(View.VISIBLE);
        } else {
            packText.setVisibility(View.GONE);
        }

        scanModeLayout = (LinearLayout) rootView.findViewById(R.id.scanModeLayout);
        // For replenishment lists the scan mode block is hidden and the label switches between the
        // manual pick and order wording. The quantity is selected on focus, so typing replaces it,
        // and the IME done action moves focus away.
        if (stockListType != null && StockListItem.isReplenishmentType(stockListType)) {
            scanModeLayout.setVisibility(View.GONE);
            String qtyLabelText = manualPick ? getString(StringRes.manualPickQuantityLabel) : getString(StringRes.orderQuantityLabel);
            quantityLabel.setText(qtyLabelText);
            quantityEdit.setSelectAllOnFocus(true);
            quantityEdit.setOnEditorActionListener(createSubmitListener());
        }

        LinearLayout buttonsLayout = (LinearLayout) rootView.findViewById(R.id.scanConfirmationButtons);
        cancelButton = (Button) rootView.findViewById(R.id.clearScannerModeButton);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(cancelListener);

        confirmButton = (Button) rootView.findViewById(R.id.cancelScannerModeButton);
        confirmButton.setTypeface(typeface);
        confirmButton.setOnClickListener(confirmListener);

        hintText = (TextView) rootView.findViewById(R.id.scanModeHint);
        hintText.setTypeface(typeface);
        hintText.setVisibility(View.GONE);

        // focusLayout must already be found by onCreateView, since bindViews does not look it up.
        focusLayout.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.VISIBLE);
        idText.setText("Id: " + scanItem.getDisplayNumber());
        descriptionText.setText(scanItem.getDisplayName());

        // maxQtyText receives minQty and availableQtyText receives maxQty. buildResultMessage
        // reads the first as its maxQty, and updateAvailableColor compares against the second.
        String minQtyValue = (scanItem.minQty != null) ? String.valueOf(scanItem.minQty) : "";
        maxQtyText.setText(minQtyValue);

        String maxQtyValue = (scanItem.maxQty != null) ? String.valueOf(scanItem.maxQty) : "";
        availableQtyText.setText(maxQtyValue);

        // Both inputs are cleared here; populateFields fills them again, either from onResume or
        // right after a product is chosen.
        quantityEdit.setText("");
        pickEdit.setText("");

        // The image is loaded only for a valid URL; otherwise the view is hidden rather than left
        // showing an earlier item.
        if (URLUtil.isValidUrl(scanItem.imageUrl)) {
            ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(getHostActivity(), scanItem.imageUrl, productImage);
            productImage.setVisibility(View.VISIBLE);
        } else {
            productImage.setVisibility(View.GONE);
        }

        // Only non-replenishment lists grab focus and the keyboard right away.
        if (!StockListItem.isReplenishmentType(stockListType)) {
            focusInputField();
        }

        // Only the first conduit entry whose supplier equals the item's buCode, ignoring case, is
        // used, because of the break. Inventory needs a servicing branch. Pricing also needs an
        // account number that parses to something other than 0, and with ecEnabled sessions it is
        // requested only for supplier "EC", with the conduit flag set to true.
        if (hasConduitBranch() && scanItem.itemId != null && !scanItem.itemId.isEmpty() && conduitSuppliers != null) {
            for (SupplierForConduit conduit : conduitSuppliers) {
                if (scanItem.buCode.equalsIgnoreCase(conduit.getSupplier())) {
                    String conduitBuCode = conduit.getServicingBranch();
                    String supplier = conduit.getSupplier();
                    String shipTo = conduit.getShipTo();
                    // The account number string is parsed with ItemTotals.parseAmount; a result of
                    // 0 skips the pricing request.
                    long conexiomAccount = ItemTotals.parseAmount(conduit.getConexiomAccount());

                    boolean ecEnabled = ServiceLocator.get(BaseViewModel.class).getSessionInfo().ecEnabled;

                    ProductDetailsController controller = ServiceLocator.get(ProductDetailsController.class);

                    if (conduitBuCode != null) {
                        conduitName = conduitBuCode;
                        loadInventory(scanItem.itemId, supplier, conduitBuCode, controller);
                    }

                    if (conduitBuCode != null && conexiomAccount != 0) {
                        if (!ecEnabled) {
                            loadPricing(scanItem.itemId, supplier, conduitBuCode, conexiomAccount, false, controller, shipTo);
                        } else {
                            if (supplier.equalsIgnoreCase("EC")) {
                                loadPricing(scanItem.itemId, supplier, conduitBuCode, conexiomAccount, true, controller, shipTo);
                            }
                        }
                    }
                    break;
                }
            }
        }

        // The product click is bound last, once every view for this item is set.
        bindProductClick(scanItem);
    }

    /**
     * Process: show a picker dialog when multiple products match a search result.
     *
     * @param results the search results to choose from
     */
    private void showProductChoices(List<DataProductSearch> results) {
        // The labels and the selection handler are built from the same results list, keeping
        // positions aligned.
        List<String> choices = toSearchLabels(results);
        MaterialDialogs.showProductChoiceList(getHostActivity(), StringRes.selectProductTitle, choices, productSelectionHandler(results));
    }

    /**
     * Process: handle selection of a product from the search results.
     *
     * @param product the selected product
     */
    private void onProductSelected(DataProductSearch product) {
        // The lookup uses the product id from the search. A null pair or a null item finishes the
        // activity as not found. A found item is bound and then populated, because bindViews
        // clears the inputs and onResume has already run by this time.
        Pair<ScanListItem, Boolean> lookupResult = stockStore.findScanItem(product.getProductId());
        scanItem = lookupResult != null ? lookupResult.first : null;
        if (scanItem != null) {
            hasItem = true;
            bindViews();
            populateFields();
        } else {
            hasItem = false;
            finishWithResult(false);
        }
    }

    /**
     * Process: display a notice message to the user and wire the dismiss button.
     *
     * @param message the text to display in the notice banner
     */
    private void showNotice(String message) {
        // The close button's listener is set again on each call and only hides the banner; the
        // notice stays until it is dismissed.
        noticeText.setText(message);
        noticeText.setTypeface(typeface);
        noticeLayout.setVisibility(View.VISIBLE);

        final ImageView noticeIcon = (ImageView) noticeLayout.findViewById(R.id.noticeImageView);
        noticeIcon.setImageResource(DrawableRes.noticeIcon);
        noticeIcon.setVisibility(View.VISIBLE);

        final ImageButton closeButton = (ImageButton) noticeLayout.findViewById(R.id.noticeClearButton);
        closeButton.setImageResource(DrawableRes.closeIcon);
        closeButton.setVisibility(View.VISIBLE);

        noticeLayout.setBackgroundColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.noticeBackground));
        noticeText.setTextColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.noticeForeground));
        noticeIcon.setColorFilter(AppUtils.getColorCompat(getHostActivity(), ColorRes.noticeForeground));
        closeButton.setColorFilter(AppUtils.getColorCompat(getHostActivity(), ColorRes.noticeForeground));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Process: build and fill a ResultMessage for the given status.
     *
     * @param result the message object to populate
     * @param pickQty   value of the quantity field
     * @param minQty    value of the pick field
     * @param maxQty   value shown in the max quantity text
     */
    private void fillResultMessage(ResultMessage result, int pickQty, int minQty, int maxQty) {
        // Example for a non-replenishment list: quantity 0, pick 3 and 5 in maxQtyText give 0 + 3
        // < 5, so the result is the below-minimum message, type 1. A pick of 6 fails that test and
        // falls through to the no-quantity message, type 2. Any positive quantity returns
        // "quantity productNum" with the updated suffix. A negative quantity that is not below the
        // threshold matches no branch and leaves the defaults.
        if (!StockListItem.isReplenishmentType(stockListType)) {
            if (pickQty > 0) {
                result.message = pickQty + " " + scanItem.productNum + " " + getHostActivity().getResources().getString(StringRes.quantityUpdatedSuffix);
                result.type = 2;
                result.action = "";
            } else if (minQty + pickQty < maxQty) {
                result.message = getHostActivity().getResources().getString(StringRes.belowMinimumMessage);
                result.type = 1;
                result.action = "";
            } else if (pickQty == 0) {
                result.message = scanItem.productNum + " " + getHostActivity().getResources().getString(StringRes.noQuantitySuffix);
                result.type = 2;
                result.action = "";
            }
        } else {
            // Replenishment lists skip the below-minimum check and only tell a positive quantity
            // from zero.
            if (pickQty > 0) {
                result.message = pickQty + " " + scanItem.productNum + " " + getHostActivity().getResources().getString(StringRes.quantityUpdatedSuffix);
                result.type = 2;
                result.action = "";
            } else if (pickQty == 0) {
                result.message = scanItem.productNum + " " + getHostActivity().getResources().getString(StringRes.noQuantitySuffix);
                result.type = 2;
                result.action = "";
            }
        }
    }

    /**
     * Process: submit the scan item to the store (with the inventory results where they apply)
     * and handle success/error callbacks.
     */
    private void submitOrder() {
        // On success a job edit finishes with an updated result and any other case goes back. On
        // error the fragment stays open and shows the submit error notice.
        confirmSub = stockStore.submitInventoryItemSuccess.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                confirmSub.unsubscribe();
                confirmErrorSub.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                Toast toast = Toast.makeText(getHostActivity(),"Order updated", Toast.LENGTH_SHORT);
                toast.show();

                if (isJobEdit) {
                    finishWithResult(true);
                } else {
                    getHostActivity().onBackPressed();
                }
            }
        });

        confirmErrorSub = stockStore.submitInventoryItemError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                confirmSub.unsubscribe();
                confirmErrorSub.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                showNotice(getResources().getString(StringRes.submitErrorNotice));
            }
        });

        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
        // The inventory-results path needs a conduit brand for buCode, a non-empty supplier list,
        // a completed inventory load, and isConduitMissing returning true. By its loop that means
        // no matching entry lacks a servicing branch. Any other case submits the bare scan item.
        if (hasConduitBranch() && conduitSuppliers != null && inventoryResults != null
                && conduitSuppliers.size() > 0 && isConduitMissing(conduitSuppliers, scanItem)) {
            stockStore.submitInventoryItemFromResults(scanItem, inventoryResults, false, conduitName);
        } else {
            stockStore.submitScanListItem(scanItem);
        }
    }

    /**
     * Process: persist the item as job items and handle success/error callbacks.
     */
    private void saveStockChange() {
        // The callbacks are attached and the popup shown before createInventoryJobItems runs, so
        // its result is caught.
        saveSub = stockStore.createJobItemsError.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(createJobErrorCallback);
        saveErrorSub = stockStore.createJobItemsSuccess.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(createJobSuccessCallback);
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());

        // The submission always carries a one-item list holding the current scanItem.
        List<ScanListItem> items = new ArrayList(Arrays.asList(new ScanListItem[]{scanItem}));
        StockSubmission submission;

        // A pending job takes priority and wraps the list. Otherwise a new entry uses the item's
        // own jobId and packSize, while a job edit uses the stockListJobId and stockListId from
        // the arguments.
        if (pendingJob != null) {
            submission = ScanStockMapper.fromPendingJob(pendingJob, items);
        } else if (!isJobEdit) {
            submission = ScanStockMapper.fromScanItem(scanItem, scanItem.jobId, scanItem.packSize, getHostActivity());
        } else {
            submission = ScanStockMapper.fromScanItem(scanItem, stockListJobId, stockListId, getHostActivity());
        }

        // The job id for the store call is taken from the built submission, so all three branches
        // target the id that their mapper chose.
        stockStore.createInventoryJobItems(submission.jobId, submission);
    }

    /**
     * Process: submit a pending manual pick request to the server.
     *
     * @param request the quantity change request to submit
     */
    private void submitPendingRequest(QuantityChange request) {
        // The popup shows before subscribing, and both callbacks reach showSubmitMessage, which
        // dismisses it and ends these subscriptions.
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
        submitSub = stockStore.manualPickSuccess.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(manualPickSuccessCallback);
        submitErrorSub = stockStore.manualPickError.subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(manualPickErrorCallback);
        stockStore.createManualPick(request);
    }

    @Override
    protected int getLayoutId() {
        // Inflated by onCreateView.
        return ViewIds.fragmentScanConfirmation;
    }

    /**
     * Process: wire input field listeners for real-time validation and updates.
     */
    private void bindInputListeners() {
        // skip(1) drops the stream's first value, so that value neither rewrites qtyInStock nor
        // changes the quantity. Later edits set qtyInStock to -1 when empty. When both min and max
        // exist, the quantity is cleared if stock is above min and otherwise set by
        // calcPacksNeeded. Example: with min 4, stock 5 clears the quantity, and stock 2 fills in
        // calcPacksNeeded(2).
        ObservableSubscriber.textChanges(pickEdit)
                .skip(1)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence input) {
                        if (scanItem == null) {
                            return;
                        }

                        if (input.toString().equals("")) {
                            scanItem.qtyInStock = -1;
                            quantityEdit.setText("");
                        } else {
                            scanItem.qtyInStock = Integer.valueOf(input.toString());
                            if (scanItem.maxQty != null && scanItem.minQty != null) {
                                if (scanItem.qtyInStock > scanItem.minQty) {
                                    quantityEdit.setText("");
                                } else {
                                    int calculated = scanItem.calcPacksNeeded(scanItem.qtyInStock);
                                    quantityEdit.setText(String.valueOf(calculated));
                                }
                            }
                        }

                        // In visual inspect mode, a stock of 0 with a minimum of 0 forces the
                        // quantity to 1. Because the cleared field stores -1, an empty pick field
                        // never triggers this.
                        boolean isVisualInspect = ServiceLocator.get(AppPreferences.class).isVisualInspect(getHostActivity());
                        Integer stock = scanItem.qtyInStock;
                        if (isVisualInspect && stock != null) {
                            if (scanItem.minQty != null && stock == 0 && scanItem.minQty == 0) {
                                quantityEdit.setText(String.valueOf(1));
                            }
                        }
                    }
                });

        // Non-replenishment lists store the typed value in scanItem.qtyOrdered, and replenishment
        // lists store it in enteredQuantity for confirmListener. An empty field becomes 0 in both
        // cases.
        ObservableSubscriber.textChanges(quantityEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        if (scanItem == null) {
                            return;
                        }

                        if (!StockListItem.isReplenishmentType(stockListType)) {
                            scanItem.qtyOrdered = !charSequence.toString().equals("")
                                    ? Integer.valueOf(charSequence.toString()) : 0;
                        } else if (scanItem != null) {
                            enteredQuantity = !charSequence.toString().equals("")
                                    ? Integer.valueOf(charSequence.toString()) : 0;
                        }
                    }
                });

        // A separate subscription recolours the available quantity on every quantity change,
        // including changes made by the pick watcher or Fill All.
        ObservableSubscriber.textChanges(quantityEdit)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        updateAvailableColor();
                    }
                });
    }

    /**
     * Process: unsubscribe from the manual pick callbacks, hide the progress popup and show a toast.
     *
     * @param message the success/error message to display
     */
    private void showSubmitMessage(String message) {
        // Only the manual pick callbacks call this, so submitSub and submitErrorSub are always set
        // first by submitPendingRequest. An empty message skips the toast.
        submitSub.unsubscribe();
        submitErrorSub.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        if (!message.isEmpty()) {
            Toast toast = Toast.makeText(getHostActivity(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Process: display inventory information for the current product.
     */
    private void showInventory(SuccessResultsInventory result) {
        // Only the first inventory entry is shown. A null result, a null list or an empty list
        // hides the line instead.
        if (result != null && result.inventories != null && result.inventories.size() > 0) {
            DataInventory data = result.inventories.get(0);
            AvailabilityHelper.setInventoryText(getHostActivity(), data, inventoryText);
            inventoryText.setVisibility(View.VISIBLE);
        } else {
            inventoryText.setVisibility(View.GONE);
        }
    }

    /**
     * Process: on the IME done action, move the cursor to the end, hide the keyboard
     * and move focus to the confirmation layout.
     */
    @NonNull
    private TextView.OnEditorActionListener createSubmitListener() {
        return new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning false lets the default IME handling run too. Focus moves to
                // focusLayout, which is made focusable first, so the quantity field loses focus
                // along with the keyboard.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    quantityEdit.setSelection(quantityEdit.length(), quantityEdit.length());
                    InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    focusLayout.setFocusable(true);
                    focusLayout.setFocusableInTouchMode(true);
                    focusLayout.requestFocus();
                }
                return false;
            }
        };
    }

    /**
     * Process: extract display labels from search results.
     */
    private List<String> toSearchLabels(List<DataProductSearch> results) {
        // Each label is the item's toString, kept in the same order as results so a picked index
        // maps back.
        List<String> labels = new ArrayList();
        for (DataProductSearch item : results) {
            labels.add(item.toString());
        }
        return labels;
    }

    /**
     * Process: build a ResultMessage describing the current stock item state.
     *
     * @param updated whether stock was successfully updated
     * @return output: filled ResultMessage object
     */
    private ResultMessage buildResultMessage(boolean updated) {
        // An empty field or an unbound view counts as 0. A cancelled update skips
        // fillResultMessage and reports the update-cancelled text with type 2.
        ResultMessage result = new ResultMessage();

        int pickQty;
        if (quantityEdit != null && !quantityEdit.getText().toString().equals("")) {
            pickQty = Integer.valueOf(quantityEdit.getText().toString());
        } else {
            pickQty = 0;
        }

        int minQty;
        if (pickEdit != null && !pickEdit.getText().toString().equals("")) {
            minQty = Integer.valueOf(pickEdit.getText().toString());
        } else {
            minQty = 0;
        }

        int maxQty;
        if (maxQtyText != null && !maxQtyText.getText().toString().equals("")) {
            maxQty = Integer.valueOf(maxQtyText.getText().toString());
        } else {
            maxQty = 0;
        }

        if (updated) {
            fillResultMessage(result, pickQty, minQty, maxQty);
        } else {
            result.message = getHostActivity().getResources().getString(StringRes.updateCancelledMessage);
            result.type = 2;
            result.action = "";
        }

        return result;
    }

    /**
     * Process: check the conduit suppliers matching the item for a missing servicing branch.
     *
     * @param conduitList list of conduit supplier configurations
     * @param item the scan item to check
     * @return false if a matching conduit has no servicing branch configured, true otherwise
     */
    private boolean isConduitMissing(List<SupplierForConduit> conduitList, ScanListItem item) {
        // Example: with entries A, which has a servicing branch, and B, which has none, an item
        // whose buCode is "b" matches B and returns false. An item with no matching entry returns
        // true.
        boolean missing = true;
        for (SupplierForConduit conduit : conduitList) {
            if (item.buCode.equalsIgnoreCase(conduit.getSupplier()) && conduit.getServicingBranch() == null) {
                missing = false;
                break;
            }
        }
        return missing;
    }

    /**
     * Process: direct focus to the appropriate input field based on visual inspect mode.
     * Activates manual pick or quantity entry depending on current mode.
     */
    public void focusInputField() {
        // Without visual inspect, the manual entry block shows and the pick field gets focus with
        // the cursor at its end. With it, the manual entry block hides and Fill All appears only
        // when qtyOrdered is null or 0. Both cases ask for the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isVisualInspect = ServiceLocator.get(AppPreferences.class).isVisualInspect(getHostActivity());
        if (!isVisualInspect) {
            fillGroup.setVisibility(View.GONE);
            manualEntryLayout.setVisibility(View.VISIBLE);
            pickEdit.setFocusableInTouchMode(true);
            pickEdit.setFocusable(true);
            pickEdit.requestFocus();
            pickEdit.setSelection(pickEdit.length());
            imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
        } else {
            manualEntryLayout.setVisibility(View.GONE);
            if (scanItem.qtyOrdered == null || scanItem.qtyOrdered == 0) {
                showFillControls();
            }
            quantityEdit.setSelection(quantityEdit.length());
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "scanerModekey" intent extra picks the mode. Without it, the item comes parcelled in
        // the arguments. With it, the item is looked up by that code, and this is treated as a job
        // edit.
        super.onCreate(savedInstanceState);
        hostCallbacks = (StringEventListener) getHostActivity();
        typeface = FontLoader.load(getHostActivity());
        stockStore = ServiceLocator.get(ScanInventoryRepository.class);
        Bundle extras = getHostActivity().getIntent().getExtras();
        scanMode = extras.getString("scanerModekey");

        if (scanMode == null) {
            scanMode = getArguments().getString("scanItemListCode");
            scanItem = getArguments().getParcelable("scanItemList");
            conduitSuppliers = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
            stockListType = getArguments().getString("stockListTypeKey");
            pendingJob = getArguments().getParcelable("stockListPendingJobKey");
            manualPick = getArguments().getBoolean("fromManualPick");
            stockListId = getArguments().getInt("stockListIdKey");

            // An incoming qtyInStock of -1 becomes null here; populateFields shows either as an
            // empty pick field.
            if (scanItem != null && scanItem.qtyInStock != null && scanItem.qtyInStock == -1) {
                scanItem.qtyInStock = null;
            }
        } else {
            stockListType = getArguments().getString("stockListTypeKey");
            pendingJob = getArguments().getParcelable("stockListPendingJobKey");
            stockListId = getArguments().getInt("stockListIdKey");
            // Only this branch reads the job id, with 0 when it is absent.
            stockListJobId = getArguments().getInt("stockListJobIdKey", 0);
            manualPick = getArguments().getBoolean("fromManualPick");
            isJobEdit = true;
            // The pair's second value is stored as cancelled. When no item is found and that flag
            // is false, a barcode search starts, and its result binds the views later through
            // onProductSelected.
            Pair<ScanListItem, Boolean> lookup = stockStore.findScanItem(scanMode);
            scanItem = lookup != null ? lookup.first : null;
            conduitSuppliers = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
            boolean cancelled = lookup != null ? lookup.second : false;

            if (scanItem == null && !cancelled) {
                searchByBarcode();
            }
        }
    }

    /**
     * Lifecycle: create the view hierarchy and bind the UI when an item is present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These views are found here rather than in bindViews because showNotice, bindProductClick
        // and the image and focus code rely on them. An item found in onCreate is bound now. A
        // non-job-edit without an item finishes at once as not found, while a job edit waits for
        // the barcode search.
        rootView = inflater.inflate(getLayoutId(), container, false);

        noticeLayout = (LinearLayout) rootView.findViewById(R.id.noticeLayout);
        noticeLayout.setVisibility(View.GONE);
        noticeText = (TextView) rootView.findViewById(R.id.noticeTextView);
        productLayout = (LinearLayout) rootView.findViewById(R.id.productDetailsLayout);
        productImage = (ImageView) rootView.findViewById(R.id.productImageView);
        focusLayout = (LinearLayout) rootView.findViewById(R.id.scanConfirmationLayout);

        if (scanItem != null) {
            hasItem = true;
            bindViews();
        } else if (!isJobEdit) {
            hasItem = false;
            finishWithResult(false);
        }

        return rootView;
    }

    /**
     * Lifecycle: notify host that this fragment is being paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Tells the host that this fragment is pausing, by passing its name to onFirst.
        this.hostCallbacks.onFirst("ScanConfirmationFragment");
    }

    /**
     * Lifecycle: refresh fields, notify host on resume, and track analytics.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.hostCallbacks.onSecond("ScanConfirmationFragment");
        // The inputs are refilled on every resume, which undoes the clearing done in bindViews and
        // restores values kept on scanItem.
        populateFields();

        Analytics.track("Stock Item Details");
    }

    /**
     * Value object: encapsulates scan result feedback message details.
     */
    class ResultMessage {
        /**
         * type is set to 0 for item-not-found, 1 for below-minimum and 2 for every other message.
         * All three fields travel back as the "type", "message" and "action" intent extras.
         */
        public int type;
        public String message;
        public String action;
    }
}
