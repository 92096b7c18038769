/*
 * Shows a list of claims in a RecyclerView and lets the user filter it and pick one. In onCreate
 * the intent extras decide whether locally saved claims are shown, and whether remote results are
 * added as they arrive. refreshSource, if it is set before onCreate, triggers a reload on each
 * emission. onCreateView wires the search field to the adapter's filter and runs the first load.
 * The load reads saved claims on a worker thread and then rebuilds the adapter on the UI thread.
 * Selected rows go out through claimSelections, and pause and resume are reported to the parent
 * activity's listener.
 */
package com.selveno.presentation.coreFragments;

import app.services.ClaimsPresenter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;
import com.selveno.domain.models.claims.ClaimsModelData;

import app.adapters.ClaimsAdapter;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

import bindings.ObservableSubscriber;

import rx.subjects.PublishSubject;

import app.util.AppUtils;
import app.util.FontLoader;

import analytics.Analytics;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

public class ViewClaimsFragment extends BaseFragment implements ClaimsAdapter.ClaimClickListener {

    public StringEventListener listener;

    private RecyclerView recyclerView;
    private AutoCompleteTextView filterInput;
    private ImageButton searchButton;

    private Typeface typeface;

    private View rootView;
    private ClaimsAdapter adapter;
    private ClaimsAdapter.ClaimClickListener clickListener = this;
    private ClaimsPresenter presenter;
    private boolean remotelyResults;
    private boolean locallyResults;

    public PublishSubject<Object> refreshSource;
    public PublishSubject<Object> claimSelections = PublishSubject.create();

    Subscription refreshSubscription;
    Subscription claimsSubscription;

    /**
     * Builds one row per claim, in order. A null or empty list gives an empty list, and a null
     * claim still yields a row whose claim field is null. Status is null when missing or empty,
     * while the other texts fall back to "".
     */
    private List<ClaimsItem> toClaimsItems(List<Claim> claims) {
        List<ClaimsItem> claimsItems = new ArrayList<>();
        if((claims != null) && (claims.size() > 0)) {
            String statusText;
            String companyName;
            String claimNum;
            String address;
            String serviceCompleteDate;
            for(Claim claim : claims) {
                statusText = ((claim != null) && (claim.claimDetails != null) && (claim.claimDetails.status != null) && (!claim.claimDetails.status.isEmpty())) ? claim.claimDetails.status : null;
                // The title falls back from company name, to last name, to unit serial number, to
                // "". For example, an empty company name with a last name set shows the last name,
                // and with both empty the serial number is shown.
                companyName = ((claim != null) && (claim.customerDetails != null) && (claim.customerDetails.companyName != null) && (!claim.customerDetails.companyName.isEmpty())) ? claim.customerDetails.companyName : (((claim != null) && (claim.customerDetails != null) && (claim.customerDetails.lastName != null) && (!claim.customerDetails.lastName.isEmpty())) ? claim.customerDetails.lastName :  ((claim != null) ? (((claim.unitDetails != null) && (claim.unitDetails.serialNumber != null)) ? claim.unitDetails.serialNumber : "") : ""));
                claimNum = (claim != null) && (claim.claimDetails != null) && (claim.claimDetails.claimNum != null) ? claim.claimDetails.claimNum : "";
                address = (claim != null) && (claim.customerDetails != null) && (claim.customerDetails.address != null) && (claim.customerDetails.address.address1 != null) ? claim.customerDetails.address.address1 : "";
                // The date is formatted only while a parent activity exists, since formatting
                // needs it; otherwise the row shows "".
                serviceCompleteDate = (claim != null) && (claim.serviceDetails != null) && (claim.serviceDetails.serviceCompleteDate != null) && (getParentActivity() != null) ? AppUtils.formatApiDate(getParentActivity(), claim.serviceDetails.serviceCompleteDate) : "";
                ClaimsItem claimsItem = new ClaimsItem(statusText, companyName, claimNum, address, serviceCompleteDate);
                claimsItem.claim = claim;
                claimsItems.add(claimsItem);
            }
        }
        return claimsItems;
    }

    private void setupSearchView() {

        filterInput = (AutoCompleteTextView) rootView.findViewById(IdRes.search_view);
        filterInput.setHint(getParentActivity().getResources().getString(StringRes.search_hint));
        filterInput.setTypeface(typeface);

        // skip(1) drops the first value the text stream emits, so filtering starts with the first
        // value after it. Text typed before loadClaims has created an adapter is ignored.
        ObservableSubscriber.textChanges(filterInput).skip(1).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                if(adapter != null) {
                    adapter.getFilter().filter(charSequence);
                }
            }
        });

        searchButton = (ImageButton) rootView.findViewById(IdRes.search_button);
        searchButton.setImageResource(DrawableRes.ic_search);
        searchButton.setColorFilter(AppUtils.getColorCompat(getParentActivity(), ColorRes.search_icon));
    }

    /**
     * Saved claims are read off the main thread, and the list stays empty when locallyResults is
     * false. The UI work is then posted back, and it is skipped entirely if the fragment has lost
     * its activity. Each call builds a new adapter and replaces the previous one and its rows.
     */
    private void loadClaims() {
        Thread thread = new Thread(new Runnable() {

            List<ClaimsItem> claimsItems = new ArrayList<>();

            @Override
            public void run() {
                if(locallyResults) {
                    claimsItems = toClaimsItems(presenter.getSavedClaims());
                }

                final List<ClaimsItem> finalClaimsItems = claimsItems;
                if(getParentActivity() == null) {
                    return;
                }
                getParentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is rebuilt from scratch on every load, so an earlier filter
                        // or earlier remote rows are not carried over.
                        adapter = new ClaimsAdapter(getParentActivity(), finalClaimsItems, clickListener);
                        recyclerView = (RecyclerView) rootView.findViewById(IdRes.claims_list);

                        // The layout manager is created with the application context rather than
                        // the activity.
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(UAirship.getApplicationContext());
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);

                        if(remotelyResults) {
                            // Remote results are added to the current adapter, not replacing its
                            // rows. Each call to loadClaims unsubscribes the earlier
                            // claimsSubscription before subscribing again.
                            if(claimsSubscription != null) {
                                claimsSubscription.unsubscribe();
                            }
                            // adapter is read when each result arrives, so results are appended to
                            // whichever adapter the latest load created.
                            claimsSubscription = presenter.userClaimsResult.subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object result) {
                                    ClaimsModelData userClaims = (ClaimsModelData) result;
                                    List<ClaimsItem> items = toClaimsItems(userClaims.claimModelList);
                                    adapter.addClaims(items);
                                }
                            });
                        }
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_view_claims;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent activity must implement StringEventListener, or this cast throws.
        listener = (StringEventListener) getParentActivity();
        typeface = FontLoader.getTypeface(getParentActivity());

        Bundle extras = getParentActivity().getIntent().getExtras();
        // A missing key reads as false, which turns that source of claims off.
        remotelyResults = extras.getBoolean("results_remotelly");
        locallyResults = extras.getBoolean("results_locally");

        presenter = ServiceLocator.get(ClaimsPresenter.class);

        // refreshSource must already be assigned when onCreate runs; assigning it later never
        // subscribes.
        if(refreshSource != null) {
            refreshSubscription = refreshSource.subscribe(new Action1<Object>() {
                @Override
                public void call(Object object) {
                    loadClaims();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        setupSearchView();
        // Runs after setupSearchView because loadClaims needs rootView to find the list.
        loadClaims();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports this fragment by name to the activity when it leaves the foreground.
        listener.onFirst("ViewClaimsFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        listener.onSecond("ViewClaimsFragment");
        Analytics.trackEvent("Warranty Claim List");
    }

    @Override
    public void onClaimSelected(ClaimsItem item) {
        Analytics.trackEvent("Warranty Claim Details Existing");
        // Analytics is logged first, then the row is pushed to whoever subscribes to
        // claimSelections.
        claimSelections.onNext(item);
    }
}
