/*
 * Loads one pending job from the shared ScanInventoryRepository, lists its items, and lets the
 * user edit quantities, scan more items and save them to the job. loadJob subscribes three result
 * callbacks, and each one cancels all three, so one request yields one handled answer. A
 * successful load builds the adapter and wires its subjects back here. An edit submits that single
 * item at once, while the save button submits every item and leaves the screen. The loading and
 * scanPending flags hold a scan request until an edit's answer arrives.
 */
package com.selveno.presentation.coreFragments;

import app.services.ScanInventoryRepository;
import app.services.EntitlementPopUp;

import android.content.Context;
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
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.activity.ScannerActivity;

import app.adapters.PendingJobScanListAdapter;

import callbacks.Callback;

import logging.Logger;

import filters.ItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AuthNavigator;
import app.util.ViewStateHelper;
import app.util.FontLoader;
import app.util.ScanStockMapper;
import app.util.UrlCallback;

import app.domain.ScanMode;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import stock.StockSubmission;

import subjects.BehaviorSubject2;

import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

public class TruckUsageListForPendingJobFragment extends BaseFragment {
    public static final String TAG = TruckUsageListForPendingJobFragment.class.getSimpleName();

    private ScanInventoryRepository jobRepository;
    private View rootView;
    public StringEventListener hostActivity;
    public UrlCallback jobTitleView;
    private Typeface typeface;
    private RecyclerView recyclerView;
    private PendingJobScanListAdapter listAdapter;
    private Button saveButton;
    /**
     * Job to load. It starts from the arguments and is replaced by the job id of each scanned
     * item. Retry, a scanner return and a reload all ask for this value.
     */
    private int jobId;
    private String stockListType;
    public List<ScanListItem> scanItems;
    /**
     * Set from the repository's flagSubject. When it is true, the next onResume loads the job
     * again.
     */
    public boolean needsReload = false;
    /**
     * Mirrors the last value of the adapter's quantityValiditySubject and is cleared when an
     * edit's answer arrives. While it is true, a scan request is held in scanPending.
     */
    public boolean loading = false;
    /**
     * Set when the add button is pressed while loading. The next edit answer then opens the
     * scanner. onResume clears it, so a held request does not outlive leaving the screen.
     */
    private boolean scanPending = false;
    private MenuItem menuItem;
    private ArrayList<SupplierForConduit> suppliers;

    @Override
    protected int getLayoutId() {
        return ViewIds.truckUsageListForPendingJobLayout;
    }

    public static TruckUsageListForPendingJobFragment newInstance(int jobId, String stockListType, ArrayList<SupplierForConduit> suppliers) {
        TruckUsageListForPendingJobFragment fragment = new TruckUsageListForPendingJobFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stockListJobIdKey", jobId);
        bundle.putString("stockListTypeKey", stockListType);
        bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", suppliers);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*Subscribers*/
    private Subscription jobSubscription,
            jobErrorSubscription,
            jobMessageSubscription,
            saveSubscription,
            saveErrorSubscription,
            updatedSubscription,
            scanResultSubscription,
            itemSubscription,
            addItemSubscription,
            addItemErrorSubscription,
            flagSubscription;

    /**
     * Fed by the repository's bindingSubject from onResume, and a null value is ignored. The
     * scanned item's job id becomes jobId, so later loads fetch the job it was added to.
     */
    private Callback<Object> scanItemCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            if(data == null) return;
            ScanListItem scannedItem = (ScanListItem) data;
            jobId = scannedItem.jobId;
            mergeScannedItem(scannedItem);

        }
    };

    /**
     * The error arrives as a String and is only logged. getActivity is checked because a detached
     * fragment has no resources. Action 1 gives the error button the login label and the login
     * action.
     */
    private Callback<Object> networkErrorCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            cancelLoadSubscriptions();
            String errorMessage = (String)data;
            Context ctx = getActivity();
            if (ctx != null){
                ServiceLocator.get(Logger.class).log(TAG, 'd', errorMessage, true);
                showErrorState(ctx.getResources().getString(StringRes.networkErrorMessage), 1);
            }
        }
    };

    /**
     * Needs the views from onCreateView. The loaded job is also pushed into pendingJobSubject, and
     * a null result shows the no-data message instead of the list.
     */
    private Callback<Object> pendingJobSuccessCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            cancelLoadSubscriptions();
            if(data != null) {
                ViewStateHelper.showContent(rootView, recyclerView, IdRes.saveButton);
                PendingJobResult result = (PendingJobResult) data;
                pendingJob = result.data;
                applyJobTitle();
                jobRepository.pendingJobSubject.onNext(pendingJob);
                // Only the filtered items are kept. They are what the adapter shows, what
                // mergeScannedItem searches and what the save button submits.
                scanItems = ItemFilter.filterItems(pendingJob.items);
                listAdapter = new PendingJobScanListAdapter(getActivity(), pendingJob, scanItems, stockListType, suppliers);
                // A fresh adapter is built on each load and its subjects are wired here. The add
                // button leads to the scanner, item edits to single-item submits, and quantity
                // validity to the loading flag.
                listAdapter.addButtonSubject.subscribe(scanReturnCallback);
                recyclerView.setAdapter(listAdapter);
                itemSubscription = listAdapter.itemEditSubject.subscribe(submitItemCallback);
                flagSubscription = listAdapter.quantityValiditySubject.subscribe(loadingCallback);
            } else {
                ViewStateHelper.showError(rootView, recyclerView, typeface, getActivity().getResources().getString(StringRes.noJobDataMessage));

            }
        }
    };

    private Callback<Boolean> loadingCallback = new Callback<Boolean>() {
        @Override
        public void call(Boolean data) {
            loading = data;
        }
    };

    /**
     * Listeners of an earlier edit still in flight are ended first, so only the newest edit is
     * waited on. The edited item alone is mapped into a submission for the current job.
     */
    private Callback<Object> submitItemCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            if(data == null) return;
            if(addItemSubscription != null) cancelAddItemSubscriptions();
            ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
            ScanListItem scanItem = (ScanListItem)data;
            ArrayList<ScanListItem> stockItems = new ArrayList<>(Arrays.asList(scanItem));

            StockSubmission submission = ScanStockMapper.fromPendingJob(pendingJob, stockItems);
            // The error stream ends the wait and re-enables save. The success stream goes to a
            // callback bound to this item, which checks that the answer belongs to it.
            addItemSubscription = jobRepository.createJobItemsError.subscribe(submitItemDoneCallback);
            addItemErrorSubscription = jobRepository.createJobItemsSuccess.subscribe(createAddItemCallback(scanItem));
            jobRepository.createInventoryJobItems(submission.jobId, submission);
            // Save stays disabled until one of those answers arrives, so the whole list is not
            // submitted while a single item is pending.
            saveButton.setEnabled(false);
        }
    };

    private Callback<Object> submitItemDoneCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            cancelAddItemSubscriptions();
            saveButton.setEnabled(true);

        }
    };
    /**
     * Same shape as the network error case, but action 0 gives a retry button that calls loadJob
     * again with the current jobId.
     */
    private Callback<Object> pendingJobErrorCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            cancelLoadSubscriptions();
            String errorMessage = (String)data;
            Context ctx = getActivity();
            if (ctx != null){
                ServiceLocator.get(Logger.class).log(TAG, 'd', errorMessage, true);
                showErrorState(ctx.getResources().getString(StringRes.loadErrorMessage), 0);
            }
        }
    };

    /**
     * Both save subscriptions and the popup end before the back press, so a later createJobItems
     * answer does not call back into this fragment.
     */
    private Callback<Object> saveSuccessCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            cancelSaveSubscriptions();
            getActivity().onBackPressed();
        }
    };

    /**
     * Opens the scanner at once when no edit is pending. Otherwise the request is held, and
     * createAddItemCallback opens the scanner after the edit's answer.
     */
    private Callback<Object> scanReturnCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            rootView.requestFocus();
            if(loading == false) {
                startScanner();
            } else scanPending = true;

        }
    };

    /**
     * A failed save shows a short toast and still leaves the screen.
     */
    private Callback<Object> saveErrorCallback = new Callback<Object>() {
        @Override
        public void call(Object data) {
            cancelSaveSubscriptions();
            Toast.makeText(getActivity(), getString(StringRes.saveErrorMessage), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    };

    /**
     * Also passed to the adapter through itemClicked. This needs a loaded job, because listAdapter
     * is null before the first successful load.
     */
    private Callback<Boolean> reloadCallback = new Callback<Boolean>() {
        @Override
        public void call(Boolean data) {
            needsReload = data;
            listAdapter.itemClicked = data;
        }
    };

    public PendingJob pendingJob;

    /**
     * jobTitleView is set from outside this fragment. A job without a name leaves the title as it
     * is.
     */
    private void applyJobTitle() {
        if(pendingJob.jobName != null) {
            jobTitleView.onUrlSelected(pendingJob.jobName);
        }
    }

    /**
     * Hides the list and the save button and shows the error text with one action button. Action 0
     * means retry; any other value means login.
     */
    private void showErrorState(String errorMessage, int action) {
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(IdRes.saveButton).setVisibility(View.GONE);

        TextView mTextView = (TextView) rootView.findViewById(IdRes.errorText);
        mTextView.setTypeface(typeface);
        mTextView.setText(errorMessage);
        mTextView.setVisibility(View.VISIBLE);

        Button mButton = (Button) rootView.findViewById(IdRes.errorActionButton);
        mButton.setVisibility(View.VISIBLE);
        mButton.setTypeface(typeface);
        mButton.setText(getActivity().getResources().getString(action == 0?StringRes.retryLabel:StringRes.loginLabel));
        setupButtonAction(action, mButton);
    }

    public void setupButtonAction(int action, Button mButton) {
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == 0) {
                    loadJob(jobId);
                } else {
                    if(getActivity() != null) {
                        AuthNavigator.startLogin(getActivity());
                    }
                }
            }
        });
    }

    /**
     * Called with the host's menu item, which starts hidden. A click scrolls the list to position
     * 1 and focuses the adapter's filter field, so a job must already be loaded.
     */
    public void setupMenuItem(MenuItem mItem) {
        menuItem = mItem;
        menuItem.setVisible(false);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                recyclerView.getLayoutManager().scrollToPosition(1);
                listAdapter.focusFilterField(true);
                return true;
            }
        });
    }


    /**
     * Called by every load result callback. It needs all three load subscriptions set, which
     * loadJob does before it sends the request.
     */
    private void cancelLoadSubscriptions() {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        jobMessageSubscription.unsubscribe();
        jobSubscription.unsubscribe();
        jobErrorSubscription.unsubscribe();
    }

    private void cancelSaveSubscriptions() {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        saveSubscription.unsubscribe();
        saveErrorSubscription.unsubscribe();
    }

    private void cancelAddItemSubscriptions() {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        addItemErrorSubscription.unsubscribe();
        addItemSubscription.unsubscribe();
    }

    /**
     * The null checks cover a fragment destroyed before a job loaded or before its first resume.
     */
    private void unsubscribeAll() {
        if(itemSubscription != null) {
            itemSubscription.unsubscribe();
        }
        if(updatedSubscription != null) {
            updatedSubscription.unsubscribe();
        }
        if(scanResultSubscription != null) {
            scanResultSubscription.unsubscribe();
        }
        if(flagSubscription != null) {
            flagSubscription.unsubscribe();
        }
    }

    /**
     * The search starts at index 2, so the first two entries are never matched. The first item
     * whose listItemId equals the scan's parentListItemId takes the scan's job and job item ids.
     * Its order quantity becomes the scanned qty, or the scan's jobOrderQty when qty is null. With
     * no match, nothing changes.
     */
    private void mergeScannedItem(ScanListItem fromScan) {

        for(int i = 2; i < scanItems.size(); i ++) {
            ScanListItem item = scanItems.get(i);
            if(item.listItemId == fromScan.parentListItemId) {
                // A job still without an id (0) adopts the id carried by the scan.
                if(pendingJob.jobId == 0) {
                    pendingJob.jobId = fromScan.jobId;
                }
                item.jobId = fromScan.jobId;
                item.jobItemId = fromScan.jobItemId;
                item.jobOrderQty = fromScan.qty == null?fromScan.jobOrderQty:fromScan.qty;
                break;
            }
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.usageListRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        saveButton = (Button)rootView.findViewById(IdRes.saveButton);
        saveButton.setTypeface(typeface);
        initSaveButton();
    }

    /**
     * Disabled at once so a second tap cannot submit twice. It listens on the same createJobItems
     * streams as single-item edits and submits every item in scanItems. Either answer leaves the
     * screen, so the button is not re-enabled here.
     */
    private void initSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton.setEnabled(false);
                saveSubscription = jobRepository.createJobItemsError.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(saveErrorCallback);
                saveErrorSubscription = jobRepository.createJobItemsSuccess.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(saveSuccessCallback);
                ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                StockSubmission submission = ScanStockMapper.fromPendingJob(pendingJob, scanItems);
                jobRepository.createInventoryJobItems(submission.jobId, submission);
            }
        });
    }

    /**
     * Binds the answer handler to one edited item. The answer's first item supplies the job id,
     * job item id and parent list item id copied onto that row. A null answer still ends the wait
     * and re-enables save.
     */
    private Callback<Object> createAddItemCallback(final ScanListItem filledScanItem) {
        return new Callback<Object>() {
            @Override
            public void call(Object data) {
            // An answer for another item (an earlier edit, whose listeners this edit ended) is not
            // written into this one; this item's own answer is still awaited.
            Integer answeredItemId = data == null ? null : ((CombineListsFromJobsResults) data).data.items.get(0).parentListItemId;
            if(answeredItemId != null && answeredItemId != filledScanItem.listItemId) return;
            cancelAddItemSubscriptions();
            if(data != null) {
                CombineListsFromJobsResults r = (CombineListsFromJobsResults) data;
                ScanListItem newScanItem = r.data.items.get(0);
                if(pendingJob.jobId == 0) {
                    pendingJob.jobId = newScanItem.jobId;
                }
                filledScanItem.jobId = newScanItem.jobId;
                filledScanItem.jobItemId = newScanItem.jobItemId;
                filledScanItem.parentListItemId =  newScanItem.parentListItemId;
            }
            saveButton.setEnabled(true);
            // The edit is saved: a scan asked for now starts at once.
            loading = false;

            if(scanPending) {
                startScanner();
            }
        }
        };
    }

    /**
     * The pending job travels inside a nested bundle along with the list type and suppliers.
     * Request code 2 is what onActivityResult matches.
     */
    private void startScanner() {
        Intent goToScanner = new Intent(getActivity(), ScannerActivity.class);
        goToScanner.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
        goToScanner.putExtra("stockListTypeKey", stockListType);
        goToScanner.putExtra("stockConduitSupplierBranchInfo", suppliers);
        Bundle bundle = new Bundle();
        bundle.putParcelable("stockListPendingJobKey", pendingJob);
        goToScanner.putExtra("commonBundleForAllScanAndStockItems", bundle);
        startActivityForResult(goToScanner, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The job is reloaded after any return from the scanner, whatever the result code, so
        // items added there appear in the list.
        if(requestCode == 2) {
            loadJob(jobId);
        }
    }

    /**
     * With no job id in the arguments, jobId stays 0 and that id is requested anyway. The load
     * starts before the view exists, and its answer is handled on the main thread.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jobRepository = ServiceLocator.get(ScanInventoryRepository.class);
        hostActivity = (StringEventListener) getActivity();
        typeface = FontLoader.getTypeface(getActivity());
        BehaviorSubject2.create();

        if (getArguments().get("stockListJobIdKey") != null){
            jobId = getArguments().getInt("stockListJobIdKey");
            stockListType = getArguments().getString("stockListTypeKey");
            suppliers = getArguments().getParcelableArrayList("stockConduitSupplierBranchInfo");
        }
        loadJob(jobId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        hostActivity.onFirst(TAG);
    }

    /**
     * A held scan request is dropped on return, and a needsReload set earlier through flagSubject
     * reloads the job here. The two repository subscriptions are made again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        hostActivity.onSecond(TAG);
        scanPending = false;
        if(needsReload) {
            loadJob(jobId);
        }
        updatedSubscription = jobRepository.flagSubject.subscribe(reloadCallback);
        scanResultSubscription = jobRepository.bindingSubject.subscribe(scanItemCallback);
    }

    /**
     * All three result streams are subscribed and the popup is shown before the request, so the
     * answer is not missed. The first result to arrive cancels all three.
     */
    private void loadJob(int job_id) {
        jobErrorSubscription = jobRepository.pendingJobsError.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(pendingJobErrorCallback);
        jobSubscription = jobRepository.pendingJobsSuccess.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(pendingJobSuccessCallback);
        jobMessageSubscription = jobRepository.pendingJobsNetworkError.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(networkErrorCallback);
        ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
        jobRepository.requestPendingJobsLists(job_id);
    }
}
