/*
 * Shows a completed truck shopping list. start packs the item, list id and list name into a nested
 * bundle, and onCreate reads them back. onCreate then titles the toolbar and commits a
 * completed-list fragment built from the item and the id. When the options menu is created,
 * configureMenu hides the extra, secondary and tertiary items and shows the primary one bound to
 * the fragment.
 */
package com.selveno.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;

import com.selveno.domain.models.stock.scanAndStockTruck.ShoppingListItem;
import com.selveno.presentation.coreFragments.TruckCompletedShoppingListFragment;
import com.selveno.presentation.coreFragments.TruckShoppingListToBePickedFragment;

import app.api.StringEventListener;

public class TruckCompletedShoppingListActivity extends BaseActivity2 implements StringEventListener {

	private TruckCompletedShoppingListFragment completedFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;

	private String listName;
	private Integer listId;
	private ShoppingListItem shoppingItem;

	/**
	 * listId is stored with putInt. The activity is launched as a new task, so a context that is
	 * not an activity can start it.
	 */
	public static void start(Context context, ShoppingListItem shoppingItem, Integer listId, String listName) {
		Intent starter = new Intent(context, TruckCompletedShoppingListActivity.class);
		starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putParcelable("stockShoppingListItem", shoppingItem);
		bundle.putInt("stockListIdKey", listId);
		bundle.putString("stockListNameKey", listName);
		starter.putExtra("commonBundleForAllScanAndStockItems", bundle);
		context.startActivity(starter);
	}

	/**
	 * Both visibility flags are set to false before they are used, so the secondary and tertiary
	 * items are hidden whenever they exist.
	 */
	public void configureMenu() {
		this.tertiaryMenuVisible = false;
		this.secondaryMenuVisible = false;
		if (this.extraMenuItem != null) {
			this.extraMenuItem.setVisible(false);
		}

		if (this.primaryMenuItem != null) {
			this.primaryMenuItem.setVisible(true);
			// Returning false leaves the click unconsumed, so the normal menu handling still runs.
			primaryMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return false;
				}
			});
			// Hands the visible item to the fragment; onCreate creates completedFragment before
			// the options menu is built.
			completedFragment.bindScrollMenuItem(primaryMenuItem);
		}
		if (this.secondaryMenuItem != null) {
			this.secondaryMenuItem.setVisible(secondaryMenuVisible);
		}
		if (this.tertiaryMenuItem != null) {
			this.tertiaryMenuItem.setVisible(tertiaryMenuVisible);
		}

	}

	@Override
	protected int getToolbarId() {
		return IdRes.toolbar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = null;
		if (getIntent().getExtras() != null) {
			bundle = getIntent().getExtras().getBundle("commonBundleForAllScanAndStockItems");
		}
		if (bundle != null) {
			shoppingItem = bundle.getParcelable("stockShoppingListItem");
			// getInt returns 0 when the key is absent; without any bundle, listId stays null and
			// is passed on as null.
			listId = bundle.getInt("stockListIdKey");
			listName = bundle.getString("stockListNameKey");
		}
		// A null or empty list name falls back to the default truck list title.
		String title = listName == null || listName.isEmpty() ? getResources().getString(StringRes.truckListTitle) : listName;
		mainToolbar = findViewById(getToolbarId());
		setupToolbar(mainToolbar);
		setToolbarTitle(title);
		configureNavigation(true);
		completedFragment = TruckCompletedShoppingListFragment.newInstance(shoppingItem, listId);
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		showFragment(fragmentTransaction, completedFragment, true, TruckShoppingListToBePickedFragment.TAG, IdRes.fragmentContainer);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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
