/*
 * Hosts a four-tab pressure-temperature calculator. onCreate loads the refrigerant list once,
 * moves two entries to the front, and builds or recovers four PtCalculatorTabFragment pages that
 * share the selected refrigerant and a units subject. onCreateView builds the header, the
 * refrigerant picker dialog and the ViewPager with its TabLayout, and can open on a given tab from
 * the launching intent's data. Two streams link the pages: tabSelected, fired on each tab or
 * refrigerant change, feeds every page's clearAction, and pairSubject feeds pairCallback, which
 * saves the unit pair and applies it to all pages. These subscriptions are held only between
 * onResume and onPause.
 */
package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import app.refrigerant.DatabaseHelper;
import app.refrigerant.PtCalculatorData;
import app.refrigerant.PtCalculatorLoader;

import com.afollestad.materialdialogs.MaterialDialog;

import rx.subjects.PublishSubject;

import kotlin.Unit;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.GlideImageLoader;
import app.util.MaterialDialogs;

import analytics.Analytics;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.PtItem;
import app.api.StringEventListener;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import kotlin.jvm.functions.Function2;
import subjects.BehaviorSubject2;

public class PtCalculatorFragment extends BaseFragment {

    /**
     * Used as the tag for log entries and as the name passed to host.onSecond on resume.
     */
    public static final String LOG_TAG = PtCalculatorFragment.class.toString();
    private View headerView;
    private ImageView refrigerantIcon;
    private GlideImageLoader imageHelper;
    private PtCalculatorData ptData;
    private PtItem selectedPt;
    private TextView selectedValueText;
    /**
     * Given to every tab as its unitsSubject; values reach pairCallback only while
     * unitSubscription is held.
     */
    private BehaviorSubject2<Pair<Integer, Integer>> pairSubject = BehaviorSubject2.create();
    private PtCalculatorTabFragment firstTabFragment;
    private PtCalculatorTabFragment secondTabFragment;
    private PtCalculatorTabFragment thirdTabFragment;
    private PtCalculatorTabFragment fourthTabFragment;
    /**
     * Created in subscribeAll and released in unsubscribeAll, so they stay null until the first
     * onResume.
     */
    private Subscription firstTabSubscription, secondTabSubscription, thirdTabSubscription, fourthTabSubscription, unitSubscription;

    private View rootView;

    private ViewPager viewPager;

    private TabLayout tabLayout;
    private Logger logger;
    private StringEventListener host;
    /**
     * Public so outside code can subscribe: refrigerantSelected carries the current PtItem when
     * the info button is tapped, and tabSelected carries true on each tab change and each
     * refrigerant change.
     */
    public PublishSubject<Object> refrigerantSelected, tabSelected;

    /**
     * Stores each unit pair as the last selected units, which lets onCreate restore it next time,
     * and then applies it to all four tabs.
     */
    private rx.functions.Action1 pairCallback = new rx.functions.Action1() {
        @Override
        public void call(Object o) {
            Pair<Integer, Integer> result = (Pair<Integer, Integer>) o;
            ServiceLocator.get(AppPreferences.class).savePtCalcLastSelectedUnits(getActivity(), result);
            applyPair(result);
        }
    };

    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Only a newly selected tab tells the pages to clear; reselection and unselection are
            // ignored.
            tabSelected.onNext(true);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            //Hide the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Returning false leaves the touch unconsumed, so the touched view still handles it
            // after the keyboard is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return false;
        }
    };


    /**
     * Keeps pages and titles in two parallel lists, so index i of each list belongs to the same
     * tab as long as addFragment is the only way entries are added.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> addPage = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {
            addPage.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return addPage.get(position);
        }

        @Override
        public int getCount() {
            return addPage.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /**
     * The dialog position indexes ptData.items directly, which works because buildPtNameList walks
     * the same list in the same order.
     */
    private Function2<Integer, MaterialDialog, Unit> buildPtSelector() {
        return new Function2<Integer, MaterialDialog, Unit>() {
            @Override
            public Unit invoke(Integer position, MaterialDialog dialog) {
                PtItem item = ptData.items.get(position);
                // This is a reference comparison: picking the current refrigerant again only
                // closes the dialog, and the tabs are not cleared.
                if (item != selectedPt) {
                    selectPt(item);
                }
                dialog.dismiss();
                return null;
            }
        };
    }

    private List<String> buildPtNameList() {
        List<String> ptStringList = new ArrayList<>();
        for (PtItem item : ptData.items) {
            ptStringList.add(item.toString());
        }
        return ptStringList;
    }

    /**
     * Set the tab descriptions to be read by screen readers
     *
     * @param adapter the TabPagerAdapter which houses the titles
     */
    private void updateTabDescriptions(TabPagerAdapter adapter) {
        // Walks TabLayout's internal views, taking child 0 as the tab strip, its child i as the
        // tab view, and that view's child 1 as the title TextView. The description is the page
        // title followed by the tab_content_description string. If a cast or lookup fails, the
        // error is logged and the loop goes on to the next tab.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (tabLayout.getTabAt(i) != null) {
                try {
                    ((TextView) ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(i)).getChildAt(1)).setContentDescription((adapter.getPageTitle(i) + getString(StringRes.tab_content_description)));
                } catch (Exception e) {
                    logger.logEvent(LOG_TAG, 'e', e.toString(), true);
                }
            }
        }
    }

    private void subscribeAll() {

        // Every tab selection, and each refrigerant change made through selectPt, reaches the
        // clearAction of all four pages.
        firstTabSubscription = tabSelected.subscribe(firstTabFragment.clearAction);
        secondTabSubscription = tabSelected.subscribe(secondTabFragment.clearAction);
        thirdTabSubscription = tabSelected.subscribe(fourthTabFragment.clearAction);
        fourthTabSubscription = tabSelected.subscribe(thirdTabFragment.clearAction);

        unitSubscription = pairSubject.subscribe(pairCallback);
    }

    private void unsubscribeAll() {
        // Requires a prior subscribeAll; onPause guards this with the same firstTabFragment check
        // that onResume uses.
        firstTabSubscription.unsubscribe();
        secondTabSubscription.unsubscribe();
        thirdTabSubscription.unsubscribe();
        fourthTabSubscription.unsubscribe();
        unitSubscription.unsubscribe();
    }

    private PtCalculatorTabFragment createTab(int position) {
        // Looks for a page that FragmentPagerAdapter already restored under its standard tag,
        // built from the pager's view id and the position; for example, position 2 gives
        // "android:switcher:" plus that id plus ":2". The restored page is reused so a recreated
        // fragment does not hold a detached copy; otherwise a new page is created.
        Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + IdRes.view_pager + ":" + position);
        return restored instanceof PtCalculatorTabFragment ? (PtCalculatorTabFragment) restored : new PtCalculatorTabFragment();
    }

    /**
     * Gives the new refrigerant to all four pages first, then fires tabSelected so their
     * clearAction runs, then shows the refrigerant's name and loads its image into the header
     * icon.
     */
    private void selectPt(PtItem pt) {
        this.selectedPt = pt;
        firstTabFragment.refrigerant = selectedPt;
        secondTabFragment.refrigerant = selectedPt;
        thirdTabFragment.refrigerant = selectedPt;
        fourthTabFragment.refrigerant = selectedPt;

        tabSelected.onNext(true);
        // update the view
        selectedValueText.setText(selectedPt.toString());
        imageHelper.loadUrlSafely(getActivity(), selectedPt.imageUrl, refrigerantIcon);
    }

    private void applyPair(Pair<Integer, Integer> result) {
        firstTabFragment.applyUnits(result);
        secondTabFragment.applyUnits(result);
        fourthTabFragment.applyUnits(result);
        thirdTabFragment.applyUnits(result);
    }

    @Override
    protected int getLayoutId() {
        //fragment layout
        return ViewIds.fragment_pt_calculator;
    }

    public String getSelectedTabValue() {
        // A position of -1 (no tab selected), or any other position outside 0 to 3, gives an empty
        // string.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                return firstTabFragment.buildSummary();
            case 1:
                return secondTabFragment.buildSummary();
            case 2:
                return thirdTabFragment.buildSummary();
            case 3:
                return fourthTabFragment.buildSummary();
        }
        return "";
    }

    public String getSelectedPtText() {
        // This stays empty until onCreateView has picked the default refrigerant.
        if (selectedPt != null) {
            return selectedPt.toString();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement StringEventListener, or this cast throws.
        host = (StringEventListener) getActivity();

        logger = ServiceLocator.get(Logger.class);

        DatabaseHelper myDbHelper = new DatabaseHelper(getActivity());

        try {
            // A failed copy is only logged; loading goes on, and the size check below decides
            // whether the screen can open.
            myDbHelper.copyDatabaseFromAssets();
        } catch (Exception e) {
            ServiceLocator.get(Logger.class).log(LOG_TAG, 'd', "databaseHelper.createDataBase() " + e.getMessage());
        }


        PtCalculatorLoader loader = new PtCalculatorLoader();

        // The check below needs at least 16 items because index 15 is read next.
        ptData = (PtCalculatorData) loader.getRefrigerants();
        // finish() only asks the activity to close and does not return, so onCreate returns here
        // itself.
        if (ptData == null || ptData.items.size() < 16) {
            //something went wrong!
            ServiceLocator.get(Logger.class).logEvent(LOG_TAG, 'd', "NULL/EMPTY ptCalculatorUtils.getPTCalculator()", true);
            getActivity().finish();
            return;
        }

        // Moves two entries to the front of the list. With 20 items, the entries at 15 and 5 are
        // read and removed, then inserted at 0 and 1, so the former index 15 comes first and the
        // former index 5 comes second.
        PtItem r410 = ptData.items.get(15);
        PtItem r22 = ptData.items.get(5);

        // Index 15 is removed before index 5 because removing 5 first would shift the item at 15
        // down to 14, and the second removal would take the wrong entry.
        ptData.items.remove(15);
        ptData.items.remove(5);

        ptData.items.add(0, r410);
        ptData.items.add(1, r22);

        // Each page gets its mode number (0 to 3 in tab order) and the shared units subject before
        // any view exists.
        firstTabFragment = createTab(0);
        firstTabFragment.mode = 0;
        firstTabFragment.unitsSubject = pairSubject;

        secondTabFragment = createTab(1);
        secondTabFragment.mode = 1;
        secondTabFragment.unitsSubject = pairSubject;

        thirdTabFragment = createTab(2);
        thirdTabFragment.mode = 2;
        thirdTabFragment.unitsSubject = pairSubject;

        fourthTabFragment = createTab(3);
        fourthTabFragment.mode = 3;
        fourthTabFragment.unitsSubject = pairSubject;

        AppPreferences ap = ServiceLocator.get(AppPreferences.class);
        applyPair(ap.getPtCalcLastSelectedUnits(getActivity()));

        imageHelper = ServiceLocator.get(GlideImageLoader.class);
        refrigerantSelected = PublishSubject.create();
        // If onCreate returned early, these subjects and firstTabFragment stay null; onCreateView,
        // onPause and onResume check firstTabFragment for that reason.
        tabSelected = PublishSubject.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned on later calls, so listeners and the adapter
        // are set up only once.
        if (rootView != null) {
            return rootView;
        }
        if (firstTabFragment == null) {
            // A null first tab means onCreate found no usable data and asked the activity to
            // finish, so no view is built.
            return null;
        }

        rootView = inflater.inflate(getLayoutId(), container, false);
        refrigerantIcon = (ImageView) rootView.findViewById(IdRes.refrigerant_icon);

        headerView = rootView.findViewById(IdRes.refrigerant_header);

        ((LinearLayout) headerView.findViewById(IdRes.refrigerant_info_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is emitted when the list is empty.
                if (ptData.items.size() > 0) {
                    refrigerantSelected.onNext(selectedPt);
                }
            }
        });

        selectedValueText = (TextView) rootView.findViewById(IdRes.selected_refrigerant_text);

        ((TextView) rootView.findViewById(IdRes.change_refrigerant_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> types = buildPtNameList();
                MaterialDialogs.showRefrigerantChoice(getActivity(), StringRes.refrigerant_dialog_title, StringRes.refrigerant_dialog_action, types, buildPtSelector());
            }
        });

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(firstTabFragment, getResources().getString(StringRes.pt_tab_first));
        adapter.addFragment(secondTabFragment, getResources().getString(StringRes.pt_tab_second));
        adapter.addFragment(thirdTabFragment, getResources().getString(StringRes.pt_tab_subcool));
        adapter.addFragment(fourthTabFragment, getResources().getString(StringRes.pt_tab_superheat));

        viewPager = (ViewPager) rootView.findViewById(IdRes.view_pager);
        // The farthest page is three positions away, so a limit of 4 keeps all four pages alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) rootView.findViewById(IdRes.tab_layout);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(getActivity(), ColorRes.tab_selected));

        // The indicator height is 3 dp converted to pixels; for example, a density of 2.0 gives 6.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(getActivity(), ColorRes.tab_unselected), AppUtils.getColorCompat(getActivity(), ColorRes.tab_selected));

        tabLayout.setupWithViewPager(viewPager);

        // After the reordering in onCreate, the default is the entry moved to index 0. Unlike
        // selectPt, this does not load the icon or fire tabSelected.
        selectedPt = ptData.items.get(0);
        selectedValueText.setText(selectedPt.toString());

        firstTabFragment.refrigerant = selectedPt;
        secondTabFragment.refrigerant = selectedPt;
        thirdTabFragment.refrigerant = selectedPt;
        fourthTabFragment.refrigerant = selectedPt;

        // Only when the activity was started with data does its text pick the starting tab and
        // send an analytics event. "subcool" is tested first, so data containing both words opens
        // the third tab; other data keeps the first tab.
        if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
            String intent = getActivity().getIntent().getData().toString();
            if (intent.contains("subcool")) {
                viewPager.setCurrentItem(2);

                Analytics.track("Calculators Sub-Cool");

            } else if (intent.contains("superheat")) {
                viewPager.setCurrentItem(3);

                Analytics.track("Calculators Superheat");

            } else {
                Analytics.track("Calculators PT");

            }
        }
        // This runs after setupWithViewPager so the tab views already exist.
        updateTabDescriptions(adapter);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (firstTabFragment != null) {
            unsubscribeAll();
            // The host receives the fragment's tag here but LOG_TAG in onResume.
            host.onFirst(getTag());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstTabFragment != null) {
            subscribeAll();
        }
        // This runs even when onCreate returned early, unlike the subscription step above it.
        host.onSecond(LOG_TAG);
    }

    public enum PtCalculatorMode {
        REFRIGERANTS, P2T, T2P
    }

}
