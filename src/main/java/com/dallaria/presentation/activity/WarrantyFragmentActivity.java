/*
 * Hosts a warranty entitlement flow that swaps a search screen, a results screen and a
 * service-detail screen into one container. onSecond is called with a screen name; it subscribes
 * resultCallback to that screen's fragment subject, sets the title and shows or hides the download
 * item, and onFirst drops that subscription. The results fragment makes these calls from its
 * onResume and onPause. Each event that reaches resultCallback is a map whose keys pick the next
 * screen through showFragment, which builds the fragment with a Bundle under the same keys. Back
 * navigation pops those screens, or finishes at once when launched from product search.
 */
package com.dallaria.presentation.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallaria.presentation.coreFragments.EntitlementResultsFragment;
import com.dallaria.presentation.coreFragments.EntitlementSearchFragment;
import com.dallaria.presentation.coreFragments.pagesForEntitlement.sectionsDetailsFragments.WarrantyServiceSectionDetailFragment;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import app.resources.ColorIds;
import resources.IdRes;
import resources.StringRes;
import app.util.AuthNavigator;
import app.util.FileDownloader;
import app.util.IntentNavigator;
import logging.Logger;
import koin.locator.ServiceLocator;
import app.domain.UserRole;
import rx.Subscription;
import app.config.AppConfig;

import rx.functions.Action1;

import java.io.File;
import java.util.Map;

public class WarrantyFragmentActivity
extends BaseActivity2
implements StringEventListener {
    private EntitlementSearchFragment searchFragment;
    private WarrantyServiceSectionDetailFragment serviceDetailFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Subscription searchSubscription;
    private Subscription resultsSubscription;
    private EntitlementResultsFragment resultsFragment;
    private MenuItem filterMenuItem;
    private Toolbar toolbar;
    /**
     * Read from the launch bundle's "warrantyFromProductSearch" flag; when true, back from a
     * stacked screen finishes the activity instead of popping.
     */
    private boolean fromProductSearch;
    /**
     * Handed to FileDownloader each time the download item is tapped.
     */
    private File downloadFile;
    /**
     * The download item of the options menu; hidden until the results screen resumes.
     */
    private MenuItem downloadMenuItem;
    private boolean titleUpdated;
    private boolean downloadAvailable;
    private boolean initialized;
    /**
     * The activity itself, typed as Activity for the FileDownloader call.
     */
    private Activity hostActivity = this;

    /**
     * Runs from onCreateOptionsMenu after inflation, so the menu must hold the filter, cart and
     * download items or findItem yields null here. The download item starts hidden; onSecond for
     * the results screen reveals it, and onSecond for the search screen hides it again.
     */
    private void configureOptionsMenu(Menu menu) {
        this.filterMenuItem = menu.findItem(IdRes.menuFilter);
        this.filterMenuItem.setVisible(false);
        this.cartMenuItem = menu.findItem(IdRes.menuCart);
        this.cartMenuItem.setVisible(true);
        this.cartMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                WarrantyFragmentActivity.this.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        // Guests are sent to login; other roles open the cart URL together with a
                        // login-redirect path and a source label.
                        if (WarrantyFragmentActivity.this.session.getUserRole() != UserRole.GUEST) {
                            String cartUrl = AppConfig.baseUrl + "/checkout/cart/";
                            String loginRedirect = "/customer/account/login/?referer=";
                            String source = "Cart";
                            IntentNavigator.openUrl(WarrantyFragmentActivity.this, cartUrl, loginRedirect, source);
                        } else {
                            AuthNavigator.startLogin(WarrantyFragmentActivity.this);
                        }
                    }
                });
                // Returning false leaves the click unconsumed, so normal menu handling still
                // proceeds.
                return false;
            }
        });
        this.downloadMenuItem = menu.findItem(IdRes.menuDownload);
        this.downloadMenuItem.setVisible(false);
        this.downloadMenuItem.setOnMenuItemClickListener(this.downloadClickListener);
    }

    /**
     * Passed unchanged to FileDownloader as the permission state.
     */
    private boolean permissionGranted = false;
    private MenuItem.OnMenuItemClickListener downloadClickListener = new MenuItem.OnMenuItemClickListener(){

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            FileDownloader.download(WarrantyFragmentActivity.this.permissionGranted, WarrantyFragmentActivity.this.hostActivity, WarrantyFragmentActivity.this.downloadFile, WarrantyFragmentActivity.this.getString(StringRes.downloadTitle), WarrantyFragmentActivity.this.getString(StringRes.downloadDescription));
            return false;
        }
    };

    /**
     * The search instance made here is the one showSearchFragment reuses and onSecond subscribes
     * to; the results and detail instances are replaced by fresh ones each time those screens are
     * shown.
     */
    private void createFragments() {
        this.searchFragment = new EntitlementSearchFragment();
        this.resultsFragment = new EntitlementResultsFragment();
        this.serviceDetailFragment = new WarrantyServiceSectionDetailFragment();
    }

    @SuppressLint(value={"CommitTransaction"})
    private void showResultsFragment(String resultObject, String manufacturerKey, String lastName, String isInCalifornia) {
        this.resultsFragment = new EntitlementResultsFragment();
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("entitlementResultObject", resultObject);
        bundle.putString("detailManufacturerKey", manufacturerKey);
        bundle.putString("sentLastName", lastName);
        bundle.putString("isInCalifornia", isInCalifornia);
        this.resultsFragment.setArguments(bundle);
        this.replaceFragment(this.fragmentTransaction, this.resultsFragment, false, "EntitlementResultsFragment", IdRes.fragmentContainer);
    }

    @SuppressLint(value={"CommitTransaction"})
    private void showServiceDetailFragment(String resultObject, String serviceDetail, String manufacturerKey) {
        this.setScreenTitle(serviceDetail);
        this.serviceDetailFragment = new WarrantyServiceSectionDetailFragment();
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("entitlementResultObject", resultObject);
        bundle.putString("warrantyResultSectionServiceDetail", serviceDetail);
        bundle.putString("detailManufacturerKey", manufacturerKey);
        this.serviceDetailFragment.setArguments(bundle);
        this.replaceFragment(this.fragmentTransaction, this.serviceDetailFragment, false, "EntitlementResultsServiceHistoryDetailFragment", IdRes.fragmentContainer);
    }

    @SuppressLint(value={"CommitTransaction"})
    private void showSearchFragment() {
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        this.replaceFragment(this.fragmentTransaction, this.searchFragment, true, "EntitlementSearchFragment", IdRes.fragmentContainer);
    }

    /**
     * Matches screen names case-insensitively; an unknown name shows nothing.
     */
    private void showFragment(String screen, String resultObject, String manufacturerKey, String serviceDetail, String lastName, String isInCalifornia) {
        if (screen.equalsIgnoreCase("entitlementSearch")) {
            this.showSearchFragment();
        } else if (screen.equalsIgnoreCase("entitlementResult")) {
            this.showResultsFragment(resultObject, manufacturerKey, lastName, isInCalifornia);
        } else if (screen.equalsIgnoreCase("serviceHistory")) {
            this.showServiceDetailFragment(resultObject, serviceDetail, manufacturerKey);
        }
    }

    @Override
    public void onFirst(String screen) {
        if (screen.equals("entitlementSearch")) {
            this.searchSubscription.unsubscribe();
        } else if (screen.equals("entitlementResult")) {
            this.resultsSubscription.unsubscribe();
        }
    }

    @Override
    public void onSecond(String screen) {
        if (screen.equals("entitlementSearch")) {
            this.searchSubscription = this.searchFragment.resultSubject.subscribe(this.resultCallback);
            this.setScreenTitle(this.getResources().getString(StringRes.warrantySearchTitle));
            this.titleUpdated = true;
            if (this.downloadMenuItem != null) {
                this.downloadMenuItem.setVisible(false);
            }
        } else if (screen.equals("entitlementResult")) {
            this.setScreenTitle(this.getResources().getString(StringRes.warrantyResultsTitle));
            this.titleUpdated = true;
            this.downloadAvailable = true;
            this.downloadMenuItem.setVisible(true);
            this.resultsSubscription = this.resultsFragment.busSubject.subscribe(this.resultCallback);
        }
    }

    @Override
    public void onLoadingChanged(Boolean loading) {
    }

    // Routes events emitted by the child fragments to the matching screen.
    private Action1 resultCallback = new Action1(){

        @Override
        public void call(Object event) {
            // Every event must be a Map; absent keys leave the matching strings null.
            Map map = (Map)event;
            String manufacturerKey = (String)map.get("detailManufacturerKey");
            String lastName = (String)map.get("sentLastName");
            String isInCalifornia = (String)map.get("isInCalifornia");
            String serviceDetail = !map.containsKey("warrantyResultSectionServiceDetail") ? "" : (String)map.get("warrantyResultSectionServiceDetail");
            lastName = map.containsKey("sentLastName") ? (String)map.get("sentLastName") : lastName;
            // The result key is checked first, so a map holding both keys opens results. For
            // example {"entitlementResult": json, "detailManufacturerKey": "k"} calls
            // showResultsFragment(json, "k", null, null).
            if (map.containsKey("entitlementResult")) {
                WarrantyFragmentActivity.this.showFragment("entitlementResult", (String)map.get("entitlementResult"), manufacturerKey, serviceDetail, lastName, isInCalifornia);
            } else if (map.containsKey("serviceHistory")) {
                // The service-detail screen ignores the California flag, so "" is passed.
                WarrantyFragmentActivity.this.showFragment("serviceHistory", (String)map.get("serviceHistory"), manufacturerKey, serviceDetail, lastName, "");
            }
        }
    };

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed() {
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if (this.fromProductSearch) {
            super.finish();
        } else {
            this.fragmentManager.popBackStack();
        }
    }

    @Override
    @SuppressLint(value={"CommitTransaction"})
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activityContext = this;
        this.initialized = true;
        this.toolbar = (Toolbar)this.findViewById(this.getToolbarId());
        this.setupToolbar(this.toolbar);
        this.setBackEnabled(true);
        this.logger = ServiceLocator.get(Logger.class);
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        this.createFragments();
        Bundle launchBundle = this.getIntent().getBundleExtra("bundleKey");
        if (launchBundle != null) {
            this.fromProductSearch = launchBundle.getBoolean("warrantyFromProductSearch");
            this.searchFragment.setArguments(launchBundle);
        }
        this.showFragment("entitlementSearch", "", "", "", "", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu resource before configureOptionsMenu looks items up by id.
        this.getMenuInflater().inflate(ColorIds.colorPrimary, menu);
        this.configureOptionsMenu(menu);
        return true;
    }

    @Override
    public void onDestroy() {
        this.finish();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            this.searchFragment.launchBarcodeScanner();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
