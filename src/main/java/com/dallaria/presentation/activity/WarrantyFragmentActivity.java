package com.dallaria.presentation.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * Hosts the entitlement search, results and service-history screens in one container and reacts to
 * lifecycle callbacks the fragments send through StringEventListener.
 */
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
    private boolean fromProductSearch;
    private File downloadFile;
    /**
     * The download item of the options menu; hidden until the results screen resumes.
     */
    private MenuItem downloadMenuItem;
    private boolean titleUpdated;
    private boolean downloadAvailable;
    private boolean initialized;
    /**
     * The download listener passes this reference to FileDownloader as the host activity.
     */
    private Activity hostActivity = this;

    private void configureOptionsMenu(Menu menu) {
        this.filterMenuItem = menu.findItem(IdRes.menuFilter);
        this.filterMenuItem.setVisible(false);
        this.cartMenuItem = menu.findItem(IdRes.menuCart);
        this.cartMenuItem.setVisible(true);
        // Opening the cart for anyone but a guest requires an options menu inflated with a cart
        // item; a guest is sent to login instead.
        this.cartMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                WarrantyFragmentActivity.this.runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        if (WarrantyFragmentActivity.this.session.getUserRole() != UserRole.GUEST) {
                            String string2 = AppConfig.baseUrl + "/checkout/cart/";
                            String string3 = "/customer/account/login/?referer=";
                            String string4 = "Cart";
                            IntentNavigator.openUrl(WarrantyFragmentActivity.this, string2, string3, string4);
                        } else {
                            AuthNavigator.startLogin(WarrantyFragmentActivity.this);
                        }
                    }
                });
                // Returning false leaves the click open to the framework's default menu handling.
                return false;
            }
        });
        this.downloadMenuItem = menu.findItem(IdRes.menuDownload);
        // The download item stays hidden until the results screen reports that it has resumed.
        this.downloadMenuItem.setVisible(false);
        this.downloadMenuItem.setOnMenuItemClickListener(this.downloadClickListener);
    }

    private boolean permissionGranted = false;
    /**
     * Depends on downloadFile and permissionGranted at click time, so it picks up whatever values
     * they hold at that moment.
     */
    private MenuItem.OnMenuItemClickListener downloadClickListener = new MenuItem.OnMenuItemClickListener(){

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            FileDownloader.download(WarrantyFragmentActivity.this.permissionGranted, WarrantyFragmentActivity.this.hostActivity, WarrantyFragmentActivity.this.downloadFile, WarrantyFragmentActivity.this.getString(StringRes.downloadTitle), WarrantyFragmentActivity.this.getString(StringRes.downloadDescription));
            return false;
        }
    };

    private void createFragments() {
        this.searchFragment = new EntitlementSearchFragment();
        this.resultsFragment = new EntitlementResultsFragment();
        this.serviceDetailFragment = new WarrantyServiceSectionDetailFragment();
    }

    /**
     * The transaction is committed inside replaceFragment, so the lint warning is suppressed.
     */
    @SuppressLint(value={"CommitTransaction"})
    private void showResultsFragment(String string2, String string3, String string4, String string5) {
        // A new instance on every call ensures that setArguments is never called on a fragment
        // that is already attached.
        this.resultsFragment = new EntitlementResultsFragment();
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("entitlementResultObject", string2);
        bundle.putString("detailManufacturerKey", string3);
        bundle.putString("sentLastName", string4);
        bundle.putString("isInCalifornia", string5);
        this.resultsFragment.setArguments(bundle);
        this.replaceFragment(this.fragmentTransaction, this.resultsFragment, false, "EntitlementResultsFragment", IdRes.fragmentContainer);
    }

    @SuppressLint(value={"CommitTransaction"})
    private void showServiceDetailFragment(String string2, String string3, String string4) {
        this.setScreenTitle(string3);
        this.serviceDetailFragment = new WarrantyServiceSectionDetailFragment();
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("entitlementResultObject", string2);
        bundle.putString("warrantyResultSectionServiceDetail", string3);
        bundle.putString("detailManufacturerKey", string4);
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
     * The first argument picks the screen and the remaining ones are mapped per screen. For
     * serviceHistory the fifth argument becomes the title and section, and the third becomes the
     * manufacturer key.
     */
    private void showFragment(String string2, String string3, String string4, String string5, String string6, String string7) {
        if (string2.equalsIgnoreCase("entitlementSearch")) {
            this.showSearchFragment();
        } else if (string2.equalsIgnoreCase("entitlementResult")) {
            this.showResultsFragment(string3, string4, string6, string7);
        } else if (string2.equalsIgnoreCase("serviceHistory")) {
            // The argument order differs from showResultsFragment: the section detail comes before
            // the manufacturer key.
            this.showServiceDetailFragment(string3, string5, string4);
        }
    }

    /**
     * Called when a fragment pauses, so its subscription stops delivering events while it is off
     * screen.
     */
    @Override
    public void onFirst(String string2) {
        if (string2.equals("entitlementSearch")) {
            // If this is called before onSecond has subscribed, the subscription is null and this
            // throws.
            this.searchSubscription.unsubscribe();
        } else if (string2.equals("entitlementResult")) {
            this.resultsSubscription.unsubscribe();
        }
    }

    /**
     * Called when a fragment resumes; it subscribes to that fragment's event subject and updates
     * the title and download item.
     */
    @Override
    public void onSecond(String string2) {
        if (string2.equals("entitlementSearch")) {
            // A fresh subscription is made on each resume, so every onSecond has to be paired with
            // an onFirst on pause.
            this.searchSubscription = this.searchFragment.resultSubject.subscribe(this.resultCallback);
            this.setScreenTitle(this.getResources().getString(StringRes.warrantySearchTitle));
            this.titleUpdated = true;
            if (this.downloadMenuItem != null) {
                this.downloadMenuItem.setVisible(false);
            }
        } else if (string2.equals("entitlementResult")) {
            this.setScreenTitle(this.getResources().getString(StringRes.warrantyResultsTitle));
            this.titleUpdated = true;
            this.downloadAvailable = true;
            // There is no null check here, unlike the search branch, so the menu must be created
            // before the results screen resumes.
            this.downloadMenuItem.setVisible(true);
            this.resultsSubscription = this.resultsFragment.busSubject.subscribe(this.resultCallback);
        }
    }

    @Override
    public void onLoadingChanged(Boolean bl) {
    }

    // Routes events emitted by the child fragments to the matching screen.
    private Action1 resultCallback = new Action1(){

        @Override
        public void call(Object event) {
            // The event must be a Map with String values, or the casts throw ClassCastException.
            Map map = (Map)event;
            String string2 = (String)map.get("detailManufacturerKey");
            String string3 = (String)map.get("sentLastName");
            String string4 = (String)map.get("isInCalifornia");
            // A missing section key becomes an empty string instead of null.
            String string5 = !map.containsKey("warrantyResultSectionServiceDetail") ? "" : (String)map.get("warrantyResultSectionServiceDetail");
            string3 = map.containsKey("sentLastName") ? (String)map.get("sentLastName") : string3;
            // The entitlementResult key is checked first, so an event carrying both keys opens the
            // results screen.
            if (map.containsKey("entitlementResult")) {
                WarrantyFragmentActivity.this.showFragment("entitlementResult", (String)map.get("entitlementResult"), string2, string5, string3, string4);
            } else if (map.containsKey("serviceHistory")) {
                // Service history never carries a California flag and always passes an empty
                // string for it.
                WarrantyFragmentActivity.this.showFragment("serviceHistory", (String)map.get("serviceHistory"), string2, string5, string3, "");
            }
        }
    };

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    /**
     * When there are no back-stack entries, the default behaviour applies. A launch from product
     * search closes the activity outright instead of popping.
     */
    @Override
    public void onBackPressed() {
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if (this.fromProductSearch) {
            super.finish();
        } else {
            // This uses the cached manager, which onCreate and each show method set to the support
            // fragment manager.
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
        // The launch bundle goes to the search fragment unchanged as its arguments.
        Bundle bundle2 = this.getIntent().getBundleExtra("bundleKey");
        if (bundle2 != null) {
            this.fromProductSearch = bundle2.getBoolean("warrantyFromProductSearch");
            this.searchFragment.setArguments(bundle2);
        }
        // Empty strings fill the unused parameters, since the search screen ignores them.
        this.showFragment("entitlementSearch", "", "", "", "", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
    public void onRequestPermissionsResult(int n, @NonNull String[] stringArray, @NonNull int[] nArray) {
        super.onRequestPermissionsResult(n, stringArray, nArray);
        // A result of -1 means denied. An empty result, which a cancelled request can produce,
        // does not start the scanner.
        if (nArray.length > 0 && nArray[0] != -1) {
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
