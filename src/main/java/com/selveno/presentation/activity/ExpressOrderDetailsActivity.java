/*
 * Shows the details of one express order in an ExpressOrderDetailsFragment. The static starters
 * put the order, and optionally a fetch flag, into a nested bundle under
 * "bundleForExpressOrderItem". onCreate unpacks that bundle and sets those values on a new
 * fragment before swapping it into the container.
 */
package com.selveno.presentation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;

import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.presentation.coreFragments.ExpressOrderDetailsFragment;

public class ExpressOrderDetailsActivity extends BaseActivity2 implements StringEventListener {

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ExpressOrderDetailsFragment detailsFragment;

    @Override
    public void onFirst(String s) {

    }

    @Override
    public void onSecond(String s) {

    }

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    /**
     * The order is placed in an inner Bundle and not directly in the extras. onCreate reads it
     * back with getBundleExtra using the same key. Without the fetch flag the fragment defaults to
     * false.
     */
    public static void startDetails(Context context, ExpressOrder order) {
        Intent detailsIntent = new Intent(context, ExpressOrderDetailsActivity.class);
        Bundle expressOrderBundle = new Bundle();
        expressOrderBundle.putParcelable("expressOrderDetailsItem",order);
        detailsIntent.putExtra("bundleForExpressOrderItem",expressOrderBundle);
        context.startActivity(detailsIntent);
    }
    public static void startDetailsWithFetch(Context context, ExpressOrder order, boolean mustBeFetched) {
        Intent detailsIntent = new Intent(context, ExpressOrderDetailsActivity.class);
        Bundle expressOrderBundle = new Bundle();
        expressOrderBundle.putParcelable("expressOrderDetailsItem",order);
        // The same packing as startDetails, plus the flag that onCreate copies to the fragment's
        // useServerFetch.
        expressOrderBundle.putBoolean("expressOrderMustBeFetched",mustBeFetched);
        detailsIntent.putExtra("bundleForExpressOrderItem",expressOrderBundle);
        context.startActivity(detailsIntent);
    }



    @Override
    public void onBackPressed() {
        // Finishes directly, so Back closes the screen and does not pop the fragment back stack
        // first.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(baseToolbar);
        setBackEnabled(true);
        setActionBarTitle(getResources().getString(StringRes.expressOrderDetailsTitle));

        final Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundleForExpressOrderItem");
        detailsFragment = new ExpressOrderDetailsFragment();
        // With no bundle, the fragment keeps its own default order and fetch setting.
        if (bundle != null) {
            detailsFragment.useServerFetch = bundle.getBoolean("expressOrderMustBeFetched", false);
            detailsFragment.order = bundle.getParcelable("expressOrderDetailsItem");
        }
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        replaceFragment(fragmentTransaction, detailsFragment, true, "ExpressOrderDetailsFragment", IdRes.fragmentContainer);
    }

    @Nullable
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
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
    public void onFlagChanged(Boolean aBoolean) {

    }
}
