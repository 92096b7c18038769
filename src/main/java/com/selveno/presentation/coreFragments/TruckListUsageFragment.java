/*
 * Shows the pending jobs of one stock list and three buttons that open the scan-and-stock flow,
 * the truck job scan or the request screen, each passing details of the list and its approval
 * flags. onCreate reads the arguments, and onCreateView builds the list and the buttons and wires
 * them. Every onResume loads pending jobs when the network is connected, and onPause clears that
 * subscription. A result fills the RecyclerView or shows an empty state, while a failure or no
 * connection hides the list and shows an error text with a retry button that loads again.
 */
package com.selveno.presentation.coreFragments;

import app.adapters.PendingJobAdapter;
import app.config.AppConfig;
import app.data.StockRepository;
import com.selveno.presentation.R;
import app.services.EntitlementPopUp;
import app.util.FontLoader;
import app.util.ViewStateHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScanAndStockFragmentActivity;
import com.selveno.presentation.activity.TruckListRequestActivity;

import logging.Logger;

import java.util.List;

import schedulers.SchedulerProvider;
import mainthread.MainThreadScheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import network.NetworkChecker;
import io.reactivex.rxjava3.functions.Consumer;
import analytics.Analytics;
import koin.locator.ServiceLocator;

public class TruckListUsageFragment extends BaseFragment {
    /**
     * Uses Class.toString(), so the tag reads "class " followed by the full class name;
     * errorConsumer logs under it.
     */
    public static final String TAG = TruckListUsageFragment.class.toString();

    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Must be non-null from onResume on: loadPendingJobs, the click handlers and the result
     * consumer all read its fields.
     */
    private StockListItem stockListItem;
    private Button scanButton;
    private Button scanTruckJobButton;
    private Button requestButton;
    private List<PendingJobItem> pendingJobItems;
    private PendingJobAdapter jobsAdapter;
    private Typeface typeface;
    private StockRepository pendingJobsRepository;
    private CompositeDisposable disposables;
    private boolean autoApprove;
    private boolean enterPoNumber;
    private Context context;

    /**
     * Uses the same argument keys as TruckListFragment, so the item and flags handed down by the
     * parent keep their names.
     */
    public static TruckListUsageFragment newInstance(StockListItem stockListItem, boolean autoApprove, boolean enterPoNumber) {
        TruckListUsageFragment fragment = new TruckListUsageFragment();
        Bundle args = new Bundle();
        args.putParcelable("StockListItemKey", stockListItem);
        args.putBoolean("stockListAutoApprove", autoApprove);
        args.putBoolean("stockListEnterPoNumber", enterPoNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getFragmentContext();

        typeface = FontLoader.getTypeface(context);
        pendingJobsRepository = ServiceLocator.get(StockRepository.class);

        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            autoApprove = getArguments().getBoolean("stockListAutoApprove");
            enterPoNumber = getArguments().getBoolean("stockListEnterPoNumber");
        }

        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the parent fragment, the view is inflated again on each call, so every setup step
        // below runs on the new views.
        rootView = inflater.inflate(getLayoutId(),container,false);

        setupRecyclerView();
        // setupButtons must run before setupClickListeners, which sets listeners on the buttons it
        // assigns.
        setupButtons();
        setupClickListeners();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_truck_list_usage;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, such as after returning from an activity started by one of the
        // buttons.
        loadPendingJobs(stockListItem.listId);
        Analytics.trackScreen("Stock Truck Usage");
    }

    private void loadPendingJobs(Integer stockListId) {
        // Offline, no request is made and the error view is shown at once; the consumers only run
        // for a started request.
        if (new NetworkChecker().isConnected(getFragmentContext())) {
            disposables.add(pendingJobsRepository.getPendingJobs(stockListId)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(pendingJobsSuccessConsumer, errorConsumer));
        } else {
            showError(getFragmentContext().getResources().getString(R.string.networkConnectionErrorTechnicalIssuesMessage));
        }
    }

    private void setupButtons() {
        scanButton = rootView.findViewById(R.id.truck_list_scan_button);
        scanButton.setTypeface(typeface);

        scanTruckJobButton = rootView.findViewById(R.id.truck_list_scan_truck_job_button);
        scanTruckJobButton.setTypeface(typeface);

        requestButton = rootView.findViewById(R.id.truck_list_request_button);
        requestButton.setTypeface(typeface);

        if(stockListItem != null) {
            // A warehouse source gets the Dc title and any other source the default one; with a
            // null item the layout's own text stays.
            String buttonTitle = stockListItem.isWarehouseSource() ? context.getResources().getString(R.string.truckListRequestButtonTitleDc) : context.getResources().getString(R.string.truckListRequestButtonTitle);
            requestButton.setText(buttonTitle);
        }
    }

    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.pending_job_items);
        // The layout manager is built on the application context from UAirship, while the divider
        // uses the RecyclerView's own context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void setupClickListeners() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both scan buttons send the same extras to ScanAndStockFragmentActivity and
                // differ only in the currentFragment value and the no-history flag; enterPoNumber
                // is not passed on either path.
                Intent intent = new Intent(context, ScanAndStockFragmentActivity.class);
                intent.putExtra("currentFragment", "scanAndStock");
                intent.putExtra("stockListIdKey", stockListItem.listId);
                intent.putExtra("stockListNameKey", stockListItem.listName);
                intent.putExtra("stockListTypeKey", stockListItem.listType);
                intent.putExtra("stockListAutoApprove", autoApprove);

                Bundle commonBundleForAllScanAndStockItems = new Bundle();
                // Supplier collections travel in a nested bundle under
                // commonBundleForAllScanAndStockItems rather than as a top-level extra.
                commonBundleForAllScanAndStockItems.putParcelableArrayList("stockConduitSupplierBranchInfo", stockListItem.supplierCollections);
                intent.putExtra("commonBundleForAllScanAndStockItems", commonBundleForAllScanAndStockItems);

                context.startActivity(intent);
            }
        });

        scanTruckJobButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ScanAndStockFragmentActivity.class);
                // FLAG_ACTIVITY_NO_HISTORY keeps the started activity off the back stack once the
                // user leaves it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("currentFragment", "scanTruckJobInformation");
                intent.putExtra("stockListIdKey", stockListItem.listId);
                intent.putExtra("stockListNameKey", stockListItem.listName);
                intent.putExtra("stockListTypeKey", stockListItem.listType);
                intent.putExtra("stockListAutoApprove", autoApprove);

                Bundle commonBundleForAllScanAndStockItems = new Bundle();
                commonBundleForAllScanAndStockItems.putParcelableArrayList("stockConduitSupplierBranchInfo", stockListItem.supplierCollections);
                intent.putExtra("commonBundleForAllScanAndStockItems", commonBundleForAllScanAndStockItems);

                context.startActivity(intent);
            }
        });

        requestButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, TruckListRequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle commonBundleForAllScanAndStockItems = new Bundle();
                // The request screen receives the whole StockListItem inside the nested bundle,
                // while both flags go as top-level extras.
                commonBundleForAllScanAndStockItems.putParcelable("StockListItemKey", stockListItem);
                intent.putExtra("commonBundleForAllScanAndStockItems", commonBundleForAllScanAndStockItems);
                intent.putExtra("stockListEnterPoNumber", enterPoNumber);
                intent.putExtra("stockListAutoApprove", autoApprove);
                context.startActivity(intent);
            }
        });
    }

    private Consumer<PendingJobsListResult> pendingJobsSuccessConsumer = new Consumer<PendingJobsListResult>() {
        @Override
        public void accept(PendingJobsListResult stockListResult) {
            // Dismissal comes first, so the popup opened by retry closes whichever branch follows.
            hideLoading();
            pendingJobItems = stockListResult.data.pendingJobs;
            // Called before either branch, so the list and the empty state both start from the
            // same view state.
            ViewStateHelper.resetEmptyState(rootView, recyclerView, R.id.noDataTextView);

            // A non-empty result gets a fresh adapter each time; an empty one shows the empty
            // state with the configured image and leaves any earlier adapter on the RecyclerView.
            if(pendingJobItems.size() > 0) {
                jobsAdapter = new PendingJobAdapter(getFragmentContext(), pendingJobItems,
                        stockListItem.listType, stockListItem.listName, stockListItem.supplierCollections);

                recyclerView.setAdapter(jobsAdapter);
            } else {
                ViewStateHelper.showEmptyState(context, rootView, recyclerView,
                        AppConfig.emptyJobHelperImageUrl);
            }
        }
    };

    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            hideLoading();
            // Logs the message at level 'd' under TAG, then shows the same error text used when
            // offline.
            ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
            showError(getFragmentContext().getResources().getString(R.string.networkConnectionErrorTechnicalIssuesMessage));
        }
    };

    /**
     * Hides the list and the no-data text, then shows the error text and the retry button; each
     * call sets a new click listener on the button, replacing the previous one.
     */
    private void showError(String message) {
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(R.id.noDataTextView).setVisibility(View.GONE);

        TextView errorTextView = rootView.findViewById(R.id.errorMessageTextView);
        errorTextView.setTypeface(typeface);
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);

        Button retryButton = rootView.findViewById(R.id.retryButton);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setTypeface(typeface);
        retryButton.setText(getFragmentContext().getResources().getString(R.string.retry));
        setRetryListener(retryButton);
    }

    private void hideLoading() {
        // Closes the popup that the retry listener shows before a request.
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    public void setRetryListener(Button retryButton) {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If retry is pressed while offline, loadPendingJobs makes no request, so the popup
                // is only shown when a request will run and a consumer will close it.
                if (new NetworkChecker().isConnected(getFragmentContext())) {
                    ServiceLocator.get(EntitlementPopUp.class).show(getFragmentContext());
                }
                // Uses the current item's listId, the same id onResume loads, so a retry repeats
                // the last request.
                loadPendingJobs(stockListItem.listId);
            }
        });

    }

}
