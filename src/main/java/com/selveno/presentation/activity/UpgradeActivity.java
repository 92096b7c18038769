/*
 * Shows an upgrade screen with a banner and one button, and on tap settles the user's preferred
 * branch before moving on to the home page. A tap sends device info and stores the saved branch id
 * as preferred. It then either runs the nearest-branch lookup at once, or first fetches that
 * branch's details and falls back to the lookup if that request fails. Network state and the
 * BaseViewModel's result and message subjects are observed only between onResume and onPause. Any
 * emission on the result or message subject ends the screen by opening the home page.
 */
package com.selveno.presentation.activity;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.UAShipController;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selveno.domain.models.branchInformation.DataBranchInformation;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import rx.functions.Action1;

import logging.Logger;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Compat;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;

import app.data.BaseViewModel;

import app.domain.LandingType;

import koin.locator.ServiceLocator;

import rx.Subscription;

import resources.ColorRes;
import resources.IdRes;
import res.LayoutRes;

import app.config.DateLocaleProvider;

import app.version.VersionInfo;

import network.NetworkChecker;

public class UpgradeActivity extends AppCompatActivity  {

    private RelativeLayout rootLayout,contentLayout,loadingLayout;
    private ImageView bannerImage ;
    private TextView titleText, subtitleText;
    private Button upgradeButton;

    private Activity hostActivity ;
    private ContractorAssistController userSession;
    private BranchInformationController viewModel;
    private BaseViewModel baseViewModel;
    /**
     * The state, error and branch subscriptions live from onResume to onPause. The nearest-branch
     * pair covers one lookup, and the details pair covers one tap.
     */
    private Subscription stateSubscription;
    private Subscription errorSubscription;
    private Subscription branchSubscription;
    private Subscription nearestBranchSubscription;
    private Subscription nearestBranchErrorSubscription;
    private Subscription detailsSubscription;
    private Subscription detailsErrorSubscription;

    private View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            userSession.sendDeviceInfo(hostActivity);
            String myBranchId = ServiceLocator.get(AppPreferences.class).getMyBranchId(hostActivity);
            userSession.updateUserPreferredBranch(myBranchId);
            final DataBranchInformation preferredBranch = viewModel.getPreferredBranch();
            // With an id and both coordinates non-zero, the nearest-branch lookup runs directly.
            // Otherwise, for example when the stored latitude is 0, the saved branch's details are
            // fetched first.
            if (preferredBranch != null && preferredBranch.branchId != null && preferredBranch.latitude != 0 && preferredBranch.longitude != 0){
                loadNearestBranch();
            }else {
                // These two subscriptions are kept, replaced on each tap and released at destroy.
                if (detailsSubscription != null) {
                    detailsSubscription.unsubscribe();
                }
                if (detailsErrorSubscription != null) {
                    detailsErrorSubscription.unsubscribe();
                }
                detailsSubscription = viewModel.branchDetailsSubject.subscribe(new Action1<DataBranchInformation>() {
                                                             @Override
                                                             public void call(DataBranchInformation dataBranchInformation) {
                                                                 // Details that arrive become the selected branch,
                                                                 // and no nearest lookup follows.
                                                                 viewModel.applyBranchSelection(dataBranchInformation);
                                                             }
                                                         }
                );
                detailsErrorSubscription = viewModel.branchDetailsErrorSubject.subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        // A failed details request falls back to the nearest-branch lookup.
                        loadNearestBranch();
                    }
                });

                // Both listeners are attached before the request, so a reply raised while it runs
                // still reaches them.
                viewModel.requestBranchDetails(myBranchId);
            }
        }
    };

    /**
     * Runs one nearest-branch lookup. On the first reply or error, both subscriptions drop
     * themselves and each other, so later emissions on these subjects are ignored until the next
     * call.
     */
    private void loadNearestBranch() {
        nearestBranchSubscription = viewModel.preferredBranchSubject.subscribe(new Action1<DataBranchInformation>() {
            @Override
            public void call(DataBranchInformation dataBranchInformation) {
                nearestBranchSubscription.unsubscribe();
                nearestBranchErrorSubscription.unsubscribe();
                // A null reply just ends the lookup without changing the selection.
                if(dataBranchInformation != null) {
                    viewModel.applyBranchSelection(dataBranchInformation);
                }
            }
        });
        nearestBranchErrorSubscription = viewModel.preferredBranchErrorSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object data) {
                nearestBranchSubscription.unsubscribe();
                nearestBranchErrorSubscription.unsubscribe();
            }
        });
        // When known, the last device location overwrites the view model's coordinates; otherwise
        // they keep the values they already held.
        Location mLastLocation = ServiceLocator.get(LocationTracker.class).getLastLocation();
        if ((mLastLocation != null)) {
            viewModel.latitude  = mLastLocation.getLatitude();
            viewModel.longitude = mLastLocation.getLongitude();
        }
        double myBranchLat = (Double) viewModel.getBranchPreferences().get("my_branch_lat");
        double myBranchLon = (Double) viewModel.getBranchPreferences().get("my_branch_lon");
        // Stored branch coordinates win when both are non-zero. For example, a stored latitude of
        // 0 makes the search use the device coordinates copied above instead.
        if(myBranchLat != 0 && myBranchLon != 0) {
            viewModel.requestNearestBranchAnyRegion(myBranchLat, myBranchLon);
        }else{
            viewModel.requestNearestBranchAnyRegion(viewModel.latitude, viewModel.longitude);
        }
    }

    /**
     * Receives the network observer's flag: true shows the loading layout and hides the content,
     * and false does the reverse.
     */
    private Action1 stateCallback = new Action1<Boolean>(){

        @Override
        public void call(Boolean isLoading) {
            if(isLoading ) {
                loadingLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }else{
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Any value from the result subject, whatever it holds, leads to the home page.
     */
    private Action1 branchCallback = new Action1(){

        @Override
        public void call(Object data) {
            goToHomePage();
        }
    };

    /**
     * Failures are only logged, and the user still reaches the home page.
     */
    private Action1 errorCallback = new Action1<Throwable>(){

        @Override
        public void call(Throwable error) {
            ServiceLocator.get(Logger.class).e("updateUserInfoFailureHandler/", 'e', error.getMessage());
            goToHomePage();
        }
    };


    /**
     * Customer tags and the stored app version are updated before leaving. The home page gets
     * LandingType.HOME under "landingTypeKey" inside the "bundleKey" bundle, and finish closes
     * this screen so back does not return to it.
     */
    private void goToHomePage() {
        updateCustomerTags();
        this.userSession.storeAppVersionFromPackage();
        Intent intent = new Intent(getBaseContext(), HomePageActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("landingTypeKey",
                LandingType.HOME);
        intent.putExtra("bundleKey", args);
        startActivityForResult(intent, 0);
        finish();	}

    private void subscribeToUpdates() {
        // Network state from NetworkChecker drives stateCallback, and the two subjects feed the
        // exit callbacks.
        stateSubscription = ServiceLocator.get(NetworkChecker.class).observeNetwork(this)
                .subscribe(stateCallback);
        branchSubscription = baseViewModel.resultSubject.subscribe(branchCallback);
        errorSubscription = baseViewModel.messageSubject.subscribe(errorCallback);
    }

    private void unsubscribeAll() {
        if(stateSubscription != null){
            stateSubscription.unsubscribe();
        }
        // These two are non-null here because onPause always follows an onResume that called
        // subscribeToUpdates.
        errorSubscription.unsubscribe();
        branchSubscription.unsubscribe();
    }

    private void updateCustomerTags(){
        ServiceLocator.get(UAShipController.class).updateCustomerTags();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_upgrade);
        viewModel = ServiceLocator.get(BranchInformationController.class);
        userSession  = ServiceLocator.get(ContractorAssistController.class);
        baseViewModel = ServiceLocator.get(BaseViewModel.class);
        // hostActivity lets the click listener pass this activity, since inside the listener this
        // refers to the listener itself.
        hostActivity = this;
        bannerImage =  findViewById(IdRes.upgrade_banner_image);
        rootLayout  = findViewById(IdRes.upgrade_root_layout);
        // rootLayout must already be found at this point, because buildBannerUrl also sets its
        // background color.
        ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(this, buildBannerUrl(), bannerImage);
        upgradeButton = findViewById(IdRes.upgrade_button);
        upgradeButton.setOnClickListener(upgradeClickListener);
        loadingLayout = findViewById(IdRes.upgrade_loading_layout);
        contentLayout = findViewById(IdRes.upgrade_content_layout);
        titleText = findViewById(IdRes.upgrade_title_text);
        subtitleText = findViewById(IdRes.upgrade_subtitle_text);
        titleText.setTypeface(FontLoader.load(this));
        subtitleText.setTypeface(FontLoader.load(this));
    }


    @Override
    protected void onPause() {
        super.onPause();
        unsubscribeAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        subscribeToUpdates();
    }

    @Override
    protected void onDestroy() {
        // The details pair outlives onPause and is released only here.
        if (detailsSubscription != null) {
            detailsSubscription.unsubscribe();
        }
        if (detailsErrorSubscription != null) {
            detailsErrorSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Does more than build the URL. It paints rootLayout with the dark or light background to
     * match the system mode, then asks DateLocaleProvider for the banner URL for that mode and the
     * version parsed from the session label.
     */
    public  String buildBannerUrl(){
        DateLocaleProvider dateProvider = ServiceLocator.get(DateLocaleProvider.class);
        boolean darkMode = Compat.isDarkMode(getApplicationContext());
        // switch up the background color
        if(darkMode){
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_dark));
        }else{
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_light));
        }
        // build up the banner url and return it
        VersionInfo appVersion =  VersionInfo.parse(AppUtils.getSessionLabel(getApplicationContext()));
        return dateProvider.getUpgradeUrl(appVersion, darkMode);
    }

}
