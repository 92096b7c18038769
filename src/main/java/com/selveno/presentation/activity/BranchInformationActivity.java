/*
 * Hosts the branch screens and chooses at startup between a tabbed lookup view and a single-branch
 * details view, using either a deeplink URI or intent extras; a later intent switches between them
 * in place. Both fragments are built once in setupFragments and then reused, so the show methods
 * only update the fragments' fields and commit them to the standard container. While the activity
 * is resumed, it listens to three location subjects on the shared PermissionChecker, and each
 * event either asks for permission or redraws the lookup view. A granted permission copies the
 * last GPS fix into the shared BranchInformationController's latitude and longitude before the
 * lookup view is redrawn.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity2;

import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.presentation.coreFragments.BranchDetailsFragment;
import com.selveno.presentation.coreFragments.BranchTabsFragment;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;

import koin.locator.ServiceLocator;

import rx.functions.Action1;

import java.util.Locale;

import app.api.StringEventListener;

import logging.Logger;

import resources.IdRes;
import resources.StringRes;

import rx.Subscription;

import app.util.AppUtils;
import app.util.DoneCallback;
import app.util.PermissionChecker;

/*
 * Class Main Objective: Is where the Branch Information Tab is instantiated.
 */
public class BranchInformationActivity extends BaseActivity2 implements StringEventListener, DoneCallback {

    /**
     * Extra key for the branch id when the screen is opened by a plain intent rather than a
     * deeplink.
     */
    private static final String BUNDLE_EXTRA_BRANCH_DETAILS_ID = "branchDetailsId";
    public BranchDetailsFragment detailsFragment;
    public PermissionChecker locationPermissions;
    private Context context;
    private Logger logger;
    // controller holding the branch search parameters
    public BranchInformationController searchParams;
    private LocationManager locationManager;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Tag last reported through onSecond, used to look up the fragment whose title is being set.
     */
    private String currentTag;
    /**
     * Last GPS fix read after a granted permission; set back to null whenever the location is
     * cleared, retried or denied.
     */
    private Location lastLocation;
    /**
     * The first three subscriptions below are opened in subscribeEvents from onResume and released
     * in unsubscribeEvents from onPause.
     */
    private Subscription detailsSubscription;
    private Subscription branchSubscription;
    private Subscription lookupSubscription;
    private Subscription locationSubscription;

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    private Toolbar toolbar;

    public String currentFragmentName;
    /**
     * Stays empty until a deeplink query or an extra supplies an id; the details view uses it when
     * no branch object is passed.
     */
    private String branchId = "";
    public BranchTabsFragment tabsFragment;

    /**
     * Branch parcel from the most recent onNewIntent for the details route; it may be null if the
     * extra is absent.
     */
    DataBranchInformation selectedBranch;
    private ContractorAssistController settings;
    private void clearBackStack() {
        // popBackStack only queues the pop, so the count read on each pass stays the same, and one
        // pop is queued for every entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
    }

    /**
     * Must run after branchId and searchParams are set in onCreate, because the details fragment
     * copies both here; this activity is handed to the tabs fragment as markerSelector and to the
     * details fragment as sessionState.
     */
    private void setupFragments(Bundle extras){
        tabsFragment = BranchTabsFragment.newInstance(extras);
        tabsFragment.markerSelector = this;
        detailsFragment = new BranchDetailsFragment();
        // configure details fragment
        detailsFragment.branchId = branchId;
        detailsFragment.sessionState = this;
        detailsFragment.branchManager = searchParams;
    }
    /*
    Handles branch searching via deeplink
     */
    private void handleDeeplink(Uri uri){
        // The checks are case-sensitive, run against the whole URI string and are tried in order,
        // so a URI containing both "Map" and "BranchDetails" goes to the lookup. The details URI
        // is lowercased before parsing, so a query of q=AB12 gives branchId "ab12".
        if(uri.toString().contains("Map")){
            currentFragmentName = "branchLookup";
        } else if (uri.toString().contains("BranchDetails")){
            currentFragmentName = "branchDetails";
            branchId = AppUtils.parseQueryParams(uri.toString().toLowerCase(Locale.getDefault())).get("q");
        } else {
            // currentFragmentName stays null here, so onCreate closes the screen.
            logger.logWithFlag("BranchInformationActivity", 'e', "Unhandled deeplink", true);
        }
    }

    /*-------------------------  Show Fragment Methods   -----------------------*/
    @SuppressLint("CommitTransaction")
    private void showBranchDetails(boolean first, DataBranchInformation branchDetailsData) {
        // The id comes from the passed branch when there is one; otherwise it falls back to the
        // branchId set at startup.
        String branchDetailsId = "";

        // On a later switch, older entries are popped so the new view replaces them.
        if (!first) {
            clearBackStack();
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        if (branchDetailsData == null) {
            branchDetailsId = branchId;
        } else {
            branchDetailsId = branchDetailsData.branchId;
        }

        // configure details fragment
        detailsFragment.branchId = branchDetailsId;
        // This is null on the startup path, in which case the fragment only receives the id.
        detailsFragment.branch = branchDetailsData;


        //show branch details root fragment
        commitFragment(fragmentTransaction, detailsFragment, first, "BranchDetailsFragment", IdRes.standardContainer);
    }

    @SuppressLint("CommitTransaction")
    private void showBranchLookup(boolean first) {

        if (!first) {
            clearBackStack();
        }

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        //show branch lookup root fragment
        commitFragment(fragmentTransaction, tabsFragment, first, "BranchLookupFragment", IdRes.standardContainer);
    }

    /**
     * Builds an intent for the lookup route; the whole extras bundle reaches
     * BranchTabsFragment.newInstance through setupFragments.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, BranchInformationActivity.class);
        intent.putExtra("closeOnResultKey", true);
        intent.putExtra("currentFragment", "branchLookup");
        intent.putExtra("branchLookupSettings", 111);
        return intent;
    }

    /*
        Subscribe to LocationPermission Events
         */
    private void subscribeEvents() {

        // A found event triggers a permission request, while cleared and retry events reset
        // lastLocation and redraw the lookup view.
        branchSubscription = locationPermissions.locationFoundSubject.subscribe(onLocationFound);
        detailsSubscription = locationPermissions.locationClearedSubject.subscribe(onLocationCleared);
        lookupSubscription = locationPermissions.locationRetrySubject.subscribe(onLocationRetry);
    }

    /*
    Unsubscribe from LocationPermission Events
     */
    private void unsubscribeEvents() {
        // These three fields were assigned in onResume, which the lifecycle runs before every
        // onPause.
        branchSubscription.unsubscribe();
        detailsSubscription.unsubscribe();
        lookupSubscription.unsubscribe();

        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
    }

    @Override
    public void onFlagChanged(Boolean isSelected) {
        // Flag changes are ignored by this screen.
        return;
    }

    @Override
    public void onDone() {
        // Recolors the lookup search bar with the color resource from getFragmentColor; nothing
        // changes when that returns null or the tabs fragment has no search container yet.
        int fragColor;

        Integer fragmentColor = getFragmentColor();
        if (fragmentColor != null) {
            fragColor = fragmentColor.intValue();
            if (tabsFragment.searchContainer != null) {
                tabsFragment.searchContainer.setBackgroundColor(getResources().getColor(fragColor));
            }
        }
    }

    @Override
    public void onSecond(String tag) {
        this.currentTag = tag;
        Fragment f = getSupportFragmentManager().findFragmentByTag(this.currentTag);
        if (f instanceof BranchTabsFragment) {
            setScreenTitle(getResources().getString(StringRes.lookup_title));
            onDone();
            toolbar.setTitle("");
        } else if (f instanceof BranchDetailsFragment) {
            setScreenTitle(getResources().getString(StringRes.details_title));
            toolbar.setTitle("");
        }
    }

    @Override
    public void onFirst(String tag) {
    }

    /**
     * The event payload is ignored; only the fact that an event arrived matters.
     */
    private Action1<Object> onLocationFound = new Action1<Object>() {
        @Override
        public void call(Object o) {
            // request location permissions for users current location
            locationPermissions.requestLocationPermission(currentActivity);
        }
    };

    private Action1<Object> onLocationCleared = new Action1<Object>() {
        @Override
        public void call(Object o) {
            lastLocation = null;
            // since locationCleared location has been reset, refresh fragment
            showBranchLookup(true);
        }
    };

    private Action1<Object> onLocationRetry = new Action1<Object>() {
        @Override
        public void call(Object o) {
            lastLocation = null;
            // location has been reset, refresh fragment
            showBranchLookup(true);
        }
    };

    @Override
    public void onBackPressed() {
        // With an empty back stack the default back behavior runs; otherwise the top entry is
        // popped using the manager cached by the last show call or by onCreate.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These settings are used here only to detect an Espresso test run.
        settings  = ServiceLocator.get(ContractorAssistController.class);

        currentActivity = this;
        context = getApplicationContext();
        isTopLevelScreen = true;
        toolbar = (Toolbar)findViewById(getToolbarId());
        setupToolbar(toolbar);

        // Up navigation is enabled except when the code runs under Espresso.
        if (!settings.isEspressoPresent()) {
            setNavigationEnabled(true);
        }

        logger = ServiceLocator.get(Logger.class);

        //expose controller instance
        searchParams = ServiceLocator.get(BranchInformationController.class);

        // initialize location permission
        locationPermissions = ServiceLocator.get(PermissionChecker.class);
        // Read again in onRequestPermissionsResult to get the last GPS fix.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A deeplink takes precedence over intent extras. A plain intent with no extras is
        // treated as empty extras.
        Uri uri = getIntent().getData();
        // On the deeplink path the extras are not read for routing, but setupFragments still
        // receives them.
        if(uri != null){
            handleDeeplink(uri);
        } else {
            if (getIntent().getExtras() == null || getIntent().getExtras().isEmpty()) {
                logger.log("BranchInformationActivity", 'e', "Branch Information Intent Extras were empty.");
            } else {
                //get current fragment
                if (getIntent().getExtras().getString("currentFragment") != null) {
                    currentFragmentName = getIntent().getExtras().getString("currentFragment");
                } else {
                    logger.log("BranchInformationActivity", 'e', "CURRENT_FRAGMENT_KEY empty.");
                }

                //get branch details id
                if (getIntent().getExtras().getString(BUNDLE_EXTRA_BRANCH_DETAILS_ID) != null) {
                    branchId = getIntent().getExtras().getString(BUNDLE_EXTRA_BRANCH_DETAILS_ID);
                } else {
                    logger.log("BranchInformationActivity", 'e', "BUNDLE_EXTRA_BRANCH_DETAILS_ID empty.");
                }
            }
        }

        // The returned color is discarded here; onDone reads it again when the lookup view
        // appears.
        getFragmentColor();

        // Null extras are replaced by an empty bundle, so newInstance always receives a bundle.
        setupFragments(getIntent().getExtras() != null ?  getIntent().getExtras() : new Bundle());

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // check which fragment to be shown via intent extras
        if (currentFragmentName == null) {
            // No route was given (an unhandled deeplink, or extras without one): return to the
            // previous screen.
            finish();
        } else if (currentFragmentName.equalsIgnoreCase("branchDetails")) {
            // show branch details if selected
            showBranchDetails(true, null);
        } else if (currentFragmentName.equalsIgnoreCase("branchLookup")) {
            // show branch lookup
            showBranchLookup(true);
        } else {
            // Any other named route stops startup.
            logger.log("BranchInformationActivity", 'e', "Branch Information fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        // An intent with no extras changes nothing.
        if (extras != null) {
            //Retrieve current fragment from intent extras
            currentFragmentName = extras.getString("currentFragment");
            // handle branch details
            if (currentFragmentName.equalsIgnoreCase("branchDetails")) {
                // Remove old DataBranchInformation and get new DataBranchInformation object file
                selectedBranch = (DataBranchInformation) extras.getParcelable("branchDetailsData");
                showBranchDetails(false, selectedBranch); // show branch details if requested
                //handle branch lookup
            } else if (currentFragmentName.equalsIgnoreCase("branchLookup")) {
                // return to branch lookup if requested
                showBranchLookup(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location events while the activity is not in the foreground.
        unsubscribeEvents();
    }

    /**
     * Request code of the location permission request.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 200;


    /**
     * Receives the result of the permission and filters it to only handle the permissions that were needed.
     * If permission is given, you can get last location.
     *
     * @param requestCode  code of permission
     * @param permissions  requested permissions
     * @param grantResults results of the request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The checker receives every result before this class reacts, and only request code 200 is
        // handled below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // A grant needs a non-empty result, a granted first entry and the checker's
                // confirmation for permissions[0]. getLastKnownLocation returns null when no GPS
                // fix is cached, and then the search coordinates keep their previous values.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && locationPermissions.hasPermission(permissions[0])) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        searchParams.latitude = lastLocation.getLatitude();
                        searchParams.longitude = lastLocation.getLongitude();
                    }
                    // update branchLookupFragment now that user location has been found
                    showBranchLookup(true);
                } else {
                    // On a denial or an empty result, the lookup view is redrawn without a
                    // location.
                    lastLocation = null;
                    // hide markerPin if no location found
                    showBranchLookup(true);
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribeEvents in onPause, so each resume opens exactly one set of
        // subscriptions.
        subscribeEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
