/*
 * Shows a stock list's items in a RecyclerView, loaded either from a pending job when the intent
 * carries a positive job id or from the inventory list request, and filtered by list type. One
 * action button either submits every scanned line item as a job (replenishment lists) or requests
 * the inventory list to place an order (other lists). Data comes from the shared
 * ScanInventoryRepository through Rx subjects: the fragment subscribes before each request, and
 * the result or error callbacks release those subscriptions. Adapter subjects set the canSubmit,
 * itemsEditing and scanning flags that gate submits and scans; a blocked action is recorded as a
 * pending flag and replayed when the adapter or doneSubject reports completion. Results reach the
 * host through the public subjects.
 */
package com.selveno.presentation.coreFragments.scanAndStock;

import app.adapters.ScanListAdapter;
import app.api.StringEventListener;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.services.EntitlementPopUp;
import app.services.ScanInventoryRepository;
import app.util.AppUtils;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.ScanStockMapper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResultData;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.activity.ScannerActivity;

import analytics.Analytics;

import filters.ItemFilter;

import rx.functions.Action1;

import koin.locator.ServiceLocator;

import logging.Logger;

import java.util.Calendar;
import java.util.List;

import network.NetworkChecker;

import app.domain.ScanMode;

import rx.Subscription;

import rx.subjects.BehaviorSubject;
import subjects.BehaviorSubject2;

import stock.StockSubmission;

import rx.android.schedulers.AndroidSchedulers;

public class ScanListFragment extends BaseFragment
{

    /**
     * stockListName, stockListType, stockListId and jobId are read from the host activity's intent
     * extras in onCreate; stockListType picks the button mode, the item filter and whether
     * onCreateView reuses the existing view.
     */
    private String stockListName;
    private String stockListType;
    /**
     * Set by scanItemCallback to the index emitted by the adapter's advanceSubject; no other
     * method here reads it.
     */
    private Integer selectedPosition;
    /**
     * Used as the log tag and as the argument of the host's onFirst/onSecond calls in
     * onPause/onResume.
     */
    private static final String TAGLISTFRAGMENT = "ScanListFragment";
    /**
     * The host activity cast in onCreate; a host that does not implement StringEventListener fails
     * there with a ClassCastException.
     */
    public StringEventListener activity;
    private Typeface typeface;
    private View rootView;
    private RecyclerView recyclerView;
    private ScanListAdapter adapter;
    /**
     * Starts as the parcelable from the intent extras, is replaced by the loaded job in
     * pendingJobCallback, and is handed to every new adapter.
     */
    private PendingJob pendingJob;
    private Button submitButton;
    /**
     * Cleared by submitEnabledCallback when the adapter reports an empty entry and set back to
     * true by scanEnabledCallback, readyCallback and onResume; false makes a button press become a
     * pending submit.
     */
    private boolean canSubmit = true;
    /**
     * itemsEditing and scanning block a submit only when both are true; pendingSubmit records the
     * blocked press so that scanEnabledCallback or readyCallback can replay it.
     */
    private boolean itemsEditing = false;
    private boolean pendingSubmit = false;
    private Integer stockListId;
    /**
     * Null or 0 means no job yet; it is updated from per-item submit results, scanned items and
     * the repository's countSubject, and each update also goes to adapter.stockListJobId.
     */
    public Integer jobId;
    /**
     * Public subjects read by the host: jobIdSubject gets each new job id, stockListIdSubject gets
     * the list id when an order has items, itemSelectedSubject gets tapped items and
     * listVisibleSubject reports whether the list panel is shown.
     */
    public BehaviorSubject<Integer> jobIdSubject;
    public BehaviorSubject2<Integer> stockListIdSubject;
    private List<ScanListItem> scanItems;
    public BehaviorSubject2<Object> itemSelectedSubject;
    /**
     * Emits true each time a per-item job request finishes, whether it succeeds or fails; onResume
     * attaches readyCallback only while it has emitted nothing yet.
     */
    private BehaviorSubject<Boolean> doneSubject;
    public BehaviorSubject2<Boolean> listVisibleSubject;
    /**
     * needsInventoryReload triggers loadInventoryItems on resume and is cleared in onPause and
     * unsubscribeAll. needsRefresh starts true, makes onCreateView rebuild views for replenishment
     * lists, and is cleared by readyCallback and itemSelectCallback.
     */
    public boolean needsInventoryReload = false;
    public boolean needsRefresh = true;
    public boolean scanning = false;
    /**
     * Set when an item tap or a scan-button press arrives while a replenishment list is scanning;
     * createItemAddCallback replays them and onResume clears them.
     */
    private boolean pendingScanItem = false;
    private boolean pendingScanRequest = false;
    /**
     * Subscription handles kept so that callbacks and unsubscribeAll can release them; the adapter
     * subscriptions made with no handle are not in this set.
     */
    private Subscription editingSub, focusSub, buttonStateSub, readySub, scanSub, jobSub, jobDoneSub, submitDoneSub, submitErrorSub, inventoryItemsSub;
    Subscription orderSub, orderDoneSub;
    private Subscription inventoryCountSub, inventoryErrorSub, inventoryLoadSub, jobLoadSub, loadErrorSub, refreshSub, scrollSub, stockSub, autoScanSub;
    private ScanInventoryRepository repository;
    /**
     * Mirrors the repository's flagSubject through pendingFlagCallback; when it is true at resume,
     * the job items are reloaded.
     */
    private boolean needsJobReload = false;
    /**
     * Stays null until the host calls setupScrollToTopMenuItem, which is why
     * updateScrollToTopVisibility checks it.
     */
    private MenuItem scrollToTopItem;



    /**
     * Sets the action button for replenishment lists: a press either submits all scanned items at
     * once as one job or, when blocked, leaves a pending submit.
     */
    private void setupSubmitButton()
    {
        submitButton.setText(getActivity().getResources().getString(StringRes.submitButtonText));
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Subscribed on each press and before the request goes out, so the success or
                // error for this request reaches submitDoneCallback or submitErrorCallback, which
                // release both handles.
                submitErrorSub = repository.createJobItemsError.observeOn(AndroidSchedulers.mainThread()).subscribe(submitErrorCallback);
                submitDoneSub = repository.createJobItemsSuccess.observeOn(AndroidSchedulers.mainThread()).subscribe(submitDoneCallback);

                // Taking focus on the button moves it away from any entry field in a row; the
                // button then stays disabled until the adapter or a completion callback enables it
                // again.
                submitButton.setFocusable(true);
                submitButton.setFocusableInTouchMode(true);
                submitButton.requestFocus();
                submitButton.setEnabled(false);

                // Submits now unless canSubmit is false or an item is being edited and scanned at
                // the same time; for example, itemsEditing true with scanning false still submits.
                // A blocked press is replayed later by scanEnabledCallback or readyCallback.
                if(canSubmit && !(itemsEditing && scanning))
                {
                    ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                    StockSubmission stockSubmission = buildStockSubmission();
                    repository.createInventoryJobItems(stockSubmission.jobId, stockSubmission);
                }
                else
                {
                    pendingSubmit = true;
                }
            }
        });
    }



    /**
     * Builds a full-list submission: a null jobId becomes 0, both timestamps are taken now, and
     * the line items are mapped from scanItems, which must already be loaded.
     */
    @NonNull
    private StockSubmission buildStockSubmission()
    {
        StockSubmission stockSubmission = new StockSubmission();
        if(jobId != null)
        {
            stockSubmission.jobId = jobId;
        }
        else
        {
            stockSubmission.jobId = 0;
        }
        stockSubmission.listId = stockListId;
        stockSubmission.dateTime = ScanStockMapper.currentTimestamp(getActivity());
        stockSubmission.isoDate = AppUtils.formatIsoDate(getActivity(), Calendar.getInstance());
        stockSubmission.lineItems = ScanStockMapper.toLineItems(scanItems);
        return stockSubmission;
    }



    /**
     * Starts the scanner for a result with request code 2, in scan-and-stock mode, passing the
     * list type, list id and current job id under the same extra keys that onCreate reads.
     */
    private void openScanner()
    {
        Intent intentScanner = new Intent(getActivity(), ScannerActivity.class);
        intentScanner.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
        intentScanner.putExtra("stockListTypeKey", stockListType);
        intentScanner.putExtra("stockListIdKey", stockListId);
        intentScanner.putExtra("stockListJobIdKey", jobId);
        startActivityForResult(intentScanner, 2);
    }


    /**
     * Sets the action button for non-replenishment lists: a press requests the inventory list, and
     * createOrderSuccessCallback decides from the repository's non-zero items whether the order
     * can go on.
     */
    private void setupOrderButton()
    {
        submitButton.setText(getActivity().getResources().getString(StringRes.orderButtonText));
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // These two subscriptions have no observeOn, so the callbacks run on whichever
                // thread the repository emits from.
                orderSub = repository.inventoryListErrorSubject.subscribe(createOrderErrorCallback());
                orderDoneSub = repository.inventoryListSubject.subscribe(createOrderSuccessCallback());

                submitButton.setFocusable(true);
                submitButton.setFocusableInTouchMode(true);
                submitButton.requestFocus();
                submitButton.setEnabled(false);

                // Same gate as the submit button: canSubmit must be true and items must not be
                // both edited and scanned; otherwise the press only sets pendingSubmit.
                if(canSubmit && !(itemsEditing && scanning))
                {
                    ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                    repository.requestInventoryListItem(stockListId);
                }
                else
                {
                    pendingSubmit = true;
                }
            }
        });
    }



    /**
     * Without a connection, shows the load-error state whose button retries this method. With one,
     * it subscribes to the list result and its two error subjects, shows the popup and requests
     * the list for stockListId.
     */
    private void loadInventoryItems()
    {
        if (new NetworkChecker().isConnected(getActivity()))
        {
            inventoryItemsSub = repository.inventoryListSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object data)
                {
                    // The result is handled once: all three inventory subscriptions are released
                    // and the popup dismissed before the data is used.
                    unsubscribeInventoryRequests();
                    InventoryListItemResultData listResult = ((InventoryListItemResultData) data);

                    // The emptiness check is made on the items as received, before buildItemList
                    // filters them by list type.
                    if(listResult.items.size() > 0)
                    {
                        scanItems = buildItemList(listResult.items);
                        adapter = new ScanListAdapter(getActivity(), scanItems, pendingJob, stockListName, stockListType, stockListId, jobId);

                        // The first four adapter subscriptions keep no handle; the last five are
                        // stored and released by unsubscribeAll.
                        adapter.itemClickSubject.subscribe(itemTapCallback);
                        adapter.resetSubject.subscribe(bannerCallback);
                        adapter.buttonClickSubject.subscribe(scanCallback);
                        adapter.searchActiveSubject.subscribe(submitVisibilityCallback);
                        recyclerView.setAdapter(adapter);
                        buttonStateSub = adapter.entryAcceptedSubject.subscribe(submitEnabledCallback);
                        stockSub = adapter.reloadSubject.subscribe(scanEnabledCallback);
                        editingSub = adapter.focusSubject.subscribe(editingCallback);
                        focusSub = adapter.validationSubject.subscribe(itemsEditingCallback);
                        scanSub = adapter.advanceSubject.subscribe(scanItemCallback);

                        rootView.findViewById(IdRes.listPanel).setVisibility(View.VISIBLE);
                        listVisibleSubject.onNext(true);
                    }
                    else
                    {
                        showEmptyState(getActivity().getResources().getString(StringRes.emptyListMessage));
                    }
                }
            });
            // A plain error leads to the load-error state with a retry button; a network error
            // leads to the session message with a login button.
            inventoryCountSub = repository.inventoryListErrorSubject.subscribe(inventoryFailCallback);
            inventoryErrorSub = repository.inventoryListNetworkErrorSubject.subscribe(inventoryRetryCallback);

            // display progress and request list
            ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
            repository.requestInventoryListItem(stockListId);
        }
        else
        {
            showErrorState(getActivity().getResources().getString(StringRes.loadErrorMessage), 0);
        }
    }



    /**
     * Subscribes to the pending-job result and both error subjects on the main thread before the
     * request, so the callbacks can update views; each callback releases all three through
     * unsubscribeJobRequests.
     */
    private void loadJobItems(int jobid)
    {
        inventoryLoadSub = repository.pendingJobsError.observeOn(AndroidSchedulers.mainThread()).subscribe(inventoryErrorCallback);
        jobLoadSub = repository.pendingJobsSuccess.observeOn(AndroidSchedulers.mainThread()).subscribe(pendingJobCallback);
        loadErrorSub = repository.pendingJobsNetworkError.observeOn(AndroidSchedulers.mainThread()).subscribe(jobErrorCallback);

        // display progress and request list
        ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
        repository.requestPendingJobsLists(jobid);
    }



    /**
     * Configures the list and the action button, then loads the data: the job path when jobId is
     * positive, and the inventory path otherwise.
     */
    private void setupViews()
    {
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.scanList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        // On API 23 and newer the view-level scroll listener runs on every scroll change; older
        // versions use the RecyclerView listener, which runs only when the scroll state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    updateScrollToTopVisibility();
                }
            });
        } else
        {
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    updateScrollToTopVisibility();
                }
            });
        }

        submitButton = ((Button) rootView.findViewById(IdRes.actionButton));
        submitButton.setTypeface(typeface);
        submitButton.setEnabled(true);

        // Replenishment lists get the submit behaviour and all other types the order behaviour;
        // both reuse the same button.
        if(StockListItem.isReplenishmentType(stockListType))
        {
        	setupSubmitButton();
        }
        else
        {
        	setupOrderButton();
        }

        rootView.findViewById(IdRes.headerPanel).setVisibility(View.GONE);

        // A null or zero jobId goes to the inventory path; for example, jobId 0 loads the
        // inventory list, while 15 loads pending job 15.
        if (jobId != null && jobId > 0)
        {
            loadJobItems(jobId);
        } else
        {
            loadInventoryItems();
        }
    }



    /**
     * Replaces the list with a message and no button, and tells the host through
     * listVisibleSubject that no list is visible.
     */
    private void showEmptyState(String text)
    {
        listVisibleSubject.onNext(false);
        recyclerView.setVisibility(View.GONE);

        rootView.findViewById(IdRes.listPanel).setVisibility(View.GONE);
        RelativeLayout emptyLayout = (RelativeLayout) rootView.findViewById(IdRes.emptyStateLayout);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView message = (TextView) emptyLayout.findViewById(IdRes.emptyStateMessage);
        message.setTypeface(typeface);
        message.setText(text);

        Button loginButton = (Button) emptyLayout.findViewById(IdRes.emptyStateButton);
        loginButton.setVisibility(View.GONE);
    }



    /**
     * Replaces the list with a message and one button: buttonText 0 gives a retry button that
     * calls loadInventoryItems, and any other value gives a login button.
     */
    private void showErrorState(String message, int buttonText)
    {
        listVisibleSubject.onNext(false);
        recyclerView.setVisibility(View.GONE);

        rootView.findViewById(IdRes.listPanel).setVisibility(View.GONE);
        RelativeLayout emptyLayout = (RelativeLayout) rootView.findViewById(IdRes.emptyStateLayout);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView messageView = (TextView) emptyLayout.findViewById(IdRes.emptyStateMessage);
        messageView.setTypeface(typeface);
        messageView.setText(message);

        Button loginButton = (Button) emptyLayout.findViewById(IdRes.emptyStateButton);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setTypeface(typeface);
        // For example, inventoryRetryCallback passes 1 and gets the login text, while
        // inventoryFailCallback passes 0 and gets the retry text.
        loginButton.setText(getActivity().getResources().getString(buttonText == 0 ? StringRes.retryButtonText : StringRes.loginButtonText));
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (buttonText == 0)
                {
                    //reload list
                    loadInventoryItems();
                } else
                {
                    // The activity can be detached by the time the button is pressed, so the login
                    // screen is opened only while getActivity() is non-null.
                    if (getActivity() != null)
                        AuthNavigator.startLogin(getActivity());
                }
            }
        });
    }



    /**
     * Shows the info banner with its icon and close button in the banner colours; closing only
     * hides the layout, so a later call shows it again.
     */
    private void showInfoBanner(String message)
    {
        TextView bannerMessage = (TextView) rootView.findViewById(IdRes.bannerMessage);
        final LinearLayout bannerLayout = (LinearLayout) rootView.findViewById(IdRes.bannerLayout);
        bannerMessage.setText(message);
        bannerMessage.setTypeface(typeface);
        bannerLayout.setVisibility(View.VISIBLE);
        ImageView statusIcon = (ImageView) bannerLayout.findViewById(IdRes.bannerIcon);

        statusIcon.setImageResource(DrawableRes.infoIcon);
        statusIcon.setVisibility(View.VISIBLE);

        ImageButton buttonIcon = (ImageButton) bannerLayout.findViewById(IdRes.bannerCloseButton);
        buttonIcon.setImageResource(DrawableRes.closeIcon);
        buttonIcon.setVisibility(View.VISIBLE);

        bannerLayout.setBackgroundColor(AppUtils.getColorCompat(getActivity(), ColorRes.bannerBackground));
        bannerMessage.setTextColor(AppUtils.getColorCompat(getActivity(), ColorRes.bannerForeground));
        statusIcon.setColorFilter(AppUtils.getColorCompat(getActivity(), ColorRes.bannerForeground));
        buttonIcon.setColorFilter(AppUtils.getColorCompat(getActivity(), ColorRes.bannerForeground));

        buttonIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bannerLayout.setVisibility(View.GONE);
            }
        });
    }



    /**
     * Shows the scroll-to-top item once the first visible position is 2 or more; positions 0 and 1
     * keep it hidden, and so does an empty list, where the position is -1.
     */
    private void updateScrollToTopVisibility()
    {
        int index = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (scrollToTopItem != null)
        {
            scrollToTopItem.setVisible(index >=2);
        }
    }



    /**
     * Start of Callbacks
     */
    private Action1<Object> scanItemCallback = new Action1<Object>()
    {
        // The adapter emits a position in scanItems; that one item is sent as a single-item job
        // submission, and its result updates the same item through createItemAddCallback or ends
        // in jobCompleteCallback.
        @Override
        public void call(Object o)
        {
            if (o != null)
            {
                selectedPosition = (Integer) o;
                ScanListItem scanItem = scanItems.get(selectedPosition);
                StockSubmission stockSubmission = ScanStockMapper.fromScanItem(scanItem, jobId, stockListId, getActivity());
                ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                repository.createInventoryJobItems(stockSubmission.jobId, stockSubmission);

                jobSub = repository.createJobItemsSuccess.subscribe(createItemAddCallback(scanItem));
                jobDoneSub = repository.createJobItemsError.subscribe(jobCompleteCallback);
            }
        }
    };



    @NonNull
    private Action1<Object> createItemAddCallback(ScanListItem scanItem)
    {
        // Handles the result of a single-item submission. It releases both handles, copies the job
        // ids from the first returned item into the scanned item and into jobId, publishes the new
        // jobId, then signals doneSubject and replays a blocked item tap or scanner request.
        return new Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                jobSub.unsubscribe();
                jobDoneSub.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();

                if (o != null)
                {
                    CombineListsFromJobsResults results = (CombineListsFromJobsResults) o;
                    // The response must hold at least one item, because index 0 is read without a
                    // size check.
                    ScanListItem resultItem = results.data.items.get(0);
                    jobId = resultItem.jobId;
                    jobIdSubject.onNext(jobId);
                    adapter.stockListJobId = jobId;
                    scanItem.jobId = resultItem.jobId;
                    scanItem.jobItemId = resultItem.jobItemId;
                    scanItem.inventoryProductId = resultItem.inventoryProductId;
                    scanItem.stockListId = stockListId;
                }
                doneSubject.onNext(true);
                // The replayed selection emits the item that was just submitted, not the item that
                // was tapped while the scan was busy.
                if(pendingScanItem) itemSelectedSubject.onNext(scanItem);
                if (pendingScanRequest) openScanner();
            }
        };
    }



    @NonNull
    private Action1<Object> jobCompleteCallback = new Action1<Object>()
    {
        // Error path of the single-item submission: it releases both handles and still emits on
        // doneSubject, so readyCallback re-enables submitting, but the item keeps its old job
        // fields.
        @Override
        public void call(Object o)
        {
            jobSub.unsubscribe();
            jobDoneSub.unsubscribe();
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            doneSubject.onNext(true);
        }
    };



    private Action1<Boolean> scanEnabledCallback = new Action1<Boolean>()
    {
        // Runs on the adapter's reloadSubject; true re-enables submitting and ends the scanning
        // state, and a waiting submit is replayed as an inventory list request, not as a job
        // submission. False is ignored.
        @Override
        public void call(Boolean complete)
        {
            if (complete)
            {
                canSubmit = true;
                submitButton.setEnabled(true);
                scanning = false;
                //request the list if a submit is currently waiting
                if (pendingSubmit)
                {
                    pendingSubmit = false;
                    ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                    repository.requestInventoryListItem(stockListId);
                }
            }
        }
    };



    /**
     * Runs on doneSubject; true re-enables submitting, clears scanning and needsRefresh, and for
     * replenishment lists replays a waiting submit as a full job submission.
     */
    private Action1<Boolean> readyCallback = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean complete)
        {
            if (complete)
            {
                canSubmit = true;
                submitButton.setEnabled(true);
                needsRefresh = false;
                scanning = false;
                //submit if a submit is currently waiting
                if (pendingSubmit && StockListItem.isReplenishmentType(stockListType))
                {
                    pendingSubmit = false;
                    ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                    StockSubmission stockSubmission = buildStockSubmission();
                    repository.createInventoryJobItems(stockSubmission.jobId, stockSubmission);
                }
            }
        }
    };



    /**
     * Pending-job load error: it releases the job subscriptions and, while attached, logs the
     * message at level 'd' and shows the load-error state, whose retry button loads the inventory
     * list.
     */
    private Action1<Object> inventoryErrorCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            unsubscribeJobRequests();
            String errorMessage = (String) data;
            if (getActivity() != null)
            {
                ServiceLocator.get(Logger.class).log(TAGLISTFRAGMENT, 'd', errorMessage, true);
                showErrorState(getActivity().getResources().getString(StringRes.loadErrorMessage), 0);
            }
        }
    };



    /**
     * Pending-job network error: same release and logging, but it shows the session message with a
     * login button.
     */
    private Action1<Object> jobErrorCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            unsubscribeJobRequests();
            String errorMessage = (String) data;
            if (getActivity() != null)
            {
                ServiceLocator.get(Logger.class).log(TAGLISTFRAGMENT, 'd', errorMessage, true);
                showErrorState(getActivity().getResources().getString(StringRes.sessionErrorMessage), 1);
            }
        }
    };



    /**
     * Failed full submission: it releases both submit handles, shows a short toast and leaves the
     * screen through the activity's back handling.
     */
    private Action1<Object> submitErrorCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            submitErrorSub.unsubscribe();
            submitDoneSub.unsubscribe();
            ServiceLocator.get(EntitlementPopUp.class).dismiss();

                Toast.makeText(getActivity(), "There was a problem submitting your request", Toast.LENGTH_SHORT).show();

            getActivity().onBackPressed();
        }
    };



    /**
     * Order request error: it releases both order handles and shows the emitted value, which must
     * be a String, as a toast; the button stays disabled.
     */
    @NonNull
    private Action1<Object> createOrderErrorCallback()
    {
        return new Action1<Object>()
        {
            @Override
            public void call(Object data)
            {
                orderDoneSub.unsubscribe();
                orderSub.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();

                String text = (String) data;
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            }
        };
    }



    /**
     * Order request result: with no non-zero items in the repository it drops the button's focus
     * and shows an empty-order toast; otherwise it hands stockListId to the host through
     * stockListIdSubject.
     */
    @NonNull
    private Action1<Object> createOrderSuccessCallback()
    {
        return new Action1<Object>()
        {
            @Override
            public void call(Object data)
            {
                orderDoneSub.unsubscribe();
                orderSub.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();

                if (repository.getNonZeroItems() == null || repository.getNonZeroItems().size() <= 0)
                {
                    submitButton.clearFocus();
                    submitButton.setFocusableInTouchMode(false);
                    Toast.makeText(getActivity(), "Your order is empty", Toast.LENGTH_SHORT).show();
                } else
                {
                    stockListIdSubject.onNext(stockListId);
                }
            }
        };
    }



    /**
     * Successful full submission: it releases both submit handles, dismisses the popup and leaves
     * the screen through back handling.
     */
    private Action1<Object> submitDoneCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            submitErrorSub.unsubscribe();
            submitDoneSub.unsubscribe();
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            getActivity().onBackPressed();
        }
    };



    /**
     * Inventory list error: it releases the inventory subscriptions, logs the message and shows
     * the load-error state with a retry button.
     */
    private Action1<Object> inventoryFailCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            unsubscribeInventoryRequests();
            String errorMessage = (String) data;
            ServiceLocator.get(Logger.class).log(TAGLISTFRAGMENT, 'd', errorMessage, true);
            showErrorState(getActivity().getResources().getString(StringRes.loadErrorMessage), 0);
        }
    };



    /**
     * Inventory network error: it releases the inventory subscriptions and shows the session
     * message with a login button, without logging.
     */
    private Action1<Object> inventoryRetryCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            unsubscribeInventoryRequests();
            showErrorState(getActivity().getResources().getString(StringRes.sessionErrorMessage), 1);
        }
    };



    /**
     * Job-path counterpart of the inventory result handler: it keeps the loaded job, filters its
     * items, builds and wires a new adapter the same way, and has no empty-list state; null data
     * shows the load-error state.
     */
    private Action1<Object> pendingJobCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            unsubscribeJobRequests();

            if (data != null)
            {
                PendingJobResult requestData = (PendingJobResult) data;
                pendingJob = requestData.data;
                scanItems = buildItemList(pendingJob.items);
                adapter = new ScanListAdapter(getActivity(), scanItems, pendingJob, stockListName, stockListType, stockListId, jobId);

                adapter.itemClickSubject.subscribe(itemTapCallback);
                adapter.resetSubject.subscribe(bannerCallback);
                adapter.buttonClickSubject.subscribe(scanCallback);
                adapter.searchActiveSubject.subscribe(submitVisibilityCallback);
                recyclerView.setAdapter(adapter);
                buttonStateSub = adapter.entryAcceptedSubject.subscribe(submitEnabledCallback);
                stockSub = adapter.reloadSubject.subscribe(scanEnabledCallback);
                editingSub = adapter.focusSubject.subscribe(editingCallback);
                focusSub = adapter.validationSubject.subscribe(itemsEditingCallback);

                scanSub = adapter.advanceSubject.subscribe(scanItemCallback);

                rootView.findViewById(IdRes.listPanel).setVisibility(View.VISIBLE);
                listVisibleSubject.onNext(true);
            }
            else
            {
                showErrorState(getActivity().getResources().getString(StringRes.loadErrorMessage), 0);
            }
        }
    };



    /**
     * Item taps from the adapter; focus moves to the root view first so that a row's entry field
     * loses focus. On a replenishment list that is scanning, the tap is only recorded in
     * pendingScanItem.
     */
    private Action1 itemTapCallback = new Action1()
    {
        @Override
        public void call(Object data)
        {
            //requestfocus
        	rootView.requestFocus();
            if ((StockListItem.isReplenishmentType(stockListType)) && scanning)
            {
                pendingScanItem = true;
                return;
            }
            ScanListItem selectedItem = ((ScanListItem) data);
            itemSelectedSubject.onNext(selectedItem);
        }
    };



    /**
     * Shows the fixed info banner whenever the adapter's resetSubject emits; the emitted value is
     * ignored.
     */
    private Action1<Object> bannerCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            showInfoBanner(getResources().getString(StringRes.bannerMessageText));
        }
    };



    /**
     * Follows the adapter's searchActiveSubject: true shows the action button and false removes it
     * from the layout.
     */
    private Action1<Object> submitVisibilityCallback = new Action1<Object>() {
        @Override
        public void call(Object data) {
            boolean visible = (Boolean) data;
            if (visible)
            {
                submitButton.setVisibility(View.VISIBLE);
            }
            else
            {
                submitButton.setVisibility(View.GONE);
            }
        }
    };



    /**
     * Scan-button presses from the adapter: focus moves to the root view first, and on a
     * replenishment list that is scanning the press is only recorded in pendingScanRequest;
     * otherwise the scanner opens.
     */
    private Action1<Object> scanCallback = new Action1<Object>()
    {
        @Override
        public void call(Object data)
        {
            //need to requestFocus
            rootView.requestFocus();
            if ((StockListItem.isReplenishmentType(stockListType)) && scanning)
            {
                pendingScanRequest = true;
                return;
            }
            openScanner();
        }
    };



    /**
     * From the adapter's entryAcceptedSubject: canSubmit becomes the negation of the value, and
     * the button is disabled either way. For example, false gives canSubmit true with the button
     * still disabled until scanEnabledCallback or readyCallback enables it.
     */
    private Action1<Boolean> submitEnabledCallback = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean empty)
        {
            canSubmit = !empty;
            submitButton.setEnabled(false);
        }
    };



    /**
     * Copies the adapter's focusSubject value into itemsEditing.
     */
    private Action1<Boolean> editingCallback = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean editing)
        {
            itemsEditing = editing;
        }
    };



    /**
     * Copies the adapter's validationSubject value into scanning.
     */
    private Action1<Boolean> itemsEditingCallback = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean scanningValue)
        {
            scanning = scanningValue;
        }
    };


    /**
     * Copies the repository's flagSubject value into needsJobReload, which onResume reads.
     */
    private Action1<Boolean> pendingFlagCallback = new Action1<Boolean>()
    {
        @Override
        public void call(Boolean flag)
        {
            needsJobReload = flag;
        }
    };



    /**
     * Takes job ids from the repository's countSubject and pushes them into the adapter as well,
     * so the adapter must already exist when a value arrives.
     */
    private Action1<Integer> jobIdCallback = new Action1<Integer>() {
        @Override
        public void call(Integer value) {
            jobId = value;
            adapter.stockListJobId = jobId;
        }
    };



    /**
     * Narrows the items to the replenishment or stock subset, depending on the list type; both
     * load paths pass their items through here before building the adapter.
     */
    private List<ScanListItem> buildItemList(List<ScanListItem> items)
    {
        if(StockListItem.isReplenishmentType(stockListType)) items = ItemFilter.filterReplenishmentItems(items);
        else items = ItemFilter.filterStockItems(items);
        return items;
    }


    /**
     * Releases the three handles set by loadInventoryItems and dismisses the popup; it expects
     * loadInventoryItems to have set them first.
     */
    private void unsubscribeInventoryRequests()
    {
        inventoryItemsSub.unsubscribe();
        inventoryCountSub.unsubscribe();
        inventoryErrorSub.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }



    /**
     * Dismisses the popup and releases the three handles set by loadJobItems; it expects
     * loadJobItems to have set them first.
     */
    private void unsubscribeJobRequests()
    {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        loadErrorSub.unsubscribe();
        jobLoadSub.unsubscribe();
        inventoryLoadSub.unsubscribe();
    }



    /**
     * Releases every stored long-lived subscription that exists and clears needsInventoryReload;
     * the per-request handles are released by their own callbacks instead.
     */
    private void unsubscribeAll()
    {
        needsInventoryReload = false;
        if(buttonStateSub != null) buttonStateSub.unsubscribe();
        if(refreshSub != null) refreshSub.unsubscribe();
        if(readySub != null) readySub.unsubscribe();
        if(stockSub != null) stockSub.unsubscribe();
        if(editingSub != null) editingSub.unsubscribe();
        if(focusSub != null) focusSub.unsubscribe();
        if(scanSub != null) scanSub.unsubscribe();
        if(scrollSub != null) scrollSub.unsubscribe();
        if(autoScanSub != null) autoScanSub.unsubscribe();
    }



    /**
     * Applies a scanned item from the repository to the matching row, found by productId against
     * the scanned inventoryProductId, and publishes the scanned job id only when a row matches.
     */
    private void markItemScanned(ScanListItem scanListItem)
    {
    	// The loop starts at index 2: positions 0 and 1 hold the adapter's job-button and search
    	// rows (ScanListAdapter's Top_Item and Filter_Item), not list items. Only the
    	// first item whose productId matches is updated, then the loop stops.
    	for(int i = 2; i < scanItems.size(); i++)
        {
            ScanListItem item = scanItems.get(i);
            if(item.productId == null || !item.productId.equals(scanListItem.inventoryProductId))
            {
            	continue;
            }
            else
            {
	        	jobId = scanListItem.jobId;
	        	jobIdSubject.onNext(jobId);
	            item.jobId = scanListItem.jobId;
	            item.jobItemId = scanListItem.jobItemId;
	            // The updated quantity wins when present; for example, updatedQuantity 3 with
	            // jobOrderQty 5 stores 3, and a null updatedQuantity stores 5.
	            item.jobOrderQty = scanListItem.updatedQuantity == null ? scanListItem.jobOrderQty : scanListItem.updatedQuantity;
	            break;
            }
        }
    }



    @Override
    protected int getLayoutResId()
    {
        return ViewIds.fragmentScanList;
    }



    /**
     * Hides the soft keyboard for the root view's window; onResume calls it after clearing focus.
     */
    public void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }



    /**
     * Called by the host with its menu item: the item starts hidden and
     * updateScrollToTopVisibility shows it later; a click scrolls to position 1 on replenishment
     * lists and to 0 otherwise, and asks the adapter to focus the entry row.
     */
    public void setupScrollToTopMenuItem(MenuItem menuItem)
    {
        scrollToTopItem = menuItem;
        boolean reset = false;
        scrollToTopItem.setVisible(reset);
        scrollToTopItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                int position = StockListItem.isReplenishmentType(stockListType) ? 1 : 0;
                if (recyclerView.getLayoutManager() != null)
                {
                    recyclerView.getLayoutManager().scrollToPosition(position);
                    adapter.requestEntryFocus(true);
                }
                return true;
            }
        });
    }



    /**
     * Lifecycle methods
     */



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The repository, host listener and typeface are set here, before any view code uses them.
        super.onCreate(savedInstanceState);
        repository = ServiceLocator.get(ScanInventoryRepository.class);
        activity = (StringEventListener) getActivity();
        typeface = FontLoader.loadTypeface(getActivity());

        // The extras must be present; jobId and pendingJob may be null, and a null jobId sends
        // setupViews to the inventory path.
        stockListId = (Integer) getActivity().getIntent().getExtras().get("stockListIdKey");
        stockListName = (String) getActivity().getIntent().getExtras().get("stockListNameKey");
        stockListType = (String) getActivity().getIntent().getExtras().get("stockListTypeKey");
        jobId = (Integer) getActivity().getIntent().getExtras().get("stockListJobIdKey");
        pendingJob = (PendingJob) getActivity().getIntent().getExtras().getParcelable("stockListPendingJobKey");
        // All subjects are created here, before onCreateView, so the host and the view code can
        // use them as soon as views exist.
        doneSubject = BehaviorSubject.create();
        jobIdSubject = BehaviorSubject.create();
        listVisibleSubject = BehaviorSubject2.create();
        itemSelectedSubject = BehaviorSubject2.create();
        stockListIdSubject = BehaviorSubject2.create();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Replenishment lists inflate their root view once and keep it across view recreation;
        // other lists inflate a new view each time.
        if (rootView == null || !StockListItem.isReplenishmentType(stockListType))
        {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        }

        // For example, a replenishment list after readyCallback has cleared needsRefresh returns
        // its kept view without reloading; other lists always rebuild and reload.
        if (!StockListItem.isReplenishmentType(stockListType) || needsRefresh)
        {
            setupViews();
        }
        return rootView;
    }



    @Override
    public void onDestroy()
    {
        // Releases the long-lived subscriptions when the fragment is destroyed.
        super.onDestroy();
        unsubscribeAll();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Tells the host that this fragment is leaving, using its tag.
        activity.onFirst(TAGLISTFRAGMENT);
        // Both reload flags are cleared here, so the next resume reloads only if they are set
        // again while paused, for example by flagSubject through autoScanSub, which stays
        // subscribed until that resume.
        needsInventoryReload = false;
        needsJobReload = false;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Tells the host that this fragment is showing, using its tag.
        activity.onSecond(TAGLISTFRAGMENT);

        //reset submit and scan state
        canSubmit = true;
        itemsEditing = false;
        pendingSubmit = false;
        scanning = false;
        pendingScanItem = false;
        pendingScanRequest = false;
        // All gating and pending flags start clean on each resume, so actions left blocked before
        // a pause are dropped, not replayed.
        rootView.clearFocus();
        hideKeyboard();

        if (needsInventoryReload)
        {
            loadInventoryItems();
        }

        if(needsJobReload)
        {
            // jobId is unboxed to int here, so it must be non-null whenever needsJobReload is
            // true.
            loadJobItems(jobId);
        }

        // doneSubject replays its latest value to new subscribers, so readyCallback is attached
        // only while nothing has been emitted yet.
        if(!doneSubject.hasValue())
        {
        	readySub = doneSubject.subscribe(readyCallback);
        }
        // These three subscriptions are renewed on every resume; earlier ones are released first,
        // and the last ones in unsubscribeAll.
        if(refreshSub != null) refreshSub.unsubscribe();
        if(scrollSub != null) scrollSub.unsubscribe();
        if(autoScanSub != null) autoScanSub.unsubscribe();
        // Scanned items from the repository are handled on the main thread because
        // itemSelectCallback updates the adapter; the other two only set fields.
        refreshSub = repository.bindingSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(itemSelectCallback);
        scrollSub = repository.countSubject.asObservable().subscribe(jobIdCallback);
        autoScanSub = repository.flagSubject.asObservable().subscribe(pendingFlagCallback);
        // Records the screen view with the analytics helper on each resume.
        Analytics.trackScreen("Stock List Items");
    }



    private Action1<Object> itemSelectCallback = new Action1<Object>()
    {
        // Applies a scanned item from the repository: it takes its job id, stops the next
        // onCreateView from rebuilding, marks the matching row and redraws the whole list; null
        // values are ignored.
        @Override
        public void call(Object callbackValue)
        {
            if (callbackValue != null)
            {
                ScanListItem scanListItem = (ScanListItem) callbackValue;
                jobId = scanListItem.jobId;
                adapter.stockListJobId = jobId;
                needsRefresh = false;
                markItemScanned(scanListItem);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
