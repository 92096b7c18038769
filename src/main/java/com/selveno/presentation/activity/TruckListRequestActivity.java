/*
 * Opens a stock-list request screen. onCreate takes a StockListItem from the common bundle, plus
 * the PO-number and auto-approve flags from the intent. It titles the toolbar by the item's
 * replenishment source and places a TruckListUsageRequestFragment built from those values. Every
 * menu item ends up hidden; the scan item is wired but not shown.
 */
package com.selveno.presentation.activity;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import com.selveno.presentation.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckListUsageRequestFragment;

import logging.Logger;

import app.domain.ScanMode;

import koin.locator.ServiceLocator;

public class TruckListRequestActivity extends BaseActivity2 implements StringEventListener {
    private TruckListUsageRequestFragment usageFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Both updateTitle and the fragment creation read fields of this item, so it has to be loaded
     * before either runs.
     */
    private StockListItem stockListItem;
    private boolean enterPoNumber;
    private boolean autoApprove;

    /**
     * Picks the title from replenishmentSource: "w" or "W" gives the warehouse request title, and
     * any other value gives the plain request title.
     */
    private void updateTitle() {
        if (stockListItem.replenishmentSource.equalsIgnoreCase("w")) {
            setToolbarTitle(getResources().getString(R.string.warehouse_request_title));
        } else {
            setToolbarTitle(getResources().getString(R.string.request_title));
        }
    }

    /**
     * All four show flags are false, so every existing menu item ends up hidden; the first item
     * still gets the scan icon and a listener even though it stays invisible.
     */
    public void configureMenu() {

        showFourthMenu = false;
        showSecondMenu = false;
        showThirdMenu = false;

        showFirstMenu = false;

        // Overridden by the showThirdMenu value that the null-checked block below applies.
        this.thirdMenuItem.setVisible(true);


        if (this.firstMenuItem != null) {
            this.firstMenuItem.setVisible(showFirstMenu);
            this.firstMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_scan));

            this.firstMenuItem.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            // Unlike the other truck screens, this scan intent carries only the
                            // scan mode, with no list type, list id or pending job.
                            Intent intent = new Intent(getBaseContext(), ScannerActivity.class);
                            intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);

                            // Request code 1; this class does not override onActivityResult, so
                            // any result is left to the base class.
                            TruckListRequestActivity.this.activity.startActivityForResult(intent, 1);
                            return false;
                        }

                    }
            );
        }
        if (this.secondMenuItem != null) {
            this.secondMenuItem.setVisible(showSecondMenu);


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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Logger logger = ServiceLocator.get(Logger.class);

        this.activity = this;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportToolbar(toolbar);
        this.setHomeEnabled(true);
        if (getIntent().getExtras() != null) {
            // The item comes from the nested common bundle, while the two flags below come from
            // the top-level extras.
            Bundle b = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (b != null) {
                stockListItem = b.getParcelable("StockListItemKey");
            }

            // getBoolean returns false for a missing key, so both flags default to false.
            enterPoNumber = getIntent().getExtras().getBoolean("stockListEnterPoNumber");
            autoApprove = getIntent().getExtras().getBoolean("stockListAutoApprove");

        }
        updateTitle();

        // listId is passed as its own argument even though it is read from the same item.
        usageFragment = TruckListUsageRequestFragment.newInstance(stockListItem, stockListItem.listId, enterPoNumber, autoApprove);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(
                fragmentTransaction,
                usageFragment,
                true,
                TruckListUsageRequestFragment.TAG,
                R.id.id_fragment_container);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        configureMenu();

        return true;
    }

}
