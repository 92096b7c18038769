/*
 * Hosts a three-page ductulator pager whose pages are DuctulatorTabFragment instances built in
 * onCreate with modes 0, 1 and 2, matching their tab positions. onCreateView builds the view once,
 * links the TabLayout to the pager, and replaces each tab's content with a custom icon view. Each
 * tab selection is pushed as its position into tabSelectedSubject. Each icon subscribes to that
 * subject in onResume and unsubscribes in onPause, so icons receive selections only while the
 * fragment is resumed. The icons exist before onResume because onCreateView adds them.
 */
package com.selveno.presentation.coreFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.es.CEdev.customViews.CustomImageView;
import com.es.CEdev.customViews.CustomViewPager;
import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import analytics.Analytics;

import app.api.StringEventListener;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

/**
 * Ductulator screen with the Flex, Round Steel and Rectangular tabs.
 */
public class DuctulatorFragment extends BaseFragment {
    /**
     * Built from the class's toString, so it includes the "class " prefix and the full package
     * name.
     */
    public static final String TAG = DuctulatorFragment.class.toString();
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    // Subcategory fragments
    private DuctulatorTabFragment flexTabFragment;
    private DuctulatorTabFragment roundSteelTabFragment;
    private DuctulatorTabFragment rectangularTabFragment;

    // Views
    private View rootView;

    // Others
    private StringEventListener host;

    // Rx
    private events.EventSubject<Integer> tabSelectedSubject;

    // Listeners
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The position is 0 for flex, 1 for round steel and 2 for rectangular, following the
            // adapter's addPage order. These are the same values stored as each icon's
            // activeValue.
            Integer position = tab.getPosition();
            // tabSelectedSubject is created in onCreate, before onCreateView registers this
            // listener, so it is set by the time a tab can be selected.
            tabSelectedSubject.onNext(position);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Not Implemented
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Not Implemented
        }
    };

    /*******************************************************************************************************
     ***************************************START VIEWPAGER TAB **********************************************
     *******************************************************************************************************/

    /**
     * Create view for Flex Tab Icon
     * Returns a tab view
     *
     * @return
     */
    private View createFlexTabIcon() {
        // The flex tab is the pager's first page, so its icon starts with showingActiveImage true.
        // The same active image is passed as both the initial image and the active resource.
        int tabResId = 0;
        boolean showingActiveImage = true;
        int activeImageId = DrawableRes.v0;
        int nonActiveImageId = DrawableRes.w0;
        return createTabIcon(tabResId, activeImageId, activeImageId, nonActiveImageId, showingActiveImage);
    }

    /**
     * Create view for Rectangular Tab Icon
     * Returns a tab view
     *
     * @return
     */
    private View createRectangularTabIcon() {
        // The local activeImageId fills the initial-image and deactive slots, and nonActiveImageId
        // fills the active slot. With showingActiveImage false, the icon starts on u0 as its
        // deactive image.
        int tabResId = 2;
        boolean showingActiveImage = false;
        int activeImageId = DrawableRes.u0;
        int nonActiveImageId = DrawableRes.t0;
        return createTabIcon(tabResId, activeImageId, nonActiveImageId, activeImageId, showingActiveImage);
    }

    /**
     * Create view for Round Steel Tab Icon
     * Returns a tab view
     *
     * @return
     */
    private View createRoundSteelTabIcon() {
        // Uses the same argument order as the rectangular tab. y0 is shown first and used as the
        // deactive image, x0 becomes the active image, and the icon starts with showingActiveImage
        // false.
        int tabResId = 1;
        boolean showingActiveImage = false;
        int activeImageId = DrawableRes.y0;
        int nonActiveImageId = DrawableRes.x0;
        return createTabIcon(tabResId, activeImageId, nonActiveImageId, activeImageId, showingActiveImage);
    }

    /**
     * Create the view for a tab icon
     *
     * @param tabResId
     * @param activeImageId
     * @param nonActiveImageId
     * @param showingActiveImage
     * @return
     */
    private View createTabIcon(final int tabResId,
                               int defaultImageId,
                               int activeImageId,
                               int nonActiveImageId,
                               boolean showingActiveImage) {
        RelativeLayout customTab;

        // Inflated with a null parent because the view is handed to TabLayout.Tab.setCustomView,
        // which attaches it.
        LayoutInflater inflater = LayoutInflater.from(getHostActivity());
        customTab = (RelativeLayout) inflater.inflate(ViewIds.x0, null);

        CustomImageView tabIcon = (CustomImageView) customTab.findViewById(IdRes.K5);
        tabIcon.setImageResource(defaultImageId);
        // activeValue ties the icon to its tab position, 0 to 2, which is the value
        // tabSelectedSubject emits.
        tabIcon.activeValue = tabResId;
        tabIcon.setResourceImageActive(activeImageId);
        tabIcon.setResourceImageDeactive(nonActiveImageId);
        tabIcon.setShowingActiveImage(showingActiveImage);

        return customTab;
    }

    /**
     * Add icons to the view pager tabs
     */
    private void addTabIcons() {
        // Requires setupWithViewPager to have already created one tab per adapter page. With fewer
        // than three pages, getTabAt would return null here.
        View flexTabIcon = createFlexTabIcon();
        tabLayout.getTabAt(0).setCustomView(flexTabIcon);
        View roundSteelTabIcon = createRoundSteelTabIcon();
        tabLayout.getTabAt(1).setCustomView(roundSteelTabIcon);
        View rectangularTabIcon = createRectangularTabIcon();
        tabLayout.getTabAt(2).setCustomView(rectangularTabIcon);
    }

    /**
     * Do any work needed to start tab icons.
     */
    private void startTabIcons() {
        // Positions are fixed at 0 to 2, matching the three pages added in onCreateView.
        startTabIcon(0);
        startTabIcon(1);
        startTabIcon(2);
    }

    /**
     * Start a tab icon at the given view pager tab position
     * @param position
     */
    private void startTabIcon(int position) {
        // Finds the icon inside the custom view set by addTabIcons. Before addTabIcons runs,
        // getCustomView would return null.
        CustomImageView tabIcon = (CustomImageView) tabLayout.getTabAt(position).getCustomView().findViewById(IdRes.K5);
        // Each icon subscribes to the one shared subject. onPause's stopTabIcons undoes this for
        // the same three positions.
        tabIcon.subscribe(tabSelectedSubject);
    }

    /**
     * Do any work needed to stop tab icons.
     */
    private void stopTabIcons() {
        stopTabIcon(0);
        stopTabIcon(1);
        stopTabIcon(2);
    }

    /**
     * Stop a tab icon at the given view pager tab position
     * @param position
     */
    private void stopTabIcon(int position) {
        CustomImageView tabIcon = (CustomImageView) tabLayout.getTabAt(position).getCustomView().findViewById(IdRes.K5);
        tabIcon.unsubscribe();
    }

    /*******************************************************************************************************
    ***************************************** END VIEWPAGER TAB *******************************************
    ******************************************************************************************************/

    // Pager adapter holding the tab fragments and their titles
    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * fragments and titles are parallel lists kept in step by addPage, so one index gives both
         * a page and its tab title.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to size-1 throw from ArrayList.get. The pager asks only for
            // positions below getCount.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count is the number of addPage calls, which is three here.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    /*******************************************************************************************************
     **************************************** VIEWPAGER LIFECYCLE *******************************************
     ********************************************************************************************************/

    // Given the bundle from the activity context
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement StringEventListener; otherwise this cast throws
        // ClassCastException.
        this.host = (StringEventListener) this.getHostActivity();

        // The three tab fragments are created once per instance, before any view exists, so
        // onCreateView can hand them to the adapter. mode and argKey are set as plain fields, not
        // through arguments.
        flexTabFragment = new DuctulatorTabFragment();
        flexTabFragment.mode = 0;
        flexTabFragment.argKey = "flexTab";

        roundSteelTabFragment = new DuctulatorTabFragment();
        roundSteelTabFragment.mode = 1;
        roundSteelTabFragment.argKey = "roundSteelTab";

        rectangularTabFragment = new DuctulatorTabFragment();
        rectangularTabFragment.mode = 2;
        rectangularTabFragment.argKey = "rectangularTab";

        tabSelectedSubject = events.EventSubject.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once per fragment instance, and later calls return it unchanged. The
        // adapter, tab styling, selection listener and icons are therefore set up only on the
        // first call.
        if (rootView != null) {
            return rootView;
        }

        // Set the root view
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Bind tab pager adapter to view pager
        TabPagerAdapter tabPagerAdapter =  new TabPagerAdapter(getChildFragmentManager());
        tabPagerAdapter.addPage(flexTabFragment, getHostActivity().getResources().getString(StringRes.y8));
        tabPagerAdapter.addPage(roundSteelTabFragment, getHostActivity().getResources().getString(StringRes.Nb));
        tabPagerAdapter.addPage(rectangularTabFragment, getHostActivity().getResources().getString(StringRes.Bb));

        // Set the rootview view pager content / pages
        viewPager = (CustomViewPager)rootView.findViewById(IdRes.gm);
        // With three pages, a limit of 3 keeps every page alive while off screen, so switching
        // tabs does not rebuild the other pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabPagerAdapter);

        // Set the rootview tabs (should be linked to view pager)
        tabLayout = (TabLayout)rootView.findViewById(IdRes.me);
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.h));
        final float density = getResources().getDisplayMetrics().density;
        // The indicator is 3 dp converted to pixels. For density 2.0, 3.0 * 2.0 gives 6 px,
        // truncated by the int cast.
        tabLayout.setSelectedTabIndicatorHeight((int) (density * 3.0F));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(getHostActivity(), ColorRes.C), AppUtils.getColorCompat(getHostActivity(), ColorRes.h));
        // setupWithViewPager creates the tabs from the adapter's page titles, so it must run
        // before addTabIcons calls getTabAt.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Add tab Icons
        addTabIcons();

        return rootView;
    }

    /*******************************************************************************************************
     ***************************************** END VIEWPAGER LIFECYCLE *************************************
     *******************************************************************************************************/

    /*******************************************************************************************************
     ***************************************** START BASEFRAGMENT LIFECYCLE ********************************
     *******************************************************************************************************/

    @Override
    protected int getLayoutId() {
        return ViewIds.y0;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent("Calculators Existing Duct");

        // Icons subscribe on every resume, so selection changes reach them only between onResume
        // and onPause.
        startTabIcons();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribes the same three icons that onResume subscribed.
        stopTabIcons();
    }
}
