/*
 * Hosts the truck-usage list for one pending job and starts the scanner in scan-and-stock mode
 * from the toolbar. onCreate reads the job id, list type, title and supplier list from the
 * launching intent and hands them to TruckUsageListForPendingJobFragment. While the activity is
 * resumed it keeps the latest PendingJob emitted by the repository's pendingJobSubject, and the
 * scan action sends that job and the supplier list to the scanner. When the scanner returns,
 * onActivityResult marks the fragment for reload, and the fragment gets this activity as a title
 * target.
 */
package com.selveno.presentation.activity;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import com.selveno.presentation.R;
import app.services.ScanInventoryRepository;
import app.util.UrlCallback;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.coreFragments.TruckUsageListForPendingJobFragment;

import rx.functions.Action1;

import logging.Logger;

import java.util.ArrayList;

import app.domain.ScanMode;

import koin.locator.ServiceLocator;

import rx.Subscription;

public class TruckListForPendingJobActivity extends BaseActivity2 implements StringEventListener, UrlCallback {
    private TruckUsageListForPendingJobFragment usageFragment;
    private int jobId;
    private String stockListType;
    /**
     * Written only by the pendingJobSubject subscription in onResume; it stays null until the
     * subject emits, and whatever it holds at click time is what the scan action sends.
     */
    private PendingJob pendingJob;

    private ScanInventoryRepository viewModel;
    String title;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * Created in onResume and released in onPause, so the subscription lives only while the
     * activity is in the foreground.
     */
    private Subscription subscription;


    /**
     * Read from the nested common bundle in onCreate and null when the intent or bundle lacks it;
     * the same reference goes to both the fragment and the scanner intent.
     */
    private ArrayList<SupplierForConduit> supplierList;

    /**
     * Called from onCreateOptionsMenu after the base menu setup; the show flags leave only the
     * scan item visible.
     */
    public void configureMenu() {

        showFourthMenu = false;
        showSecondMenu = false;
        showThirdMenu = false;

        showFirstMenu = true;

        // This visibility is replaced by showThirdMenu, which is false, in the null-checked block
        // further down, so the third item ends up hidden.
        this.thirdMenuItem.setVisible(true);


        if (this.firstMenuItem != null) {
            this.firstMenuItem.setVisible(showFirstMenu);
            this.firstMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_scan));

            this.firstMenuItem.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (TruckListForPendingJobActivity.this.usageFragment.getView()!= null)
                                TruckListForPendingJobActivity.this.usageFragment.getView().requestFocus();

                            Intent intent = new Intent(getBaseContext(), ScannerActivity.class);

                            // The supplier list goes on the intent as a top-level extra, while the
                            // pending job goes inside the common bundle built below, so the
                            // scanner has to read each from its own place.
                            intent.putExtra("stockConduitSupplierBranchInfo", supplierList);

                            intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
                            intent.putExtra("stockListTypeKey", stockListType);
                            Bundle b = new Bundle();
                            b.putParcelable("stockListPendingJobKey", pendingJob);
                            intent.putExtra("commonBundleForAllScanAndStockItems", b);


                            // Request code 1 is not checked on return, because onActivityResult
                            // reloads for any result. Returning false leaves the click unconsumed,
                            // so Android still passes it to the normal options-item handling.
                            TruckListForPendingJobActivity.this.activity.startActivityForResult(intent, 1);
                            return false;
                        }

                    }
            );
        }
        if (this.secondMenuItem != null) {
            this.secondMenuItem.setVisible(showSecondMenu);

            this.secondMenuItem.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return false;
                        }

                    }
            );

            // The second item stays hidden but is still handed to the fragment through
            // setupMenuItem; its own listener only returns false.
            this.usageFragment.setupMenuItem(this.secondMenuItem);

        }
        if (this.thirdMenuItem != null) {
            this.thirdMenuItem.setVisible(showThirdMenu);
        }
        if (this.fourthMenuItem != null) {
            this.fourthMenuItem.setVisible(showFourthMenu);
        }
    }


    @Override
    public void onFirst(String message) {

    }

    @Override
    public void onSecond(String message) {

    }

    @Override
    public void onFlagChanged(Boolean answer) {

    }
    @Override
    protected int getToolbarId() {
        return R.id.id_toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload the job data after any returned result
        usageFragment.needsReload = true;


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Logger logger = ServiceLocator.get(Logger.class);

        this.viewModel = ServiceLocator.get(ScanInventoryRepository.class);
        this.activity = this;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportToolbar(toolbar);
        this.setHomeEnabled(true);
        // Without extras, jobId stays 0 and the strings stay null; getInt also yields 0 when only
        // this key is missing.
        if (getIntent().getExtras() != null) {
            jobId = getIntent().getExtras().getInt("stockListJobIdKey");
            stockListType = getIntent().getExtras().getString("stockListTypeKey");
            title = getIntent().getExtras().getString("stockListNameKey");
            Bundle b = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (b != null) {
                supplierList = b.getParcelableArrayList("stockConduitSupplierBranchInfo");
            }
        }
        // A null or empty title falls back to the generic title; for example, an intent without
        // stockListNameKey shows R.string.truck_list_title.
        if (title!= null && !title.isEmpty())
            setToolbarTitle(title);
        else
            setToolbarTitle(getResources().getString(R.string.truck_list_title));

        usageFragment = TruckUsageListForPendingJobFragment.newInstance(jobId, stockListType, supplierList);
        // The fragment gets this activity as jobTitleView; onUrlSelected below turns any string it
        // receives into the toolbar title.
        usageFragment.jobTitleView = this;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(
                fragmentTransaction,
                usageFragment,
                true,
                TruckUsageListForPendingJobFragment.TAG,
                R.id.id_fragment_container);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        configureMenu();

        return true;
    }

    @Override
    public void onUrlSelected(String url) {
        setToolbarTitle(url);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        this.subscription.unsubscribe();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each emission replaces pendingJob, so the scan action sends the most recent job seen
        // while the activity was resumed.
        this.subscription = viewModel.pendingJobSubject.subscribe(new Action1<PendingJob>() {
            @Override
            public void call(PendingJob data) {
                pendingJob = data;
            }
        });

    }
}
