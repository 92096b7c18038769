/*
 * Shows one stock list in two pages, a usage page and a warehouse page, each a child fragment
 * built in onCreate from the StockListItem and flags read from the arguments. onCreateView sets a
 * TruckPagerAdapter on the pager, links the TabLayout to it, then replaces both tabs' views with a
 * custom layout whose text the tab listener recolors. The second tab also carries a badge, which
 * is hidden while that tab is in front and rebound when it is left. Between onResume and onPause
 * the fragment subscribes to the repository's stock list, swaps in the fresh copy of its own list
 * by listId and refreshes the badge.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.data.StockRepository;
import com.selveno.presentation.R;
import app.util.FontLoader;
import app.util.StockListHelper;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

import java.util.ArrayList;
import java.util.List;

import schedulers.SchedulerProvider;
import mainthread.MainThreadScheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import analytics.Analytics;
import koin.locator.ServiceLocator;

public class TruckListFragment extends BaseFragment {
    public static final String TAG = TruckListFragment.class.getSimpleName();

    /**
     * Cached so a later onCreateView returns the same hierarchy instead of building the pager and
     * tabs again.
     */
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TruckListUsageFragment usageFragment;
    private TruckListWarehouseFragment warehouseFragment;
    /**
     * Starts as the instance passed to newInstance and is replaced by the matching entry each time
     * the stock list arrives, so the badge binds to the latest copy.
     */
    private StockListItem stockListItem;
    private boolean autoApprove;
    private boolean enterPoNumber;
    private Context context;
    /**
     * Created once in onCreate and cleared, not disposed, in onPause, so it can accept the new
     * subscription made in the next onResume.
     */
    private CompositeDisposable disposables;
    private StockRepository stockListRepository;
    /**
     * Kept so the success consumer can reach the second tab's badge without looking up the tab's
     * custom view.
     */
    private RelativeLayout requestTabView;
    private Typeface typeface;
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The cast and lookup rely on setupTabs having given this tab its custom layout; the
            // listener is added only after setupTabs in onCreateView.
            RelativeLayout relativeLayout = (RelativeLayout) tab.getCustomView();
            ((TextView) relativeLayout.findViewById(R.id.tabTextView)).setTextColor(ContextCompat.getColor(context, R.color.orange));
            // Position 1 is the tab carrying the request badge; it is hidden on entering that tab,
            // and the analytics screen name is chosen by position.
            if (tab.getPosition() == 1) {
                TextView badgeTextView = tab.getCustomView().findViewById(R.id.request_badge);
                if (badgeTextView.getVisibility() == View.VISIBLE) {
                    badgeTextView.setVisibility(View.GONE);
                }
                Analytics.trackScreen("Stock Truck Requests");
            } else {
                Analytics.trackScreen("Stock Truck Usage");
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            RelativeLayout relativeLayout = (RelativeLayout) tab.getCustomView();
            ((TextView) relativeLayout.findViewById(R.id.tabTextView)).setTextColor(ContextCompat.getColor(context, R.color.truck_list_text_color));
            if (tab.getPosition() == 1) {
                TextView badgeTextView = tab.getCustomView().findViewById(R.id.request_badge);
                // Leaving the second tab rebinds its badge from the current stockListItem, undoing
                // the hide done in onTabSelected.
                StockListHelper.bindStockQuantity(context, badgeTextView, stockListItem);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Parameter order here is enterPoNumber, autoApprove, while TruckListUsageFragment.newInstance
     * takes autoApprove, enterPoNumber; onCreate passes them in that second order.
     */
    public static TruckListFragment newInstance(StockListItem stockListItem, boolean enterPoNumber, boolean autoApprove) {
        TruckListFragment fragment = new TruckListFragment();
        Bundle args = new Bundle();
        args.putParcelable("StockListItemKey", stockListItem);
        args.putBoolean("stockListAutoApprove", autoApprove);
        args.putBoolean("stockListEnterPoNumber", enterPoNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getFragmentContext();

        // Without arguments stockListItem stays null and both flags false, and both child
        // fragments are still built from those values.
        if (getArguments() != null) {
            stockListItem = getArguments().getParcelable("StockListItemKey");
            autoApprove = getArguments().getBoolean("stockListAutoApprove");
            enterPoNumber = getArguments().getBoolean("stockListEnterPoNumber");
        }

        // Children are created once per instance, so every onCreateView hands the adapter these
        // same two objects.
        usageFragment = TruckListUsageFragment.newInstance(stockListItem, autoApprove, enterPoNumber);
        warehouseFragment = TruckListWarehouseFragment.newInstance(stockListItem);

        typeface = FontLoader.getTypeface(context);
        stockListRepository = ServiceLocator.get(StockRepository.class);
        disposables = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips rebuilding the adapter and tabs, so the tab listener is
        // not added a second time.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(getLayoutId(), container, false);

        TruckPagerAdapter truckPagerAdapter = new TruckPagerAdapter(getChildFragmentManager());
        truckPagerAdapter.addFragment(usageFragment, getResources().getString(R.string.truckListUsageTabTitle));
        truckPagerAdapter.addFragment(warehouseFragment, getResources().getString(R.string.truckListWarehouseTabTitle));

        viewPager = rootView.findViewById(R.id.truck_list_view_pager);
        // With only two pages, a limit of 2 keeps both pages alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(truckPagerAdapter);

        tabLayout = rootView.findViewById(R.id.truck_list_tabs_layout);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.orange));
        // Indicator height is 3 dp converted to pixels: at a density of 2.0 that is 6 px,
        // truncated to int.
        tabLayout.setSelectedTabIndicatorHeight((int) (getResources().getDisplayMetrics().density * 3.0F));
        tabLayout.setTabTextColors(ContextCompat.getColor(context, R.color.truck_list_text_color), ContextCompat.getColor(context, R.color.orange));
        // The tabs are built from the adapter's page titles by this call, so setupTabs must run
        // after it or getTabAt returns nothing.
        tabLayout.setupWithViewPager(viewPager);

        setupTabs();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_truck_list;
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeStockList();
    }

    @Override
    public void onPause() {
        super.onPause();
        disposables.clear();
    }

    /**
     * Each resume adds one subscription that onPause clears; work runs on the io scheduler and
     * results arrive on the main thread, where the consumers touch views.
     */
    private void subscribeStockList() {
        disposables.add(stockListRepository.getStockList()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(stockListSuccessConsumer, errorConsumer));
    }

    private void setupTabs() {
        // Only the second tab's text gets the unselected color here; the first tab's color comes
        // from the layout until the listener changes it.
        RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tab_truck_layout, null);
        TextView tabText = tabView.findViewById(R.id.tabTextView);
        tabText.setTypeface(typeface);
        tabText.setText(getFragmentContext().getResources().getString(R.string.truckListUsageTabTitle));
        tabLayout.getTabAt(0).setCustomView(tabView);

        requestTabView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.tab_truck_layout, null);
        tabText = requestTabView.findViewById(R.id.tabTextView);
        tabText.setTypeface(typeface);
        tabText.setText(getFragmentContext().getResources().getString(R.string.truckListWarehouseTabTitle));
        tabText.setTextColor(ContextCompat.getColor(context, R.color.truck_list_text_color));
        tabLayout.getTabAt(1).setCustomView(requestTabView);
    }

    private void updateTabBadge(RelativeLayout tabView) {
        TextView tabBadge = tabView.findViewById(R.id.request_badge);
        StockListHelper.bindStockQuantity(context, tabBadge, stockListItem);
    }

    private Consumer<StockListResultData> stockListSuccessConsumer = new Consumer<StockListResultData>() {
        @Override
        public void accept(StockListResultData stockListResult) {
            // Matching is by listId: with no match the old item stays, and with duplicate ids the
            // last one wins; stockListItem must already be set from the arguments.
            for (StockListItem entry : stockListResult.lists) {
                if (stockListItem.listId.equals(entry.listId)) {
                    stockListItem = entry;
                }
            }
            // The badge is only refreshed while the request tab is not in front
            if (!tabLayout.getTabAt(1).isSelected()) {
                updateTabBadge(requestTabView);
            }
        }
    };

    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {

        }
    };

    /**
     * addFragment appends a fragment and its title at the same index, so getItem and getPageTitle
     * stay aligned; pages are added before the adapter is set on the pager, since getCount reads
     * the list size.
     */
    class TruckPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TruckPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
