/*
 * Shows a card with the user's current branch and, when the nearest branch is a different one or
 * is closer, a second tab for it; otherwise it shows a no-branch prompt. The constructor builds
 * the views and a BranchPagerAdapter. It then calls loadBranches or opens NoActiveBranchDialog,
 * depending on whether BranchInformationController reports a valid branch. loadBranches registers
 * one-shot listeners on the controller's subjects and then sends requests. The replies set
 * nearestBranch and currentBranch, and the refresh methods add, rebind or remove tabs and then
 * call updateTabs to set visibility. subscribeUpdates adds one-shot listeners that reload after a
 * location change or rebind after a refresh event.
 */
package app.genericmodule;

import app.navigation2.NavigationIntents;
import com.selveno.presentation.R;
import app.services.BranchInformationController;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.LocationTracker;
import koin.locator.ServiceLocator;
import rx.Subscription;
import rx.functions.Action1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.adapters.cards.NearestBranchCardViewTab;
import com.es.CEdev.adapters.cards.WrapContentHeightViewPager;
import com.es.CEdev.coreFragments.NoActiveBranchDialog;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.ArrayList;
import java.util.List;

public class NearestBranchViewHolder extends RecyclerView.ViewHolder {

    /**
     * Shared controller from ServiceLocator. It holds the coordinates and the preferred branch,
     * and its subjects deliver the request results.
     */
    public BranchInformationController branchData;

    /**
     * Each listener cancels its own subscription, or its paired error subscription, on the first
     * event, so it runs at most once per registration.
     */
    private Subscription nearestSubscription;
    private Subscription currentSubscription;
    private Subscription noBranchSubscription;
    private Subscription errorSubscription;
    private Subscription nearestUpdateSubscription;
    private Subscription currentUpdateSubscription;

    private Activity activity;

    private DataBranchInformation nearestBranch;
    private DataBranchInformation currentBranch;

    private NearestBranchCardViewTab nearestTab;
    private NearestBranchCardViewTab currentTab;
    /**
     * Coordinates from the last loadBranches call. subscribeUpdates compares them with the
     * controller's to decide whether to reload.
     */
    private double latitude;
    private double longitude;
    private LocationTracker featureFlags;

    private RelativeLayout noBranchLayout;
    private TextView titleText;
    private Button primaryButton;
    private Button secondaryButton;

    private LinearLayout nearestLayout;
    private LinearLayout currentLayout;
    private LinearLayout headerLayout;
    private WrapContentHeightViewPager pager;
    private TabLayout tabLayout;
    private BranchPagerAdapter pagerAdapter;
    private Typeface typeface;

    /**
     * An event listener that is called whenever
     * the tab selection has changed.
     */
    private TabLayout.OnTabSelectedListener tabSelectionListener = new TabLayout.OnTabSelectedListener() {

        // Tabs use a custom view with their own title text, so the title colour is set here by
        // hand: the accent colour on select. Tabs without a custom view are skipped.
        public void onTabSelected(TabLayout.Tab tab) {

            LinearLayout tabView = (LinearLayout) tab.getCustomView();

            if (tabView != null) {

                TextView tv = (TextView) tabView.findViewById(R.id.tabTitle);

                tv.setTextColor(AppUtils.getColorCompat(activity, R.color.accentColor1));
            }
        }

        // Puts the title back to the unselected colour.
        public void onTabUnselected(TabLayout.Tab tab) {

            LinearLayout tabView = (LinearLayout) tab.getCustomView();

            if (tabView != null) {

                TextView tv = (TextView) tabView.findViewById(R.id.tabTitle);

                tv.setTextColor(AppUtils.getColorCompat(activity, R.color.component_color_14));
            }
        }

        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Opens the branch information screen and passes the extra "currentFragment" set to
     * "branchLookup".
     */
    private View.OnClickListener branchLookupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent =
                    ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(activity);

            intent.putExtra("currentFragment", "branchLookup");

            activity.startActivity(intent);
        }
    };

    /**
     * The constructor.
     *
     * @param itemView An item view object.
     * @param activity An activity context.
     */
    public NearestBranchViewHolder(View itemView, Activity activity) {
        super(itemView);

        this.activity = activity;
        this.branchData = ServiceLocator.get(BranchInformationController.class);

        typeface = FontLoader.getRegularTypeface(this.activity);

        headerLayout = (LinearLayout) itemView.findViewById(R.id.header_layout);
        // title text

        TextView title = (TextView) headerLayout.findViewById(R.id.title_text_view);
        // The header title joins two string resources with a space between them, and a separate
        // string is used as its accessibility label.
        title.setText(activity.getResources().getString(R.string.nearest_branches_title) + " "
                + activity.getResources().getString(R.string.custom_list_header));
        title.setContentDescription(activity.getResources().getString(R.string.nearest_branches_info_title));
        // subTitle text
        TextView subtitle = (TextView) headerLayout.findViewById(R.id.sub_title_text_view);
        subtitle.setVisibility(View.GONE);

        pager = (WrapContentHeightViewPager) itemView.findViewById(R.id.view_pager);
        // Each card's pager gets its own id: the tab fragments are found by pager id, so a card built
        // again after a reload would otherwise be handed the earlier card's tabs and stay empty.
        pager.setId(View.generateViewId());
        tabLayout = (TabLayout) itemView.findViewById(R.id.nearest_branch_card_view_tab);
        nearestLayout = (LinearLayout) itemView.findViewById(R.id.nearest_card);
        currentLayout = (LinearLayout) itemView.findViewById(R.id.current_card);
        titleText = (TextView) itemView.findViewById(R.id.primaryHeading);
        titleText.setTypeface(FontLoader.getRegularTypeface(activity));
        noBranchLayout = (RelativeLayout) itemView.findViewById(R.id.no_branch_layout);
        noBranchLayout.setBackgroundColor(AppUtils.getColorCompat(activity, R.color.component_color_6));

        primaryButton = (Button) itemView.findViewById(R.id.primaryButton);
        titleText.setText(activity.getResources().getString(R.string.no_branch));
        secondaryButton = (Button) itemView.findViewById(R.id.secondaryButton);
        // The secondary button opens branch lookup and is shown only while no valid branch exists.
        // The same rule is applied again below and in updateTabs.
        int visibility = branchData.hasValidBranch() ? View.GONE : View.VISIBLE;
        secondaryButton.setVisibility(visibility);
        secondaryButton.setOnClickListener(branchLookupClickListener);
        primaryButton.setText(activity.getResources().getString(R.string.lets_get_started));
        primaryButton.setTextColor(AppUtils.getColorCompat(activity, R.color.component_color_2));
        primaryButton.setTypeface(typeface);
        ViewCompat.setBackgroundTintList(primaryButton, ColorStateList.valueOf(

                AppUtils.getColorCompat(activity, R.color.component_color_6)));

        // The primary button runs loadBranches again.
        primaryButton.setOnClickListener(new View.OnClickListener() {

            /**
             * This method is when a view is clicked.
             *
             * @param view An arbitrary view object.
             */
            @Override
            public void onClick(View view) {

                NearestBranchViewHolder.this.loadBranches();
            }
        });

        // The cast requires the activity to be a FragmentActivity.
        pagerAdapter = new BranchPagerAdapter(((FragmentActivity) activity).getSupportFragmentManager());

        // A limit of 2 keeps both tabs alive, since the adapter holds at most two.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(pagerAdapter);

        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(activity, R.color.accentColor1));
        // The indicator height is 3 dp converted to pixels. For example, a density of 2.0 gives 6
        // px, and the cast drops any fraction.
        tabLayout.setSelectedTabIndicatorHeight((int) (3 * activity.getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(activity, R.color.brandWhite), AppUtils.getColorCompat(activity, R.color.accentColor1));
        // setupWithViewPager builds the tabs from the adapter's titles and rebuilds them when the
        // adapter changes, which is why updateTabs reattaches the custom views.
        tabLayout.setupWithViewPager(pager);
        tabLayout.addOnTabSelectedListener(tabSelectionListener);

        this.latitude = branchData.latitude;
        this.longitude = branchData.longitude;

        featureFlags = ServiceLocator.get(LocationTracker.class);

        // With a valid branch, the nearest area is shown and data is requested. Otherwise the
        // header and lookup button stay visible and the dialog prompts the user.
        if (branchData.hasValidBranch()) {
            secondaryButton.setVisibility(View.GONE);
            nearestLayout.setVisibility(View.VISIBLE);
            loadBranches();
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            nearestLayout.setVisibility(View.GONE);
            showNoActiveBranchDialog();
        }
    }

    /**
     * Keeps fragments and their titles in two parallel lists at matching indexes, with at most two
     * entries.
     */
    class BranchPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        private final List<String> titles = new ArrayList<>();

        public BranchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addTab(Fragment fragment, String title) {

            // A third tab is ignored, but updateTabs still runs.
            if (fragments.size() < 2) {

                fragments.add(fragment);

                titles.add(title);
            }

            updateTabs();
        }

        /**
         * Removes entries whose title matches from both lists at the same index, so the lists stay
         * aligned. A title that is not present leaves both lists unchanged.
         */
        public void removeTab(String title) {

            for (int i = 0; i < titles.size(); i++) {

                if (titles.get(i).equals(title)) {

                    titles.remove(i);

                    fragments.remove(i);
                }
            }

            updateTabs();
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
        public long getItemId(int position) {

            // The id follows the fragment instance, so a replacement fragment at the same position
            // gets a new id. FragmentPagerAdapter then creates it instead of reusing the fragment
            // tagged with the old id.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getItemPosition(Object object) {

            // A fragment no longer in the list returns POSITION_NONE, so notifyDataSetChanged
            // drops its page. A fragment still present returns its current index.
            int index = fragments.indexOf(object);

            return index >= 0 ? index : POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return titles.get(position);

        }
    }

    /**
     * Updates the visibility of the card parts and binds the custom tab views.
     */
    private void updateTabs() {

        // With exactly one tab the tab strip is hidden; with zero or two tabs it is shown.
        tabLayout.setVisibility(pagerAdapter.fragments.size() == 1 ? View.GONE : View.VISIBLE);
        // The header is hidden only when there is a valid branch and the tab count is not one. For
        // example, two tabs with a valid branch hide it, and one tab shows it.
        int visibility = (pagerAdapter.fragments.size() != 1) && (branchData.hasValidBranch()) ? View.GONE : View.VISIBLE;
        headerLayout.setVisibility(visibility);
        secondaryButton.setVisibility(branchData.hasValidBranch() ? View.GONE : View.VISIBLE);
        nearestLayout.setVisibility(branchData.hasValidBranch() ? View.VISIBLE : View.GONE);


        for (int i = 0; i < tabLayout.getTabCount(); i++) {


            // Tabs rebuilt by setupWithViewPager have no custom layout, so it is inflated here
            // once per tab.
            if (tabLayout.getTabAt(i).getCustomView() == null) {



                tabLayout.getTabAt(i).setCustomView(R.layout.nearest_branch_card_view_tab);

            }

            // Styling goes by index. Tab 1 gets the overlay and the currently-selected
            // accessibility label, and tab 0 gets the accent title colour. A tab with no matching
            // entry in the titles list shows an empty title.
            tabLayout.getTabAt(i).getCustomView().findViewById(R.id.selected_overlay).setVisibility(i == 1 ? View.VISIBLE : View.GONE);
            TextView tabTitle = (TextView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tabTitle);
            tabTitle.setText(pagerAdapter.titles.size() > i ? pagerAdapter.titles.get(i) : "");
            tabTitle.setTypeface(typeface);

            if (i == 0) {

                int primaryUserColor = activity.getResources().getColor(R.color.accentColor1);

                tabTitle.setTextColor(primaryUserColor);

            }

            if (i == 1) {

                tabTitle.setContentDescription(activity.getString(R.string.nearest_branch_currently_selected_branch));
            }
        }
    }

    /**
     * Shown when there is no valid branch at construction, and again when the preferred-branch
     * request reports an error.
     */
    private void showNoActiveBranchDialog() {
        NoActiveBranchDialog dialog = NoActiveBranchDialog.newInstance();
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), dialog.getLogTag());
    }

    /**
     * Example: the same branch id with nearest at 2.0 and current at 5.0 shows the tab. The same
     * id with 5.0 and 5.0 hides it. Different ids show it whenever both branches are known.
     */
    private void refreshNearestTab() {
        // show the nearest tab only when both branches are known and the nearest one is another branch or closer
        if (nearestBranch != null && currentBranch != null
                && !(nearestBranch.branchId.equals(currentBranch.branchId)
                && nearestBranch.distance >= currentBranch.distance)) {
            // The nearest tab is created once and rebound on later updates, so no new fragment is
            // made each time.
            if (nearestTab == null) {
                nearestTab = new NearestBranchCardViewTab();
                nearestTab.branchInfo = nearestBranch;
                pagerAdapter.addTab(nearestTab, activity.getResources().getString(R.string.nearest_branches));
            } else {
                // rebind the nearest branch since there's a new one cached
                nearestTab.setBranchInfo(nearestBranch);
            }
        } else {
            // Removal is keyed by the same localized title string that addTab received.
            pagerAdapter.removeTab(activity.getResources().getString(R.string.nearest_branches));
            nearestTab = null;
        }

        // notifyDataSetChanged runs first so the tab strip is rebuilt from the adapter before
        // updateTabs styles the custom views.
        pagerAdapter.notifyDataSetChanged();

        updateTabs();
    }

    /**
     * The current tab is created on the first call and never removed. currentBranch is always set
     * just before this runs, and refreshNearestTab adds its tab only once currentBranch is known,
     * so the current tab always sits at index 0.
     */
    private void refreshCurrentTab() {

        if (currentTab == null) {
            currentTab = new NearestBranchCardViewTab();
            currentTab.branchInfo = currentBranch;

            // The title formats the current_branch string with custom_list as its argument, using
            // the activity's locale.
            pagerAdapter.addTab(currentTab, String.format(AppUtils.getLocaleForContext(activity), activity.getResources().getString(R.string.current_branch),
                    activity.getResources().getString(R.string.custom_list)));
        } else {
            // rebind the current branch since there's a new one cached
            currentTab.setBranchInfo(currentBranch);
        }

        pagerAdapter.notifyDataSetChanged();

        updateTabs();
    }

    /**
     * Both listeners cancel themselves on their first event, so this method must be called again
     * to keep receiving updates. The location listener is registered only while location
     * permission is held.
     */
    public void subscribeUpdates() {
        if (featureFlags.hasLocationPermission()) {
            nearestUpdateSubscription = branchData.updateLocationSubject.subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // The null check covers an event delivered during subscribe, before the field
                    // has been assigned.
                    if (nearestUpdateSubscription != null) {
                        nearestUpdateSubscription.unsubscribe();
                    }

                    if (featureFlags.hasLocationPermission()) {
                        // Reloads only when the controller's coordinates differ from those
                        // recorded at the last load.
                        if (latitude != branchData.latitude || longitude != branchData.longitude) {
                            loadBranches();
                        }
                    }
                }
            });
        }

        currentUpdateSubscription = branchData.refreshSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (currentUpdateSubscription != null) {
                    currentUpdateSubscription.unsubscribe();
                }

                // The branch is read from the controller, not from the event. The current tab is
                // refreshed first because the nearest-tab rule depends on currentBranch.
                currentBranch = branchData.getPreferredBranch();

                refreshCurrentTab();
                refreshNearestTab();
            }
        });
    }

    /**
     * The listeners are registered before the requests below are sent, so replies that arrive
     * during the requests are caught. Each reply listener and its error counterpart cancel both
     * subscriptions, so only the first outcome of each pair is handled.
     */
    public void loadBranches() {

        // updates latitude and longitude
        nearestSubscription = branchData.branchesSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object data) {
                nearestSubscription.unsubscribe();
                errorSubscription.unsubscribe();

                currentLayout.setVisibility(View.GONE);
                nearestLayout.setVisibility(View.VISIBLE);
                ArrayList<DataBranchInformation> branches = (ArrayList<DataBranchInformation>) data;

                // Only the first entry is used, and only when its branch id differs from the one
                // already shown, which avoids rebuilding tabs for no change.
                if (branches != null) {
                    if (!branches.isEmpty()) {
                        if (nearestBranch == null || !nearestBranch.branchId.equals(branches.get(0).branchId)) {
                            nearestBranch = branches.get(0);

                            refreshNearestTab();
                        }
                    }
                }
            }
        });

        currentSubscription = branchData.preferredBranchSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object data) {
                currentSubscription.unsubscribe();
                noBranchSubscription.unsubscribe();

                currentLayout.setVisibility(View.GONE);

                nearestLayout.setVisibility(View.VISIBLE);

                DataBranchInformation info = (DataBranchInformation) data;

                // A null or unchanged branch is ignored. Otherwise both tabs are refreshed,
                // current first.
                if (info != null && (currentBranch == null || !currentBranch.branchId.equals(info.branchId))) {
                    currentBranch = info;

                    refreshCurrentTab();
                    refreshNearestTab();
                }
            }
        });

        noBranchSubscription = branchData.preferredBranchErrorSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                currentSubscription.unsubscribe();
                noBranchSubscription.unsubscribe();
                // if here there is no branch selected and we are going to request a branch
                branchData.requestBranchesByLimit(35.9703, -78.87539, 1);
                // After a fallback request with fixed coordinates, the no-branch dialog is shown.
                showNoActiveBranchDialog();
            }
        });

        errorSubscription = branchData.branchesErrorSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                nearestSubscription.unsubscribe();
                errorSubscription.unsubscribe();

                // If the branch list fails, the current card replaces the nearest area.
                currentLayout.setVisibility(View.VISIBLE);
                nearestLayout.setVisibility(View.GONE);
            }
        });

        // getPreferredBranch must return non-null here. Its branch id and the controller's
        // coordinates are passed to the details request.
        branchData.requestPreferredBranchDetails(branchData.getPreferredBranch().branchId, branchData.latitude, branchData.longitude);

        // Without location permission, the nearest-branch query uses fixed coordinates instead of
        // the controller's. Both calls pass a limit of 1, and only the first result is used.
        if (featureFlags.hasLocationPermission()) {
            branchData.requestBranchesByLimit(branchData.latitude, branchData.longitude, 1);
        } else {
            branchData.requestBranchesByLimit(35.9703, -78.87539, 1);
        }

        // Stored for the change check in subscribeUpdates.
        latitude = branchData.latitude;
        longitude = branchData.longitude;
    }
}
