/*
 * Shows the orders of one stock list item. start packs the item into a nested bundle and launches
 * the activity. onCreate unpacks the item, titles the toolbar with the list name plus " Orders",
 * and commits a warehouse fragment built from it. The options menu is adjusted after the base
 * class sets it up: the primary item is hidden and the secondary one shown.
 */
package com.selveno.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity2;
import resources.IdRes;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.presentation.coreFragments.TruckListWarehouseFragment;

import app.api.StringEventListener;

/**
 * Shows the orders of a single {@link StockListItem}.
 */
public class StockOrderHistoryDetailActivity extends BaseActivity2 implements StringEventListener {

	private TruckListWarehouseFragment warehouseFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	StockListItem stockItem;

	/**
	 * The item is stored as a parcelable under "StockListItemKey" inside the nested bundle that
	 * onCreate reads back.
	 */
	public static void start(Context context, StockListItem stockItem) {
		Intent starter = new Intent(context, StockOrderHistoryDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("StockListItemKey", stockItem);
		starter.putExtra("commonBundleForAllScanAndStockItems", bundle);
		starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(starter);
	}

	/**
	 * primaryMenuItem may be null and is checked, but secondaryMenuItem is used directly, so it
	 * must exist by the time this runs.
	 */
	public void showDetailMenu() {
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
		this.currentActivity = this;
		mainToolbar = findViewById(getToolbarId());
		setupToolbar(mainToolbar);
		configureNavigation(true);
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
			if (bundle != null) {
				stockItem = bundle.getParcelable("StockListItemKey");
			}
		}
		// A missing bundle or item leaves stockItem null, which gives the title " Orders" and a
		// fragment built with a null item.
		String listName = stockItem != null ? stockItem.listName : "";
		setToolbarTitle(listName + " Orders");
		warehouseFragment = TruckListWarehouseFragment.newInstanceWithOptions(stockItem, false, true);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		showFragment(fragmentTransaction, warehouseFragment, true, TruckListWarehouseFragment.TAG, IdRes.fragmentContainer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The base menu setup runs first, so the visibility changes made here are the last ones
		// applied.
		super.onCreateOptionsMenu(menu);
		showDetailMenu();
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
