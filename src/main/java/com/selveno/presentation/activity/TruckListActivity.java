/*
 * Shows one truck stock list. onCreate reads the item from the nested intent bundle and two flags
 * from the top-level extras. It titles the toolbar with the list name or a default, and commits a
 * list fragment built from the item and both flags. The menu hides the primary item and shows the
 * secondary one after the base class sets it up.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckListFragment;

import logging.Logger;

import koin.locator.ServiceLocator;

import app.api.StringEventListener;

/**
 * Hosts the {@link TruckListFragment} for a single {@link StockListItem}.
 */
public class TruckListActivity extends BaseActivity2 implements StringEventListener {

	private TruckListFragment listFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	private StockListItem stockItem;
	private boolean enterPoNumber;
	private boolean autoApprove;

	/**
	 * Sets both visibility flags to true. primaryMenuItem is null-checked, but secondaryMenuItem
	 * is used directly, so it must already exist.
	 */
	public void configureMenu() {
		this.tertiaryMenuVisible = true;
		if (this.primaryMenuItem != null) {
			this.primaryMenuItem.setVisible(false);
		}
		this.secondaryMenuVisible = true;
		secondaryMenuItem.setVisible(true);
	}

	@Override
	protected int getToolbarId() {
		return IdRes.toolbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger logger = ServiceLocator.get(Logger.class);
		this.currentActivity = this;
		mainToolbar = findViewById(getToolbarId());
		setupToolbar(mainToolbar);
		configureNavigation(true);

		Logger logger2 = ServiceLocator.get(Logger.class);
		// The item and the flags come from different levels: the item from the nested bundle, the
		// flags from the extras themselves, where a missing key reads as false.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
			if (bundle != null) {
				stockItem = bundle.getParcelable("StockListItemKey");
			}
			enterPoNumber = getIntent().getExtras().getBoolean("stockListEnterPoNumber");
			autoApprove = getIntent().getExtras().getBoolean("stockListAutoApprove");
		}
		// The list name is used only when the item and its name are present and non-empty;
		// otherwise the default truck list title is used.
		String title = stockItem != null
				&& stockItem.listName != null
				&& !stockItem.listName.isEmpty() ? stockItem.listName : getResources().getString(StringRes.truckListTitle);
		setToolbarTitle(title);
		// Without extras, the fragment receives a null item and both flags as false.
		listFragment = TruckListFragment.newInstance(stockItem, enterPoNumber, autoApprove);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		showFragment(fragmentTransaction, listFragment, true, TruckListFragment.TAG, IdRes.fragmentContainer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base menu setup runs first, so the visibility changes in configureMenu are the ones
		// that remain.
		super.onCreateOptionsMenu(menu);
		configureMenu();
		return true;
	}

	@Override
	public void onFlagChanged(Boolean boolVariable) {
	}

	@Override
	public void onFirst(String stringVariable) {
	}

	@Override
	public void onSecond(String stringVariable) {
	}
}
