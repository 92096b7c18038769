/*
 * Shows a product's specifications. onCreate reads the product from the "productInfo" intent
 * extra, asks the controller for its specs and shows a progress popup. onResume subscribes to the
 * controller's specs subject and error stream. Each specs value is turned into a string map and
 * handed, with the product's title, image and display id, to the specs fragment, which is then
 * committed to the container, and the popup is dismissed. onPause swaps in a fresh specs subject
 * and drops the error subscription, so subscribeToSpecs must run again on each resume.
 */
package com.selveno.presentation.activity;

import app.base.BaseActivity2;
import resources.DrawableRes;
import resources.IdRes;
import app.resources.MenuIds;
import resources.StringRes;
import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsSpecsFragment;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import rx.functions.Action1;

import logging.Logger;

import java.util.LinkedHashMap;

import rx.subjects.BehaviorSubject;

import rx.Subscription;

import app.api.StringEventListener;

/**
 * Manages the scope of the {@link ProductDetailsSpecsFragment} by subscribing to the
 * controller's specs data.
 */
public class SpecificationsFragmentActivity extends BaseActivity2 implements StringEventListener {

	/**
	 * Created once in onCreate and reused for every specs emission; its public fields are
	 * overwritten before each showFragment call.
	 */
	private ProductDetailsSpecsFragment specsFragment;
	private FragmentTransaction fragmentTransaction;
	private FragmentManager fragmentManager;
	private ProductDetailsController specsViewModel;
	Subscription specsSubscription;
	Subscription errorSubscription;
	private EntitlementPopUp progressIndicator;
	DataProductSearch productSearch;
	private MenuItem specsMenuItem;
	/**
	 * Ordered map filled by toStringMap, so the fragment receives the specs in the order the
	 * controller returns them; it starts empty in onCreate.
	 */
	private LinkedHashMap<String, String> specifications;

	private Toolbar toolbar;

	private Activity activity;

	/**
	 * Called from onCreateOptionsMenu after inflation, because findItem needs the inflated menu;
	 * it hides the search action on this screen.
	 */
	private void hideSearchMenuItem(Menu menu) {
		specsMenuItem = menu.findItem(IdRes.actionSearch);
		specsMenuItem.setVisible(false);
	}

	//On start create fragment anyway
	private void createSpecsFragment() {
		specsFragment = new ProductDetailsSpecsFragment();
	}

	//Intent Extra contained product info
	@SuppressLint("CommitTransaction")
	private void showSpecsFragment() {
		// Runs once per specs emission and reads productSearch, which onCreate sets from the
		// intent extras.
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		//Pass the loaded data to the fragment
		specsFragment.specs = specifications;
		specsFragment.description = productSearch.getTitle();
		specsFragment.imageUrl = productSearch.getImageUrl();
		specsFragment.productNumber = productSearch.getDisplayId();

		showFragment(fragmentTransaction, specsFragment, true, "AhriSpecifications", IdRes.fragmentContainer);
	}

	private void subscribeToSpecs() {
		// The subject is kept across resume, so values emitted while paused are replayed here.
		if (specsViewModel.specsSubject == null) specsViewModel.specsSubject = BehaviorSubject.create();
		// Each emission rebuilds the map and recommits the fragment; dismissing the popup here
		// ends the wait that onCreate started.
		specsSubscription = specsViewModel.specsSubject.subscribe(new Action1<Object>() {
			@Override
			public void call(Object specs) {
				specifications = specsViewModel.toStringMap(specs);
				showSpecsFragment();
				progressIndicator.dismiss();
			}
		});
		// An error shows its message in a short toast and also dismisses the popup, so a failed
		// request does not leave the indicator on screen.
		errorSubscription = specsViewModel.specsError.subscribe(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_SHORT).show();
				progressIndicator.dismiss();
			}
		});
	}

	/**
	 * Replaces the subject instead of clearing it, so the next subscribeToSpecs attaches to a new,
	 * empty BehaviorSubject and nothing held by the old one is replayed.
	 */
	private void resetSpecsData() {
		specsViewModel.specsSubject = BehaviorSubject.create();
	}

	@Override
	protected int getToolbarId() {
		return IdRes.toolbar;
	}

	@Override
	public void onSecond(String stringVariable) {
		setToolbarTitle(getResources().getString(StringRes.specificationsTitle));
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack the default behavior closes the activity; otherwise only the
		// top fragment entry is popped.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		} else {
			fragmentManager.popBackStack();
		}
	}

	@SuppressLint("CommitTransaction")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressIndicator = koin.locator.ServiceLocator.get(EntitlementPopUp.class);

		this.currentActivity = this;
		setBackEnabled(true);

		toolbar = findViewById(getToolbarId());
		setupToolbar(toolbar);
		configureNavigation(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(DrawableRes.icBack);
		activity = this;
		specsViewModel = koin.locator.ServiceLocator.get(ProductDetailsController.class);
		this.logger = koin.locator.ServiceLocator.get(Logger.class);

		specifications = new LinkedHashMap<>();

		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		createSpecsFragment();

		// A restored instance requests the specs again from the intent extras.
		if (!getIntent().getExtras().isEmpty()) {
			productSearch = getIntent().getExtras().getParcelable("productInfo");
			if (productSearch != null) {
				specsViewModel.requestProductSpecs(productSearch.getProductId());
				progressIndicator.show(this);
			} else {
				this.logger.log("SpecificationsFragmentActivity", 'e', "Activity could not find Product ID in Intent Extras.");
			}
		} else if (getIntent().getExtras().isEmpty() && savedInstanceState == null) {
			this.logger.log("SpecificationsFragmentActivity", 'e', "Activity Intent Extras were empty.");
			throw new IllegalArgumentException("Activity can not find extras");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuIds.optionsMenu, menu);
		hideSearchMenuItem(menu);
		return true;
	}

	@Override
	public void onDestroy() {
		finish();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Runs on each pause and pairs with subscribeToSpecs in onResume, so the error stream
		// holds one subscription per resume.
		super.onPause();
		resetSpecsData();
		errorSubscription.unsubscribe();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		subscribeToSpecs();
	}

	@Override
	public void onFlagChanged(Boolean boolVariable) {
	}

	@Override
	public void onFirst(String stringVariable) {
	}

}
