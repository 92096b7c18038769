/*
 * Shows a manual pick screen for one stock list. Callers go through start, which packs the
 * StockListItem into the common bundle that onCreate unpacks. The item sets the toolbar title and
 * builds the TruckManualPickFragment. Its list type and id also go to the scanner when the scan
 * item is tapped. The activity reports itself to ActivityTracker as active on resume and inactive
 * on destroy.
 */
package com.selveno.presentation.activity;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import com.selveno.presentation.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckManualPickFragment;

import logging.Logger;

import app.domain.ScanMode;

import koin.locator.ServiceLocator;

public class TruckManualPickActivity extends BaseActivity2 implements StringEventListener {
    private TruckManualPickFragment pickFragment;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private StockListItem stockListItem;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context; the bundle and item keys
     * written here match the ones onCreate reads.
     */
    public static void start(Context context, StockListItem stockListItem) {
        Intent intent = new Intent(context, TruckManualPickActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        b.putParcelable("StockListItemKey", stockListItem);
        intent.putExtra("commonBundleForAllScanAndStockItems", b);

        context.startActivity(intent);
    }


    /**
     * Shows only the scan item; the second item is hidden but still handed to the fragment through
     * bindMenuItem.
     */
    public void configureMenu() {

        showFourthMenu = false;
        showSecondMenu = false;
        showThirdMenu = false;

        showFirstMenu = true;


        if (this.firstMenuItem != null) {
            this.firstMenuItem.setVisible(showFirstMenu);
            this.firstMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_scan));

            this.firstMenuItem.setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {

                            if (TruckManualPickActivity.this.pickFragment.getView()!= null)
                                TruckManualPickActivity.this.pickFragment.getView().requestFocus();

                            Intent intent = new Intent(getBaseContext(), ScannerActivity.class);
                            intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
                            // The list type and id come from the item captured in onCreate;
                            // fromManualPick set to true marks this screen as the caller.
                            intent.putExtra("stockListTypeKey", TruckManualPickActivity.this.stockListItem.listType);
                            intent.putExtra("fromManualPick", true);
                            intent.putExtra("stockListIdKey", TruckManualPickActivity.this.stockListItem.listId);

                            // Request code 1; onActivityResult below only defers to the base
                            // class, so a returning scan triggers no reload in this class.
                            TruckManualPickActivity.this.activity.startActivityForResult(intent, 1);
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

            // Even though it is hidden, the second item is passed to the fragment, which receives
            // it through bindMenuItem.
            this.pickFragment.bindMenuItem(this.secondMenuItem);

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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Logger logger = ServiceLocator.get(Logger.class);

        this.activity = this;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportToolbar(toolbar);
        this.setHomeEnabled(true);



        // The bundle is read without first checking getExtras; when it is absent, getBundleExtra
        // returns null and stockListItem stays null.
        Bundle b = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
        if (b != null) {
            stockListItem = b.getParcelable("StockListItemKey");
        }

        // Falls back to the generic title when the item or its name is null or the name is empty;
        // for example, listName "" shows R.string.truck_list_title.
        if (stockListItem != null && stockListItem.listName != null && !stockListItem.listName.isEmpty())
            setToolbarTitle(stockListItem.listName);
        else
            setToolbarTitle(getResources().getString(R.string.truck_list_title));


        // The fragment gets the same item, which is null when the intent carried none.
        pickFragment = TruckManualPickFragment.newInstance(this.stockListItem);
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(
                fragmentTransaction,
                pickFragment,
                true,
                TruckManualPickFragment.TAG,
                R.id.id_fragment_container);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        configureMenu();

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set true on every resume but false only in onDestroy, so the tracker still sees
        // the activity as active while it is paused or stopped.
        ActivityTracker.setActive(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityTracker.setActive(this, false);
    }
}
