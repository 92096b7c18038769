/*
 * Shows a where-used list fragment and, when that list publishes a PartModelsResult, a detail
 * fragment carrying it. The list's onSecond event subscribes to its results subject and its
 * onFirst event drops that subscription, so results are taken only between those two events. The
 * back key pops the detail off the back stack before it lets the activity close. A granted
 * permission starts the list fragment's scanner.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.coreFragments.componentFragments.WhereUsedDetailFragment;
import com.selveno.presentation.coreFragments.componentFragments.WhereUsedFragment;

import rx.functions.Action1;

import app.base.BaseActivity2;

import logging.Logger;

import partmodels.PartModelsResult;

import util.ViewUtils;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import resources.MenuRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;

public class WhereUsedActivity extends BaseActivity2 implements StringEventListener {
    private Toolbar toolbar;
    private MenuItem firstMenuItem, actionMenuItem;
    private FragmentManager mFragMgr;
    private FragmentTransaction mFragTrans;
    private WhereUsedFragment whereUsedFragment;
    private WhereUsedDetailFragment whereUsedDetailFragment;

    private Subscription whereUsedSubscription;

    /**
     * The usages are set before the detail fragment is shown, so it has them when it appears.
     * Passing isBack as false leaves the back stack as it is before the replace.
     */
    private Action1 detailCallback = new Action1<PartModelsResult>() {
        @Override
        public void call(PartModelsResult results) {
            whereUsedDetailFragment.usages = results; // Set the data to the whereUsedDetailFragment.
            showFragment("WhereUsedFragmentDetail", whereUsedDetailFragment, false);
        }
    };

    private void setupMenuItems(final Menu menu)
    {
        firstMenuItem = menu.findItem(IdRes.menu_first_item);
        // Only the action item is shown. Its tap runs ViewUtils.apply on the UI thread with the
        // fragment currently in the container.
        firstMenuItem.setVisible(false);
        actionMenuItem = menu.findItem(IdRes.menu_action);
        actionMenuItem.setVisible(true);
        actionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.apply(activity, getSupportFragmentManager().findFragmentById(IdRes.fragment_container).getView());
                    }
                });
                return false;
            }
        });
    }

    private void createFragments()
    {
        whereUsedFragment = new WhereUsedFragment();
        whereUsedDetailFragment = new WhereUsedDetailFragment();
    }

    @SuppressLint("CommitTransaction")
    private void showFragment(String key, BaseFragment fragment, boolean isBack)
    {
        // With isBack set, one pop is requested per back-stack entry before the replace, so the
        // shown fragment becomes the root.
        if (isBack)
        {
            // clears the fragment back stack
            for (int i = 0; i < mFragMgr.getBackStackEntryCount(); i++)
                mFragMgr.popBackStack();
        }

        mFragMgr = getSupportFragmentManager();
        mFragTrans = mFragMgr.beginTransaction();
        replaceFragment(mFragTrans, fragment, isBack, key, IdRes.fragment_container);
    }

    @Override
    public void onFirst(String call){
        // Only events carrying the list fragment's key are handled, and other keys are ignored.
        if(call.equals("WhereUsedFragment"))
        {
            if(whereUsedSubscription != null) {
                whereUsedSubscription.unsubscribe();
            }
        }
    }

    @Override
    public void onSecond(String call)
    {
        if(call.equals("WhereUsedFragment"))
        {
            setToolbarTitle(getResources().getString(StringRes.where_used_title));
            whereUsedSubscription = whereUsedFragment.resultsSubject.subscribe(detailCallback);
        }
    }

    @Override
    protected int getToolbarId()
    {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed()
    {
        // With no entries, the default back behavior closes the activity; otherwise the top entry,
        // such as the detail, is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            super.onBackPressed();
        }else {
            mFragMgr.popBackStack();
        }
    }

    @Override
    @SuppressLint("CommitTransaction")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        backNavigationEnabled = true;

        toolbar = findViewById(getToolbarId());
        setupToolbar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.ic_arrow_back);

        logger = ServiceLocator.get(Logger.class);
        mFragMgr = getSupportFragmentManager();
        mFragTrans = mFragMgr.beginTransaction();

        createFragments();
        // The list starts as the root, with isBack true.
        showFragment("WhereUsedFragment", whereUsedFragment, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuRes.menu_where_used, menu);
        setupMenuItems(menu);
        return true;
    }

    @Override
    public void onFlagChanged(Boolean isLoading) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted permission request delivers no results
        if(grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED)
        {    return;
        }

        // Only the first result is checked. For example, grantResults [GRANTED, DENIED] still
        // starts the scanner.
        whereUsedFragment.startScanner();
    }
}
