/*
 * Opens one of two duct calculators, chosen by the "type" query parameter of the launch URI, and
 * sets up the feedback and FAQ menu items. The URI is parsed into a type string that is never
 * null, with "existing" as the fallback. showForType maps that string to one fragment swap. The
 * "new" calculator runs in compact mode and logs an analytics screen view.
 */
package com.selveno.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import app.config.AppConfig;
import resources.IdRes;
import resources.StringRes;
import app.util.AppUtils;

import com.selveno.presentation.coreFragments.DuctulatorFragment;
import com.selveno.presentation.coreFragments.DuctulatorTabFragment;

import logging.Logger;

import analytics.Analytics;

import koin.locator.ServiceLocator;

public class DuctulatorActivity extends BaseActivity2 implements StringEventListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    public Logger logger;
    private DuctulatorFragment ductFragment;
    private DuctulatorTabFragment ductTabFragment;
    /**
     * Set to this activity before super.onCreate, and used later by the FAQ menu item's click
     * handler.
     */
    private Context context;

    /**
     * The NullPointerException catch covers a launch with no URI: it is logged and the default is
     * kept. A missing parameter also gives "existing". For example, "...?type=new" gives "new",
     * and a URI with no type gives "existing".
     */
    private String readTypeParameter(Uri deepLinkData){
        String type = "existing";
        try {
            type = deepLinkData.getQueryParameter("type");
        } catch (NullPointerException e) {
            logger.log("DuctulatorActivity", 'e', e.getMessage(), true);
        }
        if (type == null) {
            type = "existing";
        }

        return type;
    }

    private void showForType(String type){
        // Never gets null, because readTypeParameter replaces null with "existing" before
        // returning.
        switch (type) {
            case "new":
                showNewDuct();
                break;
            case "existing":
                showExistingDuct();
                break;
            default:
                // If for any reason the type parameter is corrupted we show the Existing Duct Caculator
                showExistingDuct();
        }
    }

    private void showExistingDuct(){
        setActionBarTitle(getResources().getString(StringRes.existingDuctTitle));

        ductFragment = new DuctulatorFragment();

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        replaceFragment(fragmentTransaction, ductFragment, true, DuctulatorFragment.TAG, IdRes.fragmentContainer);
    }

    private void showNewDuct(){
        setActionBarTitle(getResources().getString(StringRes.newDuctTitle));

        ductTabFragment = new DuctulatorTabFragment();
        ductTabFragment.isCompact = true; // We are putting the new calculation tab into "compact" mode
        // This key is set on the tab fragment before the swap, together with compact mode.
        ductTabFragment.argKey = "newDuctTab";

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        replaceFragment(fragmentTransaction, ductTabFragment, true, DuctulatorTabFragment.TAG, IdRes.fragmentContainer);

        // Event tracking for the new duct calculator
        Analytics.logScreen("Calculators New Duct");

    }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    public void configureMenuItems() {

        // Both the flag and the item visibility are set. The item fields must already exist, so
        // this runs after super.onCreateOptionsMenu.
        showFeedbackItem = true;
        feedbackMenuItem.setVisible(true);
        feedbackMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent(getBaseContext(), FeedbackActivity.class);
                // Passes the page name "Duct Calculator" to FeedbackActivity.
                // FLAG_ACTIVITY_NEW_TASK is set because the intent is built from getBaseContext().
                i.putExtra("pageComingFromName", "Duct Calculator");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                return false;
            }
        });

        showOptionsItem = false;
        optionsMenuItem.setVisible(false);


        showFaqItem = true;
        faqMenuItem.setVisible(true);
        faqMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The FAQ address is built from the configured terms-of-use page name and opened
                // through AppUtils with the context saved in onCreate.
                AppUtils.openUrlScreen(context, "https://files.example/mobile/web-root/FAQs/" + AppConfig.termsOfUsePage, "terms webview");
                return false;
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);

        logger = ServiceLocator.get(Logger.class);
        baseInstance = this;
        baseToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(baseToolbar);

        setBackEnabled(true);

        String type = readTypeParameter(getIntent().getData());
        showForType(type);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        configureMenuItems();

        return true;
    }

    @Override
    public void onFirst(String param) { }

    @Override
    public void onSecond(String param) { }

    @Override
    public void onFlagChanged(Boolean aBoolean) { }
}
