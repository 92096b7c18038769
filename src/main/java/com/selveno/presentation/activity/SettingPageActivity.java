/*
 * Shows a settings fragment and, when its notificationsSubject emits, adds a notifications
 * fragment to the same container. onSecond records the current fragment tag, sets the toolbar
 * title for either tag and subscribes to the settings signal; onFirst drops that subscription.
 * Setting hideOptionsMenu in onCreate stops onCreateOptionsMenu from inflating anything.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.BaseActivity2;
import callbacks.EventHandler;

import com.selveno.presentation.coreFragments.NotificationFragment;
import com.selveno.presentation.coreFragments.SettingFragment;

import app.api.StringEventListener;

import resources.IdRes;
import resources.MenuRes;
import resources.StringRes;

import rx.Subscription;

public class SettingPageActivity extends BaseActivity2 implements StringEventListener {

    private NotificationFragment notificationFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private SettingFragment settingsFragment;
    private String currentFragmentTag;
    private Subscription settingsSubscription;

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        // Set before the menu is built, so onCreateOptionsMenu skips inflation.
        hideOptionsMenu = true;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(toolbar);
        setHomeButtonEnabled(true);
        showSettingsFragment();
    }

    /**
     * Each signal builds a new fragment and transaction; its tag is the one onSecond checks to set
     * the notifications title.
     */
    @SuppressLint("CommitTransaction")
    private void showNotificationFragment() {
        notificationFragment = new NotificationFragment();
        notificationFragment.setArguments(getIntent().getExtras());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        addFragment(fragmentTransaction, notificationFragment, false,
                "NotificationFragment", IdRes.fragmentContainer);

    }

    /**
     * The first fragment shown; its tag drives the subscribe and unsubscribe logic in onSecond and
     * onFirst.
     */
    @SuppressLint("CommitTransaction")
    private void showSettingsFragment() {

        settingsFragment = new SettingFragment();
        settingsFragment.setArguments(getIntent().getExtras());
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        addFragment(fragmentTransaction, settingsFragment, true,
                "SettingsFragment", IdRes.fragmentContainer);

    }

    // Unsubscribe from the settings fragment's events
    @Override
    public void onFirst(String tag) {
        currentFragmentTag = tag;
        if (currentFragmentTag.equals("SettingsFragment")) {
            // Null check covers an onFirst call before onSecond has subscribed.
            if (settingsSubscription != null) {
                settingsSubscription.unsubscribe();
            }
        }
    }


    @Override
    public void onSecond(String tag) {
        currentFragmentTag = tag;
        if (currentFragmentTag.equals("SettingsFragment")) {

            setToolbarTitle(getResources().getString(StringRes.settingsTitle));

            // Subscribes only when the fragment already exposes the subject; otherwise
            // notifications cannot be opened from settings.
            if(settingsFragment.notificationsSubject != null) {

                settingsSubscription = settingsFragment.notificationsSubject.subscribe(new EventHandler<Object>() {
                    @Override
                    public void call(Object o) {
                        showNotificationFragment();
                    }
                });
            }
        } else if(currentFragmentTag.equals("NotificationFragment")) {
            setToolbarTitle(getResources().getString(StringRes.notificationsTitle));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When the menu is inflated, all three items are hidden.
        if(!hideOptionsMenu) {
            getMenuInflater().inflate(MenuRes.mainMenu, menu);
            searchMenuItem = menu.findItem(IdRes.menuSearch);
            searchMenuItem.setVisible(false);

            secondaryMenuItem = menu.findItem(IdRes.menuSecondary);
            secondaryMenuItem.setVisible(false);

            tertiaryMenuItem = menu.findItem(IdRes.menuTertiary);
            tertiaryMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void updateAuthState(Boolean authState) {
    }
}
