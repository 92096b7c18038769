/*
 * Hosts a FilterAhriFragment that receives the launch extras as its arguments. When the user goes
 * back, it returns the fragment's applied filters to the caller. The filters travel in the result
 * intent, as a bundle stored under "filterReturn" that holds them under "filtersSelected". The
 * filtered results are written to AppPreferences instead of the intent.
 */
package com.selveno.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.util.AppPreferences;

import com.selveno.presentation.coreFragments.componentFragments.FilterAhriFragment;

import koin.locator.ServiceLocator;

public class FilterActivity extends BaseActivity2 implements StringEventListener {

    /**
     * Created in onCreate and read in onBackPressed, so a back press always finds it already set.
     */
    private FilterAhriFragment filterFragment;

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed() {

        // The result is built and set before super.onBackPressed, so it is in place when the
        // activity closes.
        Intent i = new Intent();
        Bundle extras = new Bundle();
        // appliedFilters is stored with putSerializable, so its type must be Serializable.
        extras.putSerializable("filtersSelected", filterFragment.appliedFilters);
        // The filtered results are saved through AppPreferences rather than placed in the intent;
        // the caller reads them from there.
        ServiceLocator.get(AppPreferences.class).saveTempAhriResults(this,filterFragment.filteredResults);
        // The caller must first read the "filterReturn" bundle, then "filtersSelected" inside it.
        i.putExtra("filterReturn", extras);
        setResult(RESULT_OK, i);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(actionBarToolbar);
        actionBarToolbar.setVisibility(View.VISIBLE);
        setActionBarTitle(getResources().getString(StringRes.filterTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.backIcon);
        showMenuButton = false;
        setHomeEnabled(false);

        filterFragment = new FilterAhriFragment();
        Bundle activityContent = getIntent().getExtras();
        // Arguments are only set when the launching intent has extras; otherwise the fragment has
        // none.
        if (activityContent != null) {
            filterFragment.setArguments(activityContent);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, filterFragment, true, FilterAhriFragment.TAG, IdRes.fragmentContainer);
    }

    @Override
    public void onFlagChanged(Boolean isConnected) {

    }

    @Override
    public void onFirst(String tag) {

    }

    @Override
    public void onSecond(String tag) {

    }


}
