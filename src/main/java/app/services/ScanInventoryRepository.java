/*
 * Wraps stock-service calls for scan lists, stock lists, jobs and replenishment orders, and keeps
 * the most recently loaded scan items so that scanned barcodes can be looked up locally. Most
 * public methods start a request and push the outcome into a matching pair of success and error
 * subjects. Three methods return Singles instead, and getStockList is one of them: it listens on
 * the stock-list subjects and then calls requestStockList. The scanListItems list is shared state:
 * requestInventoryListItemPage and requestPendingJobsLists replace it, and findScanItem and
 * getNonZeroItems read it, so a list or job must load before a scan can match. The replenishment
 * order calls build their own StockApi with the auth interceptor and 30-second timeouts, and the
 * other calls take StockApi from the service locator.
 */
package app.services;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Nullable;

import app.api.StockApi;
import app.data.BaseViewModel;
import app.data.StockRepository;
import app.util.AppPreferences;
import app.util.HttpErrorUtils;

import com.es.CEdev.utils.AuthInterceptor;
import com.selveno.domain.models.productDetail.inventorySuccess.BranchInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.stock.ListItemStock;
import com.selveno.domain.models.stock.ListItemResponse;
import com.selveno.domain.models.stock.ReplenishmentRequest;
import com.selveno.domain.models.stock.SupplierOrderInfo;
import com.selveno.domain.models.stock.ReplenishmentOrder;
import com.selveno.domain.models.stock.CustomerLocationResponse;
import com.selveno.domain.models.stock.RorCompletedData;
import com.selveno.domain.models.stock.RorCompletedDataResult;
import com.selveno.domain.models.stock.PickItem;
import com.selveno.domain.models.stock.PickList;
import com.selveno.domain.models.stock.PickListResponse;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResult;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult;
import com.selveno.domain.models.stock.stockCardList.ShoppingListDetailsResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.StockListResult;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

import subjects.BehaviorSubject2;

import okhttp3.OkHttpClient;

import api.RetrofitFactory;

import koin.locator.ServiceLocator;

import rx.Observer;

import app.config.AppConfig;

import stock.ManualPickResponse;
import stock.QuantityChange;
import stock.ReportRequest;
import stock.RorStatusUpdate;
import stock.StockSubmission;

/**
 * Repository for scan and stock lists, jobs and replenishment orders. Each network call reports
 * through a pair of public subjects rather than a return value, so callers must subscribe before
 * calling. Requests run on the io scheduler and results are delivered on the main thread, where the
 * screens subscribed to the subjects update their views.
 */
public class ScanInventoryRepository implements StockRepository {

    /**
     * Log tag passed to every logger call in this class, so all of its log lines share one tag and
     * differ only by their message text.
     */
    private static final String TAG = "n0";
    /**
     * Receives only the data part of each stock-list response from requestStockList; getStockList
     * listens here to turn that push into a Single.
     */
    public BehaviorSubject2<StockListResultData> stockListSubject;
    /**
     * Carries the full Throwable from a failed stock-list request, unlike most error subjects
     * here, which carry only the message string.
     */
    public BehaviorSubject2<Throwable> stockListErrorSubject;
    /**
     * Gets the error message for inventory-list failures that HttpErrorUtils does not classify as
     * unauthorized; unauthorized ones go to inventoryListNetworkErrorSubject.
     */
    public BehaviorSubject2<Object> inventoryListErrorSubject;
    /**
     * Emits the data of a loaded inventory list after its items have been sorted in place, so
     * subscribers see the same ordering that findScanItem searches.
     */
    public BehaviorSubject2<Object> inventoryListSubject;
    public BehaviorSubject2<Object> inventoryListNetworkErrorSubject;
    /**
     * Fed only by submitReplenishmentOrderWithType; its error twin receives the failure message as
     * a String.
     */
    public BehaviorSubject2<CustomerLocationResponse> replenishmentOrderSuccess;
    public BehaviorSubject2<Object> replenishmentOrderError;
    /**
     * The Alt pair is fed only by submitReplenishmentOrderRequest, so a screen must listen to the
     * pair that matches the method it calls.
     */
    public BehaviorSubject2<CustomerLocationResponse> replenishmentOrderSuccessAlt;
    public BehaviorSubject2<Object> replenishmentOrderErrorAlt;

    /**
     * Shared by submitInventoryItem and submitInventoryItemAt, so a subscriber cannot tell from
     * the value which of the two produced it.
     */
    public BehaviorSubject2<Object> submitInventoryItemSuccess;
    public BehaviorSubject2<Object> submitInventoryItemError;

    /**
     * The ROR submit and complete pairs both come from the same updateRorItems call, and their
     * error subjects carry the Throwable itself rather than its message.
     */
    public BehaviorSubject2<Object> rorSubmitError;
    public BehaviorSubject2<Object> rorSubmitSuccess;

    public BehaviorSubject2<Object> rorCompleteSuccess;
    public BehaviorSubject2<Object> rorCompleteError;

    /**
     * Fed by getOrderFromRor with the data field of the response; its error subject carries the
     * Throwable.
     */
    public BehaviorSubject2<RorCompletedData> rorOrderSuccess;
    public BehaviorSubject2<Throwable> rorOrderError;

    /**
     * Fed by requestPendingJobsLists with the whole PendingJobResult, not just its data;
     * unauthorized failures go to pendingJobsNetworkError and all others go to pendingJobsError.
     */
    public BehaviorSubject2<Object> pendingJobsSuccess;
    public BehaviorSubject2<Object> pendingJobsError;
    public BehaviorSubject2<Object> pendingJobsNetworkError;

    /**
     * Filled by createInventoryJobItems with the whole combine-style response returned by
     * addJobItems.
     */
    public BehaviorSubject2<Object> createJobItemsSuccess;
    public BehaviorSubject2<Object> createJobItemsError;

    /**
     * Filled by createInventoryJob with the data field of the created job's response.
     */
    public BehaviorSubject2<Object> createJobSuccess;
    public BehaviorSubject2<Object> createJobError;

    /**
     * Filled by combineInventoryJobs; like the inventory and pending-job lists, it splits
     * unauthorized failures into its own network-error subject.
     */
    public BehaviorSubject2<Object> combineSuccess;
    public BehaviorSubject2<Object> combineError;
    public BehaviorSubject2<Object> combineNetworkError;

    /**
     * Filled by updateInventoryJob with the data field of the updated job's response.
     */
    public BehaviorSubject2<Object> updateJobSuccess;
    public BehaviorSubject2<Object> updateJobError;

    /**
     * Filled by createManualPick with the raw ManualPickResponse, or with the failure message.
     */
    public BehaviorSubject2<Object> manualPickSuccess;
    public BehaviorSubject2<Object> manualPickError;

    public BehaviorSubject2<Boolean> flagSubject;
    public BehaviorSubject2<Integer> countSubject;
    public BehaviorSubject2<Object> bindingSubject;
    public BehaviorSubject2<QuantityChange> pickRequestSubject;
    public BehaviorSubject2<PendingJob> pendingJobSubject;
    /**
     * Fed by updateInventoryOrderStatus; the success value is the untyped response object, and the
     * error value is the Throwable.
     */
    public BehaviorSubject2<Object> updateOrderSuccess;
    public BehaviorSubject2<Object> updateOrderError;
    /**
     * Looked up once from the service locator in the constructor and used by every callback for
     * verbose and error logging.
     */
    public Logger logger;
    /**
     * Used only to read the last sign-in email for replenishment order requests.
     */
    private Context context;
    /**
     * Added to the OkHttp client that each replenishment order call builds, so those requests pass
     * through this interceptor.
     */
    public AuthInterceptor authInterceptor;
    /**
     * The items the scanner matches against; it holds the list object taken straight from the last
     * inventory-list or job-items response, not a copy.
     */
    private List<ScanListItem> scanListItems;

    /**
     * Filled by submitEmptyReplenishmentOrder with the data field of the response, or with the
     * failure message.
     */
    public BehaviorSubject2<Object> manualOrderSuccess;
    public BehaviorSubject2<Object> manualOrderError;

    /**
     * Filled by generateReport; both values are passed on untouched, with the error as a
     * Throwable.
     */
    public BehaviorSubject2<Object> reportSuccess;
    public BehaviorSubject2<Object> reportError;

    /**
     * Filled by getRorInventoryShoppingListDetails with the whole result; its error subject
     * carries the Throwable.
     */
    public BehaviorSubject2<Object> shoppingDetailsSuccess;
    public BehaviorSubject2<Object> shoppingDetailsError;

    /**
     * Builds every subject up front, so each public subject field is non-null once construction
     * ends and screens can subscribe before starting any request.
     */
    public ScanInventoryRepository(Context context) {
        this.context = context;
        // Built from the context here and then reused for every replenishment order request.
        this.authInterceptor = new AuthInterceptor(context);
        ServiceLocator.get(ContractorAssistController.class);
        // Starts empty, so findScanItem returns null and getNonZeroItems returns an empty list
        // until a list or job has loaded.
        this.scanListItems = new ArrayList<>();
        this.stockListSubject = BehaviorSubject2.createWithoutReplay();
        this.stockListErrorSubject = BehaviorSubject2.createWithoutReplay();
        BehaviorSubject2.create();
        BehaviorSubject2.create();
        BehaviorSubject2.create();
        this.inventoryListErrorSubject = BehaviorSubject2.createWithoutReplay();
        this.inventoryListSubject = BehaviorSubject2.createWithoutReplay();
        this.inventoryListNetworkErrorSubject = BehaviorSubject2.create();
        this.replenishmentOrderSuccess = BehaviorSubject2.createWithoutReplay();
        this.replenishmentOrderError = BehaviorSubject2.createWithoutReplay();
        this.replenishmentOrderSuccessAlt = BehaviorSubject2.createWithoutReplay();
        this.replenishmentOrderErrorAlt = BehaviorSubject2.createWithoutReplay();
        this.submitInventoryItemSuccess = BehaviorSubject2.createWithoutReplay();
        this.submitInventoryItemError = BehaviorSubject2.createWithoutReplay();
        BehaviorSubject2.create();
        BehaviorSubject2.create();
        BehaviorSubject2.create();
        this.rorSubmitError = BehaviorSubject2.create();
        this.rorSubmitSuccess = BehaviorSubject2.create();
        this.rorCompleteSuccess = BehaviorSubject2.create();
        this.rorCompleteError = BehaviorSubject2.create();
        BehaviorSubject2.create();
        BehaviorSubject2.create();
        BehaviorSubject2.create();
        this.pendingJobsSuccess = BehaviorSubject2.createWithoutReplay();
        this.pendingJobsError = BehaviorSubject2.createWithoutReplay();
        this.pendingJobsNetworkError = BehaviorSubject2.createWithoutReplay();
        this.createJobItemsSuccess = BehaviorSubject2.createWithoutReplay();
        this.createJobItemsError = BehaviorSubject2.createWithoutReplay();
        this.createJobError = BehaviorSubject2.createWithoutReplay();
        this.createJobSuccess = BehaviorSubject2.createWithoutReplay();
        this.rorOrderSuccess = BehaviorSubject2.create();
        this.rorOrderError = BehaviorSubject2.create();
        this.combineSuccess = BehaviorSubject2.createWithoutReplay();
        this.combineError = BehaviorSubject2.createWithoutReplay();
        this.combineNetworkError = BehaviorSubject2.createWithoutReplay();
        this.updateJobSuccess = BehaviorSubject2.createWithoutReplay();
        this.updateJobError = BehaviorSubject2.createWithoutReplay();
        this.manualPickSuccess = BehaviorSubject2.createWithoutReplay();
        this.manualPickError = BehaviorSubject2.createWithoutReplay();
        this.flagSubject = BehaviorSubject2.createWithoutReplay();
        this.countSubject = BehaviorSubject2.create();
        this.bindingSubject = BehaviorSubject2.createWithoutReplay();
        this.pickRequestSubject = BehaviorSubject2.create();
        this.pendingJobSubject = BehaviorSubject2.create();
        this.updateOrderSuccess = BehaviorSubject2.create();
        // Looked up before the constructor returns, and no callback can run before then, so the
        // logger is always set when a response arrives.
        this.logger = ServiceLocator.get(Logger.class);
        this.updateOrderError = BehaviorSubject2.create();
        this.manualOrderSuccess = BehaviorSubject2.create();
        this.manualOrderError = BehaviorSubject2.create();
        this.reportSuccess = BehaviorSubject2.create();
        this.reportError = BehaviorSubject2.create();
        this.shoppingDetailsSuccess = BehaviorSubject2.create();
        this.shoppingDetailsError = BehaviorSubject2.create();
    }

    /**
     * Compares the barcode case-insensitively with the product number, EAN, MPN, UPC and supersede
     * code of the item at index i, skipping null fields and stopping at the first hit. For
     * example, a scan of "abc123" matches an item whose mpn is "ABC123". The index must be valid
     * for scanListItems.
     */
    private boolean matchesAnyCode(String barcodeContent, int i) {
        return (this.scanListItems.get(i).productNum != null && this.scanListItems.get(i).productNum.equalsIgnoreCase(barcodeContent)) ||
                (this.scanListItems.get(i).eanCode != null && this.scanListItems.get(i).eanCode.equalsIgnoreCase(barcodeContent)) ||
                (this.scanListItems.get(i).mpn != null && this.scanListItems.get(i).mpn.equalsIgnoreCase(barcodeContent)) ||
                (this.scanListItems.get(i).upcCode != null && this.scanListItems.get(i).upcCode.equalsIgnoreCase(barcodeContent)) ||
                (this.scanListItems.get(i).supersedeCode != null && this.scanListItems.get(i).supersedeCode.equalsIgnoreCase(barcodeContent));
    }

    /**
     * Logs the success and completes the Single from getAvailableShoppingList with the response.
     */
    private void onAvailableShoppingListsSuccess(SingleEmitter<AvailableShoppingListResult> singleEmitter, AvailableShoppingListResult availableShoppingListResult) {
        this.logger.log(TAG, 'v', "onSuccess/requestTruckAvailableShoppingLists");
        singleEmitter.onSuccess(availableShoppingListResult);
    }

    /**
     * Logs the failure message and fails the Single with the original Throwable, so subscribers
     * get the real error type.
     */
    private void onAvailableShoppingListsError(SingleEmitter<AvailableShoppingListResult> singleEmitter, Throwable error) {
        this.logger.logError(TAG, 'e', error.getMessage(), true);
        singleEmitter.onError(error);
    }

    /**
     * Starts the available-shopping-lists request and routes its single outcome into the emitter
     * through the two helpers above; locationId and listType go to the API unchanged.
     */
    private void requestAvailableShoppingLists(int locationId, int listType, SingleEmitter<AvailableShoppingListResult> singleEmitter) throws Throwable {
        ServiceLocator.get(StockApi.class).getInventoryRequest(locationId, listType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> onAvailableShoppingListsSuccess(singleEmitter, result),
                error -> onAvailableShoppingListsError(singleEmitter, error));
    }

    /**
     * Logs the success and completes the Single from getPendingJobs with the whole job list
     * result.
     */
    private void onPendingJobsSuccess(SingleEmitter<PendingJobsListResult> singleEmitter, PendingJobsListResult pendingJobsListResult) {
        this.logger.log(TAG, 'v', "onSuccess/requestPendingJobsLists");
        singleEmitter.onSuccess(pendingJobsListResult);
    }

    /**
     * Logs the failure message and fails the pending-jobs Single with the original Throwable.
     */
    private void onPendingJobsError(SingleEmitter<PendingJobsListResult> singleEmitter, Throwable error) {
        this.logger.logError(TAG, 'e', error.getMessage(), true);
        singleEmitter.onError(error);
    }

    /**
     * Starts the outstanding-jobs request for locationId and routes its single outcome into the
     * emitter through the helpers above.
     */
    private void requestPendingJobs(int locationId, SingleEmitter<PendingJobsListResult> singleEmitter) throws Throwable {
        ServiceLocator.get(StockApi.class).getOutstandingJobs(locationId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> onPendingJobsSuccess(singleEmitter, result),
                error -> onPendingJobsError(singleEmitter, error));
    }

    /**
     * Subscribes to both stock-list subjects before starting the request, so this request's result
     * or error reaches the emitter. Errors from either subject end the Single. Both subscriptions
     * end once the Single ends or is disposed, so later results never reach a finished emitter.
     */
    private void bindResultStreams(final SingleEmitter<StockListResultData> singleEmitter) throws Throwable {
        // The error callback covers a failure of the subject stream itself, so that failure also
        // ends the Single instead of going unhandled.
        rx.Subscription resultSubscription = this.stockListSubject.subscribe(singleEmitter::onSuccess, error -> singleEmitter.onError(error));
        rx.Subscription errorSubscription = this.stockListErrorSubject.subscribe(error -> singleEmitter.onError(error), error -> singleEmitter.onError(error));
        singleEmitter.setCancellable(() -> {
            resultSubscription.unsubscribe();
            errorSubscription.unsubscribe();
        });
        // Any stock-list result emitted while these subscriptions are open also completes this
        // Single, including one started by a direct requestStockList call.
        requestStockList();
    }

    /**
     * Joins the listId of each selected item with commas, using the first flag so the output never
     * starts with a comma. For listIds 4, 7 and 9 with 7 unselected, the result is "4,9"; with no
     * selected items, or an empty list, the result is an empty string.
     */
    private String joinSelectedItemIds(ArrayList<StockListItem> list) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (StockListItem stockListItem : list) {
            if (stockListItem.selected) {
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }
                sb.append(stockListItem.listId);
            }
        }
        return sb.toString();
    }

    /**
     * Loads the inventory list with refresh set to false; the results and errors reach the same
     * subjects as requestInventoryListItemPage.
     */
    public void requestInventoryListItem(int listId) {
        requestInventoryListItemPage(listId, false);
    }

    /**
     * Fetches the list's items, passing the refresh flag through to the API, and makes them the
     * new scan items for barcode lookup.
     */
    public void requestInventoryListItemPage(int listId, boolean refresh) {
        ServiceLocator.get(StockApi.class).getInventoryListItems(listId, refresh).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<InventoryListItemResult>() {
            @Override
            public void onNext(InventoryListItemResult inventoryListItemResult) {
                // Replaces the scan items with the response's own list; anything matched earlier
                // against the previous list is no longer searched.
                ScanInventoryRepository.this.scanListItems = inventoryListItemResult.data.items;
                // Sorts in place by the natural ordering of ScanListItem, and because the field
                // refers to data.items, the data emitted next is already sorted.
                Collections.sort(ScanInventoryRepository.this.scanListItems);
                ScanInventoryRepository.this.inventoryListSubject.onNext(inventoryListItemResult.data);
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/requestInventoryListItem");
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/requestInventoryListItem");
            }

            @Override
            public void onError(Throwable error) {
                // Unauthorized failures go to a separate subject so screens can treat them apart
                // from other errors; both subjects receive only the message text.
                if (HttpErrorUtils.isUnauthorized(error)) {
                    ScanInventoryRepository.this.inventoryListNetworkErrorSubject.onNext(error.getMessage());
                } else {
                    ScanInventoryRepository.this.inventoryListErrorSubject.onNext(error.getMessage());
                }
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
            }
        });
    }

    /**
     * Requests the stock lists with the parameters from buildStockQueryParams and emits only the
     * data part of the response.
     */
    public void requestStockList() {
        ServiceLocator.get(StockApi.class).getStockLists(buildStockQueryParams()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<StockListResult>() {
            @Override
            public void onNext(StockListResult stockListResult) {
                ScanInventoryRepository.this.stockListSubject.onNext(stockListResult.data);
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/requestStockList");
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/requestStockList");
            }

            @Override
            public void onError(Throwable error) {
                // Emits the whole Throwable so that getStockList can fail its Single with the
                // original error.
                ScanInventoryRepository.this.stockListErrorSubject.onNext(error);
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
            }
        });
    }

    /**
     * Sends the item's current in-stock quantity, because clearPendingValue is false, and sends no
     * branch fields.
     */
    public void submitScanListItem(ScanListItem scanListItem) {
        submitInventoryItem(scanListItem, false);
    }

    /**
     * Takes the branch id and available quantity from the preferred branch of the given inventory;
     * dataInventory and its preferredBranch must both be non-null.
     */
    public void submitBranchInventoryItem(ScanListItem scanListItem, DataInventory dataInventory, boolean clearPendingValue) {
        BranchInventory branchInventory = dataInventory.preferredBranch;
        submitInventoryItemAt(scanListItem, branchInventory.branchId, branchInventory.qtyAvailable, clearPendingValue);
    }

    /**
     * Chooses which branch to report with the update. A null branchId becomes "-1" with quantity
     * 0. A non-empty inventories list overrides both with the preferred branch of its first entry,
     * even when a branchId was passed. For example, a null branchId and an empty list send "-1"
     * and 0.
     */
    public void submitInventoryItemFromResults(ScanListItem scanListItem, SuccessResultsInventory successResultsInventory, boolean clearPendingValue, String branchId) {
        if (branchId == null) {
            branchId = "-1";
        }
        String resolvedBranchId = branchId;
        int branchQuantity = 0;
        if (!successResultsInventory.inventories.isEmpty()) {
            resolvedBranchId = successResultsInventory.inventories.get(0).preferredBranch.branchId;
            branchQuantity = successResultsInventory.inventories.get(0).preferredBranch.qtyAvailable;
        }
        submitInventoryItemAt(scanListItem, resolvedBranchId, branchQuantity, clearPendingValue);
    }

    /**
     * Builds a ListItemStock from the scanned item plus the branch values and sends it to
     * updateListItem, keyed by the item's list and list-item ids.
     */
    public void submitInventoryItemAt(ScanListItem scanListItem, String branchId, int branchQuantity, boolean clearPendingValue) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        ListItemStock update = new ListItemStock();
        update.listId = scanListItem.listId;
        update.listItemId = scanListItem.listItemId;
        // With clearPendingValue set, qtyInStock is sent as null rather than the item's value;
        // qtyOrdered is always sent as it is.
        update.qtyInStock = clearPendingValue ? null : scanListItem.qtyInStock;
        update.qtyOrdered = scanListItem.qtyOrdered;
        update.branchId = branchId;
        update.branchInventoryLevel = branchQuantity;
        // The item's last in-stock quantity goes out as originalQty next to the new value.
        update.originalQty = scanListItem.lastQtyInStock;
        stockApi.updateListItem(update.listId, update.listItemId, update).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ListItemResponse>() {
            @Override
            public void onNext(ListItemResponse updateResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitInventoryListItem");
                // Only the data field of the response reaches subscribers.
                ScanInventoryRepository.this.submitInventoryItemSuccess.onNext(updateResult.data);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitInventoryListItem");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                // Subscribers get only the message text, not the exception.
                ScanInventoryRepository.this.submitInventoryItemError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Same update as submitInventoryItemAt, but without branchId, branchQuantity or referenceCode,
     * so those fields keep whatever defaults ListItemStock gives them.
     */
    public void submitInventoryItem(ScanListItem scanListItem, boolean clearPendingValue) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        ListItemStock update = new ListItemStock();
        update.listId = scanListItem.listId;
        update.listItemId = scanListItem.listItemId;
        update.qtyInStock = clearPendingValue ? null : scanListItem.qtyInStock;
        update.qtyOrdered = scanListItem.qtyOrdered;
        // Uses the same endpoint and the same result subjects as submitInventoryItemAt.
        stockApi.updateListItem(update.listId, update.listItemId, update).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ListItemResponse>() {
            @Override
            public void onNext(ListItemResponse updateResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitInventoryListItem");
                ScanInventoryRepository.this.submitInventoryItemSuccess.onNext(updateResult.data);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitInventoryListItem");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.submitInventoryItemError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Creates an approved or unapproved replenishment order through createRor with an empty
     * replenishmentType. Its StockApi is built per call from the locator's OkHttp builder, with
     * the auth interceptor and 30-second connect and read timeouts. The locationId goes into the
     * request's listId field.
     */
    public void submitReplenishmentOrderRequest(Integer locationId, List<SupplierOrderInfo> lines, boolean complete, List<ScanListItem> items) {
        StockApi stockApi = RetrofitFactory.create(StockApi.class, AppConfig.baseUrl, ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(this.authInterceptor).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build());
        ReplenishmentOrder request = new ReplenishmentOrder();
        // The requestor email comes from preferences and is read with this class's context.
        request.requestorEmail = ServiceLocator.get(AppPreferences.class).getLastEmailUsedToSignIn(this.context);
        request.listId = locationId;
        request.source = "DMI";
        request.replenishmentType = "";
        // The complete flag is sent as the order's approved value.
        request.approved = complete;
        request.suppliers = lines;
        request.orderItems = items;
        stockApi.createRor(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CustomerLocationResponse>() {
            @Override
            public void onNext(CustomerLocationResponse orderResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitReplenishmentOrderRequest");
                // Results of this method go to the Alt subjects, which keeps them apart from those
                // of submitReplenishmentOrderWithType.
                ScanInventoryRepository.this.replenishmentOrderSuccessAlt.onNext(orderResult);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitReplenishmentOrderRequest");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.replenishmentOrderErrorAlt.onNext(error.getMessage());
            }
        });
    }

    /**
     * Same request as submitReplenishmentOrderRequest, except that the caller's orderType becomes
     * the replenishmentType and the outcome goes to the non-Alt subjects.
     */
    public void submitReplenishmentOrderWithType(Integer locationId, List<SupplierOrderInfo> lines, boolean complete, List<ScanListItem> items, String orderType) {
        StockApi stockApi = RetrofitFactory.create(StockApi.class, AppConfig.baseUrl, ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(this.authInterceptor).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build());
        ReplenishmentOrder request = new ReplenishmentOrder();
        request.requestorEmail = ServiceLocator.get(AppPreferences.class).getLastEmailUsedToSignIn(this.context);
        request.listId = locationId;
        request.source = "DMI";
        request.replenishmentType = orderType;
        request.approved = complete;
        request.suppliers = lines;
        request.orderItems = items;
        stockApi.createRor(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CustomerLocationResponse>() {
            @Override
            public void onNext(CustomerLocationResponse orderResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitReplenishmentOrderRequest");
                ScanInventoryRepository.this.replenishmentOrderSuccess.onNext(orderResult);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitReplenishmentOrderRequest");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.replenishmentOrderError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Sends the pick items and status for the ROR to updateRorItems, carrying the complete flag as
     * the completed value; the outcome goes to the rorSubmit subjects.
     */
    public void submitRorInventoryListItems(String rorId, String status, List<PickItem> items, boolean complete) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        PickList request = new PickList();
        request.requestId = rorId;
        request.status = status;
        request.items = items;
        request.completed = complete;
        stockApi.updateRorItems(rorId, request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PickListResponse>() {
            @Override
            public void onNext(PickListResponse itemsResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitRorInventoryListItems");
                ScanInventoryRepository.this.rorSubmitSuccess.onNext(itemsResult);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitRorInventoryListItems");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.rorSubmitError.onNext(error);
            }
        });
    }

    /**
     * Same request as submitRorInventoryListItems; only the destination differs, with the outcome
     * going to the rorComplete subjects so a screen can tell a final submit from an interim one.
     */
    public void submitRorInventoryListItemsComplete(String rorId, String status, List<PickItem> items, boolean complete) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        PickList request = new PickList();
        request.requestId = rorId;
        request.status = status;
        request.items = items;
        request.completed = complete;
        stockApi.updateRorItems(rorId, request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PickListResponse>() {
            @Override
            public void onNext(PickListResponse itemsResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitRorInventoryListItemsComplete");
                ScanInventoryRepository.this.rorCompleteSuccess.onNext(itemsResult);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitRorInventoryListItemsComplete");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.rorCompleteError.onNext(error);
            }
        });
    }

    /**
     * Sends the whole job to updateJob, keyed by its jobId, and emits the data field of the
     * response.
     */
    public void updateInventoryJob(PendingJob pendingJob) {
        ServiceLocator.get(StockApi.class).updateJob(pendingJob.jobId, pendingJob).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PendingJobResult>() {
            @Override
            public void onNext(PendingJobResult pendingJobResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/updateInventoryJob");
                ScanInventoryRepository.this.updateJobSuccess.onNext(pendingJobResult.data);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/updateInventoryJob");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.updateJobError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Sends a status-only update for the ROR; the untyped response is passed on unchanged.
     */
    public void updateInventoryOrderStatus(String rorId, String status) {
        RorStatusUpdate rorStatusUpdate = new RorStatusUpdate();
        rorStatusUpdate.status = status;
        ServiceLocator.get(StockApi.class).updateRorRequestStatus(rorId, rorStatusUpdate).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/updateInventoryOrderWithRequestStatus");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.updateOrderError.onNext(error);
            }

            @Override
            public void onNext(Object response) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/updateInventoryOrderWithRequestStatus");
                ScanInventoryRepository.this.updateOrderSuccess.onNext(response);
            }
        });
    }

    /**
     * Single.create defers the work, so no request is made until the Single is subscribed, and
     * each subscription starts a new request.
     */
    @Override
    public Single<PendingJobsListResult> getPendingJobs(int locationId) {
        return Single.create(singleEmitter -> requestPendingJobs(locationId, singleEmitter));
    }

    /**
     * Like getPendingJobs, each subscription triggers its own request for the given location and
     * list type.
     */
    @Override
    public Single<AvailableShoppingListResult> getAvailableShoppingList(int locationId, int listType) {
        return Single.create(singleEmitter -> requestAvailableShoppingLists(locationId, listType, singleEmitter));
    }

    /**
     * Each subscription opens its own listeners on the shared stock-list subjects and triggers a
     * request. Two overlapping subscribers both complete with whichever result arrives first.
     */
    @Override
    public Single<StockListResultData> getStockList() {
        return Single.create(singleEmitter -> bindResultStreams(singleEmitter));
    }

    /**
     * Asks the service to combine the job's lists into one and emits the whole response;
     * unauthorized failures go to combineNetworkError.
     */
    public void combineInventoryJobs(Integer jobId) {
        ServiceLocator.get(StockApi.class).combineJobsIntoList(jobId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CombineListsFromJobsResults>() {
            @Override
            public void onNext(CombineListsFromJobsResults combineListsFromJobsResults) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/combineInventoryJobs");
                ScanInventoryRepository.this.combineSuccess.onNext(combineListsFromJobsResults);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/combineInventoryJobs");
            }

            @Override
            public void onError(Throwable error) {
                if (HttpErrorUtils.isUnauthorized(error)) {
                    ScanInventoryRepository.this.combineNetworkError.onNext(error.getMessage());
                } else {
                    ScanInventoryRepository.this.combineError.onNext(error.getMessage());
                }
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
            }
        });
    }

    /**
     * Creates the job on the service and emits the data field of the created job.
     */
    public void createInventoryJob(PendingJob pendingJob) {
        ServiceLocator.get(StockApi.class).createJob(pendingJob).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PendingJobResult>() {
            @Override
            public void onNext(PendingJobResult pendingJobResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/createInventoryJob");
                ScanInventoryRepository.this.createJobSuccess.onNext(pendingJobResult.data);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/createInventoryJob");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.createJobError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Adds the submitted stock lines to the job with this jobId; the endpoint's response type is
     * the combine result, and it is emitted as it is.
     */
    public void createInventoryJobItems(int jobId, StockSubmission stockSubmission) {
        ServiceLocator.get(StockApi.class).addJobItems(jobId, stockSubmission).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CombineListsFromJobsResults>() {
            @Override
            public void onNext(CombineListsFromJobsResults combineListsFromJobsResults) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/createInventoryJobItems");
                ScanInventoryRepository.this.createJobItemsSuccess.onNext(combineListsFromJobsResults);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/createInventoryJobItems");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.createJobItemsError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Posts the quantity change as a manual pick and emits the raw response.
     */
    public void createManualPick(QuantityChange quantityChange) {
        ServiceLocator.get(StockApi.class).manualPick(quantityChange).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ManualPickResponse>() {
            @Override
            public void onNext(ManualPickResponse manualPickResponse) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/createManualPick");
                ScanInventoryRepository.this.manualPickSuccess.onNext(manualPickResponse);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/createManualPick");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.manualPickError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Requests an unapproved order with an empty supplier list, the caller's note and
     * replenishmentType "M" through requestRor rather than createRor. Unlike the other order
     * methods it sets no requestor email or order items, and its outcome goes to the manualOrder
     * subjects.
     */
    public void submitEmptyReplenishmentOrder(Integer locationId, String note) {
        ArrayList<SupplierOrderInfo> lines = new ArrayList<>();
        StockApi stockApi = RetrofitFactory.create(StockApi.class, AppConfig.baseUrl, ServiceLocator.get(OkHttpClient.Builder.class).addInterceptor(this.authInterceptor).connectTimeout(30L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build());
        ReplenishmentRequest request = new ReplenishmentRequest();
        request.suppliers = lines;
        request.approved = Boolean.FALSE;
        request.note = note;
        request.listId = locationId;
        request.replenishmentType = "M";
        stockApi.requestRor(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<CustomerLocationResponse>() {
            @Override
            public void onNext(CustomerLocationResponse orderResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/submitReplenishmentOrderRequest");
                ScanInventoryRepository.this.manualOrderSuccess.onNext(orderResult.data);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/submitReplenishmentOrderRequest");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.manualOrderError.onNext(error.getMessage());
            }
        });
    }

    /**
     * Asks the service to export a report for the account and date range, limited to the ids of
     * the selected items; the dates are passed through as strings without parsing.
     */
    public void generateReport(String accountId, String startDate, String endDate, ArrayList<StockListItem> arrayList) {
        StockApi stockApi = ServiceLocator.get(StockApi.class);
        ReportRequest reportRequest = new ReportRequest();
        reportRequest.accountId = accountId;
        reportRequest.startDate = startDate;
        reportRequest.endDate = endDate;
        // An empty string here means that no item in the list was selected.
        reportRequest.itemIds = joinSelectedItemIds(arrayList);
        stockApi.exportRor(reportRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/generateReport");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.reportError.onNext(error);
            }

            @Override
            public void onNext(Object response) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/generateReport");
                ScanInventoryRepository.this.reportSuccess.onNext(response);
            }
        });
    }

    /**
     * Fetches the completed details of one ROR for the account, location and type, and emits the
     * data field of the response.
     */
    public void getOrderFromRor(String rorId, String accountId, Integer locationId, String type) {
        ServiceLocator.get(StockApi.class).getRorDetails(rorId, accountId, locationId, type).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<RorCompletedDataResult>() {
            @Override
            public void onNext(RorCompletedDataResult rorCompletedDataResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/getOrderFromRor");
                ScanInventoryRepository.this.rorOrderSuccess.onNext(rorCompletedDataResult.data);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onCompleted/getOrderFromRor");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.rorOrderError.onNext(error);
            }
        });
    }

    /**
     * Loads the items of a job and makes them the new scan items, then emits the whole result.
     */
    public void requestPendingJobsLists(int jobId) {
        ServiceLocator.get(StockApi.class).getJobListItems(jobId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PendingJobResult>() {
            @Override
            public void onNext(PendingJobResult pendingJobResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/requestPendingJobsLists");
                // Unlike the inventory-list load, these items are not sorted, so findScanItem
                // searches them in the order the server sent them.
                ScanInventoryRepository.this.scanListItems = pendingJobResult.data.items;
                ScanInventoryRepository.this.pendingJobsSuccess.onNext(pendingJobResult);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/requestPendingJobsLists");
            }

            @Override
            public void onError(Throwable error) {
                if (HttpErrorUtils.isUnauthorized(error)) {
                    ScanInventoryRepository.this.pendingJobsNetworkError.onNext(error.getMessage());
                } else {
                    ScanInventoryRepository.this.pendingJobsError.onNext(error.getMessage());
                }
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
            }
        });
    }

    /**
     * Builds a new map on each call with the status label from BaseViewModel under region_code and
     * the Integer 2 under version.
     */
    public HashMap<String, Object> buildStockQueryParams() {
        String statusLabel = ServiceLocator.get(BaseViewModel.class).getStatusLabel(false);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("region_code", statusLabel);
        hashMap.put("version", 2);
        return hashMap;
    }

    /**
     * Finds the first scan item that matches a barcode, returning it with TRUE if the barcode
     * contained a comma and FALSE if it did not, or null when nothing matches. For example,
     * "x,y,123,P-9,0456" yields 123, P-9 and 0456, and it matches an item whose itemId is 123,
     * whose productNum is exactly "P-9", or whose upcCode is "0456".
     */
    @Nullable
    public Pair<ScanListItem, Boolean> findScanItem(String barcode) {
        Boolean isDelimited = Boolean.valueOf(barcode.contains(","));
        boolean delimited = isDelimited.booleanValue();
        String field2 = "";
        String field3;
        String field4 = "";
        // A comma-separated scan is matched by its third, fourth and fifth fields
        if (delimited) {
            // Double quotes are removed before splitting so that quoted fields compare bare.
            // String.split drops trailing empty fields, so "a,b,7,," gives three parts and blank
            // fourth and fifth fields.
            String[] split = barcode.replace("\"", "").split(",");
            field2 = split.length > 2 ? split[2] : "";
            field3 = split.length > 3 ? split[3] : "";
            if (split.length > 4) {
                field4 = split[4];
            }
        } else {
            field3 = "";
        }
        for (int i = 0; i < this.scanListItems.size(); i++) {
            if (this.scanListItems.get(i) != null) {
                if (isDelimited.booleanValue()) {
                    // These comparisons are case-sensitive, unlike the non-delimited path. The UPC
                    // test is skipped when the fifth field is blank, but the product-number test
                    // is not, so an item whose productNum is the empty string matches a scan that
                    // has no fourth field.
                    if (this.scanListItems.get(i).productNum != null && this.scanListItems.get(i).productNum.equals(field3) || (this.scanListItems.get(i).upcCode != null && !field4.trim().isEmpty() && this.scanListItems.get(i).upcCode.equals(field4)) || String.valueOf(this.scanListItems.get(i).itemId).equals(field2)) {
                        return new Pair<>(this.scanListItems.get(i), Boolean.TRUE);
                    }
                } else if (!barcode.isEmpty() && matchesAnyCode(barcode, i)) {
                    return new Pair<>(this.scanListItems.get(i), Boolean.FALSE);
                }
            }
        }
        // Also returned when no list has loaded yet, because scanListItems starts empty.
        return null;
    }

    /**
     * Fetches the shopping-list details for the ROR, location and list type, and emits the whole
     * result.
     */
    public void getRorInventoryShoppingListDetails(String rorId, int locationId, String listType) {
        ServiceLocator.get(StockApi.class).getRorListDetails(rorId, locationId, listType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShoppingListDetailsResult>() {
            @Override
            public void onNext(ShoppingListDetailsResult shoppingListDetailsResult) {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onSuccess/getRORInventoryShoppingListDetails");
                ScanInventoryRepository.this.shoppingDetailsSuccess.onNext(shoppingListDetailsResult);
            }

            @Override
            public void onCompleted() {
                ScanInventoryRepository.this.logger.log(ScanInventoryRepository.TAG, 'v', "onComplete/getRORInventoryShoppingListDetails");
            }

            @Override
            public void onError(Throwable error) {
                ScanInventoryRepository.this.logger.logError(ScanInventoryRepository.TAG, 'e', error.getMessage(), true);
                ScanInventoryRepository.this.shoppingDetailsError.onNext(error);
            }
        });
    }

    /**
     * Returns a new list that holds the current scan items whose qtyOrdered is neither null nor 0,
     * in their existing order; the field itself is left unchanged, and the items are the same
     * objects. For example, quantities of 0, 2, null and 5 leave the items with 2 and 5.
     */
    public List<ScanListItem> getNonZeroItems() {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(this.scanListItems);
        for (int i = 0; i < arrayList.size(); i++) {
            if (((ScanListItem) arrayList.get(i)).qtyOrdered == null || ((ScanListItem) arrayList.get(i)).qtyOrdered.intValue() == 0) {
                arrayList.remove(i);
                // Removing an entry shifts the following ones left, so stepping back one makes the
                // next pass check the item that moved into slot i.
                i--;
            }
        }
        return arrayList;
    }
}
