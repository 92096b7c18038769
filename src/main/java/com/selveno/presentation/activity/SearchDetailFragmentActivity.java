/*
 * Hosts one of two screens, a parts list or a product's documents, in a single fragment container,
 * chosen by the "currentFragment" intent extra. Each switch goes through prepareFragment, which
 * copies the criteria key, description, image URL and visibility from the intent extras into
 * fields. A show method then packs those fields into the fragment's arguments and commits it
 * through commitFragment, which reuses a back stack entry when one exists. The two fragments move
 * to each other through Rx subjects subscribed in onSecond. Their actions write the new key back
 * into the intent extras before switching, because prepareFragment reads from there.
 */
package com.selveno.presentation.activity;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import app.res.ids.IdResources;
import res.StringResources;
import app.services.EntitlementPopUp;
import app.services.PartsListController;
import app.services.ProductDetailsController;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lornelix.presentation.coreFragments.PartsListFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsDocsFragment;

import rx.Subscription;
import rx.functions.Action1;

import logging.Logger;

import koin.locator.ServiceLocator;

public class SearchDetailFragmentActivity extends BaseActivity2 implements StringEventListener {

	private Toolbar toolbar;

	private PartsListFragment partsFragment;
	private ProductDetailsDocsFragment documentsFragment;
	private FragmentManager fragmentManager;

	/**
	 * Either "productDetailsDocs" or "productDetailsParts" once a screen is shown; openSearch
	 * derives the search mode from it.
	 */
	private String currentFragment;

	private String criteriaKey;
	private String description;
	private String imageUrl;
	/**
	 * Set only by the documents branch of prepareFragment, default true; the parts arguments reuse
	 * whatever value the last documents preparation left.
	 */
	private Boolean visibility = true;

	/**
	 * Subscriptions to the fragments' subjects, replaced in onSecond and released in onDestroy.
	 */
	private Subscription refreshSubscription;
	private Subscription criteriaSubscription;

	@Override
    protected int getToolbarId() {
		return IdResources.toolbar;
	}

	@SuppressLint("CommitTransaction")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		isMainScreen = false;

		toolbar = (Toolbar) findViewById(getToolbarId());
		this.setToolbar(toolbar);
		this.setupDrawer(true);

		this.logger = ServiceLocator.get(Logger.class);

		// A missing extras Bundle yields an empty name, which prepareFragment rejects by throwing
		// an IllegalArgumentException.
		currentFragment = getIntent().getExtras() != null ? getIntent().getExtras().getString("currentFragment") : "";

		ServiceLocator.get(EntitlementPopUp.class).show(this);

		prepareFragment(currentFragment);

		showFragment(currentFragment);

		// Runs after prepareFragment so criteriaKey already holds the key from the extras; the
		// document subjects are reset before the new request is made.
		ProductDetailsController productDetailsController = ServiceLocator.get(ProductDetailsController.class);
		productDetailsController.resetDocumentSubjects();
		productDetailsController.requestProductDocuments(criteriaKey);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		setupMenuItems();
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			// Needed because prepareFragment reads getIntent(), not the intent passed to this
			// method.
			this.setIntent(intent);
			currentFragment = intent.getExtras() != null ? intent.getExtras().getString("currentFragment") : "";

			// clean current back stack
			fragmentManager.popBackStack();

			prepareFragment(currentFragment);
			showFragment(currentFragment);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// do some cleaning
		ServiceLocator.get(PartsListController.class).resetSubjects();
	}

	@Override
	protected void onDestroy() {
		if (refreshSubscription != null) {
			refreshSubscription.unsubscribe();
		}
		if (criteriaSubscription != null) {
			criteriaSubscription.unsubscribe();
		}
		super.onDestroy();
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

	/**
	 * Nothing beyond the default is saved; on recreation onCreate rebuilds the fields from the
	 * intent extras.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


    private void prepareFragment(String fragmentToShow) {
		if (fragmentToShow.equalsIgnoreCase("productDetailsDocs")) {

			// When the extra is absent the field keeps its earlier value.
			if (getIntent().getExtras().getString("documentsCriteriaKey") != null) {
				criteriaKey = getIntent().getExtras().getString("documentsCriteriaKey");
			} else {
				criteriaKey = this.criteriaKey;
			}
			if (getIntent().getExtras().getString("documentsDescription") != null) {
				description = getIntent().getExtras().getString("documentsDescription");
			} else {
				description = this.description;
			}
			imageUrl = getIntent().getExtras().getString("documentsImageUrl", "");
			visibility = getIntent().getExtras().getBoolean("documentsVisibility", true);

			if (documentsFragment == null) {
				documentsFragment = new ProductDetailsDocsFragment();
			}
		} else if (fragmentToShow.equalsIgnoreCase("productDetailsParts")) {

			// Unlike the documents branch, these are read unconditionally, so a missing extra sets
			// the field to null.
			this.description = getIntent().getExtras().getString("partsListModelDescription");
			this.criteriaKey = getIntent().getExtras().getString("partsListCriteriaKey");

			if (partsFragment == null) {
				partsFragment = new PartsListFragment();
			}
		} else {
			// Any other name, including the empty one from onCreate, is logged and rejected.
			logger.e("SearchDetailFragmentActivity", 'e', "Search Details fragmentToShow returned unexpected string.");
			throw new IllegalArgumentException("fragmentToShow returned unexpected string");
		}
	}

	private void showFragment(String fragmentToShow) {
		currentFragment = fragmentToShow;
		if (fragmentToShow.equalsIgnoreCase("productDetailsParts")) {
			showPartsFragment();
		} else if (fragmentToShow.equalsIgnoreCase("productDetailsDocs")) {
			showDocumentsFragment();
		}
	}

	@SuppressLint("CommitTransaction")
	private void showDocumentsFragment() {
		// Re-reads the extras so the fields match the current intent, including a key just written
		// by a subject action.
		prepareFragment("productDetailsDocs");

		Bundle bundle = new Bundle();
		bundle.putString("documentsCriteriaKey", criteriaKey);
		bundle.putString("documentsDescription", description);
		bundle.putString("documentsImageUrl", imageUrl);
		bundle.putBoolean("documentsVisibility", visibility);
		// An existing arguments Bundle is emptied and refilled in place instead of being replaced
		// through setArguments.
		if (documentsFragment.getArguments() != null) {
			documentsFragment.getArguments().clear();
			documentsFragment.getArguments().putAll(bundle);
		}
		else {
			documentsFragment.setArguments(bundle);
		}

		commitFragment(documentsFragment, "ProductDetailsDocsFragment");
	}

	@SuppressLint("CommitTransaction")
	private void showPartsFragment() {
		prepareFragment("productDetailsParts");

		Bundle bundle = new Bundle();
		bundle.putString("partsListCriteriaKey", criteriaKey);
		bundle.putString("partsListModelDescription", description);
		// Uses the visibility left by the documents branch, or true if that branch has not run
		// yet.
		bundle.putBoolean("partsListVisibility", visibility);
		if (partsFragment.getArguments() != null) {
			partsFragment.getArguments().clear();
			partsFragment.getArguments().putAll(bundle);
		}
		else {
			partsFragment.setArguments(bundle);
		}

		commitFragment(partsFragment, "PartsListFragment");
	}

	private void commitFragment(Fragment fragment,String tag) {

		// The class name serves as the back stack entry name, so later calls for the same class
		// can find that entry again.
		String backStateName = fragment.getClass().getName();

		// fragmentManager is assigned here, and onNewIntent and onBackPressed use it, so a
		// fragment must have been committed before they run.
		fragmentManager = getSupportFragmentManager();
		// With flag 0 the pop stops at the newest entry with this name and keeps it; for example,
		// with entries Parts then Docs, showing Parts pops Docs and returns true, so no
		// transaction is made.
		boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);

		boolean isFragmentInStack = fragmentManager.findFragmentByTag(tag) != null;

		if (!fragmentPopped) {
			// fragment not in back stack, create it.
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(IdResources.fragmentContainer, fragment, tag);
			// A fragment already found by its tag still replaces the container content, but
			// without adding another back stack entry.
			if (!isFragmentInStack) {
				transaction.addToBackStack(backStateName);
			}
			// Allows the commit even after the state has been saved, in which case the change may
			// not survive a restore.
			transaction.commitAllowingStateLoss();
		}
	}

	public void openSearch() {
		Intent searchIntent = new Intent(getBaseContext(), SearchActivity.class);

		// "productDetailsDocs" gives "searchDocs", "productDetailsParts" gives "searchBom", and
		// any other value gives an empty mode.
		searchIntent.putExtra("searchModeKey", currentFragment.equalsIgnoreCase("productDetailsDocs")
												? "searchDocs"
												: currentFragment.equalsIgnoreCase("productDetailsParts")
														?"searchBom"
														: "");

		startActivity(searchIntent);
	}

	public void setupMenuItems() {
		menuSearchItem.setVisible(true);
		menuSearchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				openSearch();
				// Returning false leaves the click unconsumed, so normal menu handling still
				// receives it.
				return false;
			}
		});

		menuExtraItem.setVisible(true);
	}

	@Override
	public void updateAuthState(Boolean isAuthenticated) {

	}

	@Override
	public void onFirst(String message) {
		if (message.equals("PartsListFragment")) {
		} else if (message.equals("ProductDetailsDocsFragment")) {
		}
	}

	private Action1<Object> showDocumentsAction = new Action1<Object>() {
		@Override
		public void call(Object object) {
			// The emitted value must be a String; it is also stored as the extra so that
			// prepareFragment, called again by showDocumentsFragment, reads this key.
			criteriaKey = (String) object;
			getIntent().putExtra("documentsCriteriaKey", criteriaKey);

			if (documentsFragment == null) {
				documentsFragment = new ProductDetailsDocsFragment();
			}
			showFragment("productDetailsDocs");
		}
	};

	private Action1<Object> showPartsAction = new Action1<Object>() {
		@Override
		public void call(Object object) {
			// prepareFragment reads the parts key from the extras, so the value is also stored
			// as the "partsListCriteriaKey" extra.
			criteriaKey = (String) object;
			getIntent().putExtra("partsListCriteriaKey", criteriaKey);

			if (partsFragment == null) {
				partsFragment = new PartsListFragment();
			}
			showFragment("productDetailsParts");
		}
	};

	@Override
	public void onSecond(String message) {
		//set title and action
		if (message.equals("PartsListFragment")) {
			setScreenTitle(getResources().getString(StringResources.partsListTitle));
			// Subscribes each time the screen becomes visible, replacing the previous subscription.
			if (refreshSubscription != null) {
				refreshSubscription.unsubscribe();
			}
			// A refresh from the parts list therefore switches to the documents screen with the
			// emitted key.
			refreshSubscription = partsFragment.refreshSubject.subscribe(showDocumentsAction);
		} else if (message.equals("ProductDetailsDocsFragment")) {
			setScreenTitle(getResources().getString(StringResources.documentsTitle));

			if (criteriaSubscription != null) {
				criteriaSubscription.unsubscribe();
			}
			// A criteria event from the documents screen switches to the parts list with the
			// emitted key.
			criteriaSubscription = documentsFragment.criteriaSubject.subscribe(showPartsAction);

			// only overwrite the fragment's values when this activity has non-empty ones
			documentsFragment.criteriaKey = criteriaKey != null && !criteriaKey.equals("") ? criteriaKey : documentsFragment.criteriaKey;
			documentsFragment.description = description != null && !description.equals("") ? description : documentsFragment.description;
		}
	}

	@Override
	public void onBackPressed() {
		// With one entry left, popping would empty the container, so the activity closes instead.
		if(getSupportFragmentManager().getBackStackEntryCount()==1) {
			finish();
		}
		else {
			fragmentManager.popBackStack();
		}
	}
}
