/*
 * Shows the stock-list export screen. onCreate reads a list of StockListItem entries from the
 * common bundle and shows a TruckStockListExportFragment for them, using the region held by the
 * shared BaseViewModel. When onFlagChanged receives false, it builds the stock page intent and
 * routes to the stocks landing through AppRouter. The options menu makes the third item visible.
 */
package com.selveno.presentation.activity;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import app.data.BaseViewModel;
import logging.Logger;
import app.navigation2.NavigationIntents;
import com.selveno.presentation.R;
import app.domain.LandingType;
import util.AppRouter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckStockListExportFragment;

import java.util.ArrayList;

import koin.locator.ServiceLocator;

/**
 * Shows the stock-list export screen for the current region and logs out when onFlagChanged
 * reports false.
 */
public class TruckStockListExportActivity extends BaseActivity2 implements StringEventListener {
    TruckStockListExportFragment exportFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    static {
        TruckStockListExportActivity.class.toString();
    }

    @Override
    protected int getToolbarId() {
        return R.id.id_toolbar;
    }


    @Override
    public void onFirst(String message) {

    }

    @Override
    public void onSecond(String message) {

    }

    /**
     * Set before super.onCreate and later used by onFlagChanged to build the stock page intent.
     */
    private Context context;

    /**
     * Sets the export title on the toolbar, then replaces the fragment container with a fresh
     * export fragment.
     */
    private void showExportFragment(String region, ArrayList<StockListItem> items) {
        setToolbarTitle(getResources().getString(R.string.stock_list_export_title));

        exportFragment = TruckStockListExportFragment.newInstance(region, items);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(
                fragmentTransaction,
                exportFragment,
                true,
                TruckStockListExportFragment.TAG,
                R.id.id_fragment_container);
    }

    @Override
    public void onFlagChanged(Boolean answer) {
        // A true answer is ignored; only false leads to navigation.
        if (!answer) {
            NavigationIntents intents = ServiceLocator.get(NavigationIntents.class);
            Intent i = intents.createStockPageIntent(context);
            AppRouter.launch(this, LandingType.STOCKS, i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        final Logger logger = ServiceLocator.get(Logger.class);
        this.activity = this;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setSupportToolbar(toolbar);
        this.setHomeEnabled(true);

        Bundle b = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
        // The empty list is used only when the bundle is missing; with a bundle, the value is
        // whatever getParcelableArrayList returns for replenishmentStockListItem.
        ArrayList<StockListItem> exportList = new ArrayList<>();
        if (b != null)
            exportList = b.getParcelableArrayList("replenishmentStockListItem");

        // The region comes from the BaseViewModel registered in ServiceLocator, not from the
        // intent.
        showExportFragment(ServiceLocator.get(BaseViewModel.class).getRegion(), exportList);
    }

    /**
     * Relies on thirdMenuItem having been set by the base menu setup, which is why
     * onCreateOptionsMenu calls it after super.
     */
    public void enableExportMenu() {
        this.showThirdMenu = true;
        this.thirdMenuItem.setVisible(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        enableExportMenu();

        return true;
    }

}
