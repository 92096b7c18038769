/*
 * Shows a part's where-used results as a vertical list, reports the screen's pause and resume to
 * the host activity under one screen key, and logs a screen view on each resume. The host must
 * implement StringEventListener, and usages must be set before the view is created.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;

import adapters.UsageAdapter;

import partmodels.PartModelsResult;

import util.SpacingItemDecoration;

import analytics.Analytics;

import app.api.StringEventListener;

import resources.IdRes;
import app.resources.ViewIds;

public class WhereUsedDetailFragment extends BaseFragment {
    public PartModelsResult usages;
    private View rootView;
    private RecyclerView recyclerView;
    private UsageAdapter adapter;
    private StringEventListener trackingHost;

    /** Binds the given usages to the list. */
    private void setUsages(PartModelsResult usages) {
        adapter = new UsageAdapter(getHostActivity(), usages);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_where_used_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is cast to the listener interface here, so a host that doesn't
        // implement it fails with a ClassCastException.
        trackingHost = (StringEventListener) getHostActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.where_used_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Nested scrolling and focus are turned off so the list doesn't take scroll or focus for
        // itself.
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setFocusable(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getHostActivity()));
        setUsages(usages);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause goes to the listener's first callback and resume to its second, both with the same
        // screen key.
        trackingHost.onFirst("WhereUsedFragmentDetail");
    }

    @Override
    public void onResume() {
        super.onResume();
        trackingHost.onSecond("WhereUsedFragmentDetail");
        Analytics.logScreen("Where Used Results");
    }
}
