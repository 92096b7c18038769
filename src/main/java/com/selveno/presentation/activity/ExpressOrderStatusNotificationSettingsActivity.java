/*
 * Hosts the express order status notification settings screen. onCreate sets up the toolbar and
 * title and swaps in a new ExpressOrderStatusNotificationSettingsFragment. onCreateOptionsMenu
 * turns on the options menu item. The StringEventListener callbacks are empty.
 */
package com.selveno.presentation.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;

import com.selveno.presentation.coreFragments.ExpressOrderStatusNotificationSettingsFragment;

public class ExpressOrderStatusNotificationSettingsActivity extends BaseActivity2 implements StringEventListener {
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private ExpressOrderStatusNotificationSettingsFragment settingsFragment;

    @Override
    public void onFirst(String s) { }

    @Override
    public void onSecond(String s) { }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    /**
     * Both the flag and the item visibility are set. The item must already exist, so this is only
     * called after super.onCreateOptionsMenu.
     */
    public void showOptionsMenu(){
        showOptionsItem = true;
        optionsMenuItem.setVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(baseToolbar);
        setBackEnabled(true);
        setActionBarTitle(getResources().getString(StringRes.expressOrderTitle));

        // Created with newInstance with no arguments and added under the fragment's TAG. The
        // launch intent is not read.
        settingsFragment = ExpressOrderStatusNotificationSettingsFragment.newInstance();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, settingsFragment, true, ExpressOrderStatusNotificationSettingsFragment.TAG, IdRes.fragmentContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        showOptionsMenu();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    ////////////////////
    ////////////////////
    //////// StringEventListener methods
    ////////////////////
    ////////////////////
    @Override
    public void onFlagChanged(Boolean aBoolean) { }
}
