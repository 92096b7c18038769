/*
 * Shows the nearest branches on a Google map held in a MapView and opens a branch's details when
 * its info window is tapped. onCreateView inflates the layout, hands any saved bundle to the
 * MapView and requests the map. onMapReady then sets up the map and subscribes to the controller's
 * subjects. Each branch-list emission clears the map and redraws the preferred branch plus up to
 * 14 list branches, with the camera centred on the first list entry. preferredBranch is shared
 * state, read in onCreate and replaced by preferredSuccessHandler. onPause releases every
 * subscription, and onResume asks for the map again so that onMapReady re-attaches them.
 */
package com.selveno.presentation.coreFragments;

import app.services.BranchInformationController;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.customViews.CustomInfoWindowAdapter;
import com.es.CEdev.framework.BaseFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.presentation.activity.BranchInformationActivity;

import rx.functions.Action1;

import java.util.ArrayList;

import koin.locator.ServiceLocator;

import logging.Logger;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;

import app.util.PermissionChecker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import rx.Subscription;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

/**
 * BranchMapViewFragment
 * <p/>
 * The branch map view screen displays the nearest branches on a map.
 */
public class BranchMapViewFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * CONST
     */
    public static final String TAG = BranchMapViewFragment.class.getSimpleName();

    /**
     * Layout
     */
    View rootView;
    /**
     * The fragment's lifecycle methods forward to this view, and its onCreate must run before
     * getMapAsync.
     */
    private MapView mapView;
    private LinearLayout errorLayout;
    private ImageButton closeButton;
    private TextView messageText;

    /**
     * Storage Members
     */
    private ArrayList<DataBranchInformation> branches = new ArrayList<>();
    /**
     * Drawn as an extra marker on each list emission, and matched before the list when an info
     * window is tapped.
     */
    private DataBranchInformation preferredBranch;
    /**
     * Reset to null whenever the map is cleared, so that onMarkerClick never recolours a marker
     * that has been removed.
     */
    private Marker selectedMarker = null;

    /**
     * Model Controller
     */
    private BranchInformationController branchRepository;
    private Logger logger;

    /**
     * RXObservable Subscriptions
     */
    private Subscription refreshSubscription;
    /**
     * The lookup subscription's unsubscribed state is what tells onResume to request the map
     * again.
     */
    private Subscription lookupSubscription;
    private Subscription failureSubscription;
    private Subscription preferredBranchSubscription;
    private Subscription preferredFailureSubscription;
    
    /**
     * RXAction Handlers
     */
    private Action1<Object> lookupFailureHandler = new Action1<Object>() {
        @Override
        public void call(Object throwable) {
            errorLayout.setVisibility(View.VISIBLE);
            // The error payload is cast to String, so this subject is expected to emit String
            // messages.
            messageText.setText((String) throwable);
            logger.logError(TAG, 'e', "lookupFailureHandler " + throwable, true);
        }
    };

    /**
    * RXAction Handlers
    */
    private Action1<Object> preferredFailureHandler = new Action1<Object>() {
        @Override
        public void call(Object throwable) {
            errorLayout.setVisibility(View.VISIBLE);
            messageText.setText((String) throwable);
            logger.logError(TAG, 'e', "preferredBranchFailureHandler " + (String) throwable, true);
        }
    };

    /**
    * RXAction Handlers
    */
    private Action1<Object> preferredSuccessHandler = new Action1<Object>() {
        @Override
        public void call(Object details) {
            // The new branch is only stored, not drawn; its marker appears on the next branch-list
            // emission, which redraws the map.
            preferredBranch = (DataBranchInformation) details;
            preferredBranch = branchRepository.normalizeBranchAddress(preferredBranch);
            logger.log(TAG, 'd', "preferredBranchSuccessHandler");
        }
    };

    /**
    * RXAction Handlers
    */
    private Action1<Object> refreshHandler = new Action1<Object>() {
        @Override
        public void call(Object throwable) {
            // Clear the stored preferred branch
            ServiceLocator.get(BranchInformationController.class).clearPreferredBranch();
        }
    };

    /**
     * Returns the first branch whose name matches the title ignoring case, or the passed-in
     * default otherwise. For example, a title of "north" matches a branch named "North", while an
     * unknown title returns detail unchanged.
     */
    private DataBranchInformation findBranchByName(String markerTitle, DataBranchInformation detail) {
        for (DataBranchInformation item : branches) {
            if (markerTitle.equalsIgnoreCase(item.branchName)) {
                detail = item;
                break;
            }
        }
        return detail;
    }

    /**
     * When the preferred branch and a list branch share a name, the preferred one wins.
     */
    private DataBranchInformation findBranchOrPreferred(String markerTitle, DataBranchInformation detail) {
        // Check the preferred first, then the list
        if (preferredBranch != null && markerTitle.equalsIgnoreCase(preferredBranch.branchName)) {
            detail = preferredBranch;
        } else {
            detail = findBranchByName(markerTitle, detail);
        }
        return detail;
    }

    public static BranchMapViewFragment newInstance() {
        BranchMapViewFragment fragment = new BranchMapViewFragment();
        return fragment;
    }

    /**
     * Needs rootView to be inflated; it starts with the error box hidden and the default message
     * set.
     */
    private void initViews() {
        errorLayout = (LinearLayout) rootView.findViewById(IdRes.branch_map_error_layout);
        errorLayout.setVisibility(View.GONE);

        messageText = (TextView) rootView.findViewById(IdRes.branch_map_message);
        messageText.setText(getResources().getString(StringRes.branch_map_default_message));

        closeButton = (ImageButton) rootView.findViewById(IdRes.branch_map_close_button);
        closeButton.setOnClickListener(closeClickListener);
    }

    /**
     * Adds the first branch as a marker, centres the map on it and adds the remaining markers.
     */
    private void showMarkers(ArrayList<DataBranchInformation> items, GoogleMap googleMap) {
        // Create serializer to convert the attached objects
        Gson gson = new Gson();

        // Centre the map on the first result
        int loc = 0;
        // items must not be empty, because index 0 is read unguarded; the only caller checks the
        // size first.
        LatLng pos = new LatLng(items.get(loc).latitude, items.get(loc).longitude);

        // Add a marker for the first in the list
        String first = gson.toJson(items.get(0));
        googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.defaultMarker())
                .position(pos)
                .title(items.get(0).branchName)
                .snippet(first));

        // Center on the first branch
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 7.0F));

        // Add all matching locations
        addMarkers(items, googleMap, gson);

        // The my-location layer needs a location permission, so it is enabled only when coarse
        // location has been granted.
        if (ServiceLocator.get(PermissionChecker.class).hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Add all matching locations as markers on the map
     */
    private void addMarkers(ArrayList<DataBranchInformation> items, GoogleMap googleMap, Gson gson) {
        // Show at most 14 markers
        int limit = items.size() > 14 ? 14 : items.size();

        // Add the markers for the remaining entries
        for (int p = 1; p < limit; p++) {
            String item = gson.toJson(items.get(p));
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .position(new LatLng(items.get(p).latitude, items.get(p).longitude))
                    .title(items.get(p).branchName)
                    .snippet(item));
        }
    }

    /**
     * googleMap is captured by the list callback, which redraws the same map instance on every
     * emission.
     */
    private void subscribeToData(final GoogleMap googleMap) {
        // onMapReady can run again (onCreateView and onResume both request the map), so earlier
        // subscriptions are released first.
        unsubscribeAll();
        // This subject publishes the list of branches
        lookupSubscription = branchRepository.branchesSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object details) {
                // The emitted list is cast unchecked to ArrayList of DataBranchInformation and
                // filtered through the controller before being stored.
                branches = branchRepository.excludeCurrentBranch((ArrayList<DataBranchInformation>) details);

                logger.log(TAG, 'd', "lookupSuccessHandler");
                // Clearing removes the earlier preferred marker too, which is why it is re-added
                // below.
                googleMap.clear();
                selectedMarker = null;

                Gson gson = new Gson();
                String item;

                // Add the preferred branch marker first
                if (preferredBranch != null) {
                    item = gson.toJson(preferredBranch);
                    LatLng pos = new LatLng(preferredBranch.latitude, preferredBranch.longitude);
                    googleMap.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.defaultMarker())
                            .position(pos)
                            .title(preferredBranch.branchName)
                            .snippet(item));
                }

                // Place the branch markers on the map
                if (branches.size() > 0) {
                    // With an empty list, only the preferred marker (if any) is shown and the
                    // camera is not moved.
                    showMarkers(branches, googleMap);
                }
            }
        });

        // Subscribe to changes to the preferred branch
        preferredBranchSubscription = branchRepository.preferredBranchSubject.subscribe(preferredSuccessHandler);
        // On this failure the controller's stored preferred branch is cleared; the local
        // preferredBranch field keeps its value.
        refreshSubscription = branchRepository.preferredBranchFailedSubject.subscribe(refreshHandler);

        failureSubscription = branchRepository.branchesErrorSubject.subscribe(lookupFailureHandler);
        preferredFailureSubscription = branchRepository.preferredBranchErrorSubject.subscribe(preferredFailureHandler);
    }

    /**
     * Called from onPause; onResume requests the map again so onMapReady re-attaches these
     * streams.
     */
    private void unsubscribeAll() {
        // Each subscription is null-checked because they are all null until subscribeToData first
        // runs. The fields are not reset, so onResume can still see isUnsubscribed() as true.
        if (preferredBranchSubscription != null) {
            preferredBranchSubscription.unsubscribe();
        }
        if (preferredFailureSubscription != null) {
            preferredFailureSubscription.unsubscribe();
        }
        if (failureSubscription != null) {
            failureSubscription.unsubscribe();
        }
        if (lookupSubscription != null) {
            lookupSubscription.unsubscribe();
        }
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public int getLayoutId() {
        return ViewIds.fragment_branch_map_view;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        getBaseActivity().getApplicationContext();
        logger = ServiceLocator.get(Logger.class);
        branchRepository = ServiceLocator.get(BranchInformationController.class);

        // Get the preferred branch
        preferredBranch = branchRepository.getPreferredBranch();
    }

    /**
     * A marker has been selected so colour it as so.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // The previously selected marker goes back to the default icon, so at most one marker is
        // azure at a time.
        if (selectedMarker != null) {
            selectedMarker.setIcon(BitmapDescriptorFactory.defaultMarker());
        }

        marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        selectedMarker = marker;

        // Returning false lets the map keep its default behaviour of centring on the marker and
        // opening its info window.
        return false;
    }

    /**
     * A marker callout has been touched so load the information screen.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // If no branch matches the title, an empty new DataBranchInformation is sent instead.
        DataBranchInformation detail = findBranchOrPreferred(marker.getTitle(), new DataBranchInformation());

        // Send the selected branch details off to branch information activity
        Intent intent = new Intent(getBaseActivity(), BranchInformationActivity.class);
        // SINGLE_TOP reuses the activity instance if it is already at the top of the task, instead
        // of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Pass over the item selected as well as display branch info
        intent.putExtra("currentFragment", "branchDetails");
        // The receiver must read the same string keys used here.
        intent.putExtra("branchDetailsData", detail);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        Bundle mapViewBundle = null;
        if (savedInstanceState != null) {
            // The map's state is kept in a nested bundle under this key; it stays null on first
            // creation.
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");
        }

        mapView = (MapView) rootView.findViewById(IdRes.branch_map_view);
        mapView.onCreate(mapViewBundle);
        // The map arrives asynchronously in onMapReady, which is where data subscription begins.
        mapView.getMapAsync(this);

        // Runs after inflation because it looks up its views from rootView.
        initViews();

        return rootView;
    }

    /**
     * When the map is ready configure it and subscribe to the data.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // 1 is GoogleMap.MAP_TYPE_NORMAL.
        googleMap.setMapType(1);
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getBaseActivity()));
        // This fragment handles both info-window taps and marker taps.
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnMarkerClickListener(this);

        subscribeToData(googleMap);
    }


    /*******************************************************************************************
     * Map Lifecycle
     ******************************************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The map is requested again only after onPause has released the subscriptions. If the map
        // was never ready, lookupSubscription is null and no second request is made.
        if (lookupSubscription != null && lookupSubscription.isUnsubscribed()) {
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
        // Releasing the subscriptions here stops emissions from redrawing the map or touching
        // views while the fragment is paused.
        unsubscribeAll();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }


    /**
     * OnClickListener to close the message view.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the box is hidden; its message text stays until the next failure overwrites it.
            errorLayout.setVisibility(View.GONE);
        }
    };


}
