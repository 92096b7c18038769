/*
 * Shows the stock items it is given in a list beside a search box and two date fields, and asks
 * the shared ScanInventoryRepository for a report over them. newInstance stores the search text
 * and items in the arguments, onCreate reads them back along with the host and the repository, and
 * onCreateView builds the views once. A tap on the export button checks the dates, subscribes
 * successAction and errorAction to the repository's report streams, shows the EntitlementPopUp and
 * calls generateReport. Whichever answer arrives drops both subscriptions and the popup, then
 * either leaves the screen or reports the failure.
 */
package com.selveno.presentation.coreFragments;

import app.services.ScanInventoryRepository;
import app.services.EntitlementPopUp;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.customViews.InputText;
import com.es.CEdev.customViews.SimpleDateFieldForm;
import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.stock.stockCardList.StockListItem;

import app.adapters.StockListAdapter;

import callbacks.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.util.MaterialDialogs;
import app.util.FontLoader;
import app.util.AppUtils;
import app.util.HttpErrorUtils;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

public class TruckStockListExportFragment extends BaseFragment {

    public static final String TAG = TruckStockListExportFragment.class.toString();
    private ScanInventoryRepository stockRepository;
    private View rootView;
    private Typeface typeface;
    private Context context;
    private RecyclerView recyclerView;
    private StockListAdapter adapter;
    public String searchText;
    private InputText inputText;
    private SimpleDateFieldForm startDateField, endDateField;
    private StringEventListener hostActivity;
    private Button exportButton;
    private Subscription successSubscription, errorSubscription;
    public ArrayList<StockListItem> stockItems;

    /*Subscriber Callback anonymous classes declaration*/
    Callback<Object> successAction = new Callback<Object>() {
        @Override
        public void call(Object data) {
            releaseSubscriptions();
            getActivity().onBackPressed();
        }
    };

    /**
     * data is cast to Throwable, so the error stream must carry one. Any failure other than an
     * invalid session shows the export error dialog and keeps the screen open for another try.
     */
    Callback<Object> errorAction = new Callback<Object>() {
        @Override
        public void call(Object data) {
            releaseSubscriptions();
            // An invalid session is handed to the host, which signs the user out to the stock landing.
            if (HttpErrorUtils.isUnauthorized((Throwable) data)) hostActivity.onFlagChanged(false);
            else showMessage(StringRes.exportErrorTitle, StringRes.exportErrorMessage);
        }
    };

    /*
    * END Subscriber Callback anonymous classes declaration*/
    public static TruckStockListExportFragment newInstance(String srchTxt, ArrayList<StockListItem> itms) {
        TruckStockListExportFragment fragment = new TruckStockListExportFragment();
        // Kept in the arguments, so a fragment the system rebuilds after rotation or process death
        // gets them back in onCreate.
        Bundle args = new Bundle();
        args.putString("searchText", srchTxt);
        args.putParcelableArrayList("stockItems", itms);
        fragment.setArguments(args);
        return fragment;
    }

    public TruckStockListExportFragment() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Releases only when an export was started and its success subscription is still live.
        // releaseSubscriptions dereferences both subscriptions, so calling it before the first tap
        // would fail on null.
        if (successSubscription != null && !successSubscription.isUnsubscribed()) releaseSubscriptions();
        super.onDestroy();
    }

    /**
     * Both fields receive the current activity. validateDates and the export tap later read their
     * selectedDate, which validateDates treats as missing when it is null.
     */
    private void initDateFields() {
        startDateField = (SimpleDateFieldForm) rootView.findViewById(IdRes.startDateField);
        endDateField = (SimpleDateFieldForm) rootView.findViewById(IdRes.endDateField);
        startDateField.activity = getActivity();
        endDateField.activity = getActivity();
    }

    private void initExportButton() {
        exportButton = (Button) rootView.findViewById(IdRes.exportButton);
        exportButton.setTypeface(typeface);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid range shows its own dialog and stops here, before any subscription or
                // request is made.
                if(!validateDates()) return;
                // Both streams are subscribed before generateReport is called, so an answer is not
                // missed. observeOn moves the callbacks to the main thread, where they touch
                // dialogs and the activity.
                successSubscription = stockRepository.reportSuccess.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(successAction);
                errorSubscription = stockRepository.reportError.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(errorAction);

                String searchKey = inputText.input.getText().toString();
                String startDate = AppUtils.formatIsoDate(context, startDateField.selectedDate);
                String endctDate = AppUtils.formatIsoDate(context, endDateField.selectedDate);
                // The popup shown here stays up until releaseSubscriptions dismisses it on success
                // or on error.
                ServiceLocator.get(EntitlementPopUp.class).show(getActivity());
                stockRepository.generateReport(searchKey, startDate, endctDate, stockItems);
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, each with its own dialog: both dates set,
     * neither later than now, end not before start, and a span of at most 90 whole days.
     */
    private boolean validateDates() {
        Calendar startDate = startDateField.selectedDate;
        Calendar endDate = endDateField.selectedDate;
        Calendar currentDate = Calendar.getInstance();
        if(startDate == null || endDate == null) {
            showMessage(StringRes.dateErrorTitle, StringRes.datesMissingMessage);
            return false;
        }
        boolean startCondition = startDate.after(currentDate);
        boolean endCondition = endDate.after(currentDate);
        if(startCondition) {
            showMessage(StringRes.dateErrorTitle, StringRes.futureDateMessage);
            return false;
        }
        if(endCondition) {
            showMessage(StringRes.dateErrorTitle, StringRes.futureDateMessage);
            return false;
        }
        Date start = startDate.getTime();
        Date end = endDate.getTime();
        if(end.compareTo(start) < 0) {
            showMessage(StringRes.dateErrorTitle, StringRes.endBeforeStartMessage);
            return false;
        }
        // Milliseconds are divided by 86,400,000 and truncated. A span of 90 days and 23 hours
        // counts as 90 and passes, while 91 full days gives 91 and is refused.
        int diffInDays = (int) ((end.getTime() - start.getTime()) / (1000 * 60 * 60 * 24));
        if(diffInDays > 90 ) {
            showMessage(StringRes.dateErrorTitle, StringRes.rangeTooLongMessage);
            return false;
        }
        return true;
    }

    /**
     * The adapter shows the stockItems list from the arguments. Dividers follow the layout
     * manager's orientation, which is vertical by default.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.stockListRecycler);
        adapter = new StockListAdapter(getActivity(), stockItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Prefills the box with the search text from the arguments. The export tap sends whatever the
     * box holds at that moment, edited or not.
     */
    private void initSearchInput() {
        inputText = (InputText) rootView.findViewById(IdRes.searchInput);
        inputText.input.setTypeface(typeface);
        inputText.input.setText(searchText);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.truckStockListExportLayout;
    }

    /**
     * getArguments is non-null only when the fragment came from newInstance. The host activity
     * must implement StringEventListener, or the cast throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchText = getArguments().getString("searchText");
        stockItems = getArguments().getParcelableArrayList("stockItems");
        hostActivity = (StringEventListener) getActivity();
        context = getActivity();
        typeface = FontLoader.getTypeface(context);
        stockRepository = ServiceLocator.get(ScanInventoryRepository.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier onCreateView is returned as is. The chosen dates and search
        // text survive a return from the back stack, and listeners are not attached twice.
        if(rootView != null) {
            return rootView;
        }
        // The date fields and search box are set up before the export button, whose click reads
        // them.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initDateFields();
        initSearchInput();
        initRecyclerView();
        initExportButton();
        return rootView;
    }

    /**
     * Ends both report subscriptions and dismisses the popup. Both fields must be non-null, which
     * holds once the export button has been tapped.
     */
    private void releaseSubscriptions() {
        successSubscription.unsubscribe();
        errorSubscription.unsubscribe();
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }

    private void showMessage(int title, int message) {
        MaterialDialogs.showThreeTextDialog(context, title, message, StringRes.dialogButtonLabel);
    }
}
