package com.selveno.presentation.coreFragments;

import app.services.BranchInformationController;
import app.services.SearchController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.es.CEdev.framework.BaseFragment;
import android.location.Geocoder;
import com.google.android.material.tabs.TabLayout;
import com.lornelix.presentation.coreFragments.BranchLookupFragment;

import rx.functions.Action1;

import places.PlaceAutocompleteAdapter;

import data.models.GeocodeResponse;

import java.util.ArrayList;
import java.util.List;

import koin.locator.ServiceLocator;

import logging.Logger;

import app.util.DoneCallback;
import app.util.AppUtils;
import app.util.FontLoader;

import rx.Subscription;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.api.StringEventListener;

/**
 * BranchTabsFragment
 * <p/>
 * The branch locator screen shows the branch list and map tabs under a search bar.
 */
public class BranchTabsFragment extends BaseFragment {

    /**
     * Helpers and Containers
     */
    private Context appContext;
    private Activity hostActivity;
    public LinearLayout searchContainer;
    /**
     * Both tab fragments are built once in onCreate and reused for the cached root view.
     */
    private BranchLookupFragment lookupFragment;
    private BranchMapViewFragment mapFragment;

    public SearchController searchService;

    /**
     * Host
     */
    public StringEventListener tabHost;

    /**
     * Layout
     */
    private View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AutoCompleteTextView searchInput;
    private ImageButton clearButton;
    private ImageButton searchButton;
    private PlaceAutocompleteAdapter placesAdapter;
    private Typeface typeface;

    /**
     * Delegates
     */
    public DoneCallback markerSelector;

    /**
     * RX Subscriptions
     */
    private Subscription autocompleteSubscription;
    private Subscription resultSubscription;
    private Subscription noResultsSubscription;

    /**
     * RXAction Handlers
     */
    private Action1<String> searchHandler = new Action1<String>() {
        @Override
        public void call(String searchTerm) {
            hideKeyboard();
            performSearch(searchTerm);
        }
    };

    /**
     * Called when the search cross/x is tapped
     */
    protected View.OnClickListener clearClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchInput.setText("");
            searchButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * TextWatcher that toggles the clear and search buttons as the text changes and hides
     * the message box while typing.
     */
    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        // If the message box is visible hide it when entering new text
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The lookup tab may not have built its views yet, so its error layout can still be
            // null.
            if (lookupFragment.errorLayout != null) {
                lookupFragment.errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // If text was entered
            if (editable.length() >= 1) {
                // Setting the clear button visible
                clearButton.setVisibility(View.VISIBLE);
                // which makes the search button hidden
                searchButton.setVisibility(View.GONE);
            } else {
                // when cleared and text is empty
                clearButton.setVisibility(View.GONE);
                // the clear button hidden and search button visible
                searchButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * OnKeyListener that starts a search when the enter or search key is released in the search view
     */
    protected View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Initiate the search if the search key has been pressed
            if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                // Process search on release
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    hideKeyboard();

                    // Clean up search input and process search
                    performSearch(searchInput.getText().toString().trim());
                }
                return true;
            }
            return false;
        }

    };

    /**
     * Hides the keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                rootView.getWindowToken(),
                0);
    }

    /**
     * newInstance creates the fragment with the given bundle as arguments.
     *
     * @param input a bundle containing any passed values.
     * @return the newly constructed Fragment.
     */
    public static BranchTabsFragment newInstance(Bundle input) {
        BranchTabsFragment fragment = new BranchTabsFragment();
        fragment.setArguments(input);
        return fragment;
    }

    /**
     * If there is a valid string then perform a geocode lookup.  This is a regular geocode query
     * which consists of a format address string.
     *
     * @param searchTerm a search address to perform an overall listing on nearest branches.
     */
    private void performSearch(@Nullable String searchTerm) {
        // Null or empty terms do nothing; the key path trims first, so whitespace-only input is
        // ignored too.
        if (searchTerm != null && searchTerm.length() > 0) {

            // Drop any subscriptions left from an earlier search
            unsubscribeSearch();

            // Deal with a failed search
            noResultsSubscription = searchService.geocodeError.subscribe(new Action1<Object>() {
                @Override
                public void call(Object throwable) {
                    lookupFragment.showNoBranchesMessage();
                    unsubscribeSearch();
                }
            });

            // Now deal with result of search
            resultSubscription = searchService.geocodeResult.subscribe(new Action1<GeocodeResponse.GeocodeResult>() {
                @Override
                public void call(GeocodeResponse.GeocodeResult result) {
                    // Coordinates must be present
                    if (result != null && result.geometry != null && result.geometry.location != null
                            && result.geometry.location.latitude != null && result.geometry.location.longitude != null) {

                        lookupFragment.errorLayout.setVisibility(View.GONE);
                        // Coordinates are unboxed here, which is safe only because of the null
                        // checks above.
                        lookupFragment.searchNearLocation(result.geometry.location.latitude.doubleValue(), result.geometry.location.longitude.doubleValue());
                    } else {
                        lookupFragment.showNoBranchesMessage();
                    }
                    unsubscribeSearch();
                }
            });

            // Start the lookup
            searchService.searchAddressForLatLong(searchTerm);
        }
    }

    /**
     * Releases both search subscriptions.
     */
    private void unsubscribeSearch() {
        if (noResultsSubscription != null) {
            noResultsSubscription.unsubscribe();
        }
        if (resultSubscription != null) {
            resultSubscription.unsubscribe();
        }
    }

    /**
     * Pager adapter holding the tab fragments and their titles.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        /**
         * @param manager used to page access.
         */
        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Adds a new fragment to the tab set.
         *
         * @param fragment the Fragment to add.
         * @param title    a string label to include in tab.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * @return the number of fragments added.
         */
        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * @param position the location in the collection listing to return.
         * @return the fragment at the given index.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * @param position the location in the collection listing to return.
         * @return the title label for the item at the given index.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_branch_tabs;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        appContext = getBaseActivity().getApplicationContext();
        hostActivity = getBaseActivity();
        // The host activity must implement StringEventListener or this cast throws
        // ClassCastException.
        tabHost = (StringEventListener) getBaseActivity();

        // Initialise the sub fragments and pass arguments to the lookup tab
        lookupFragment = BranchLookupFragment.newInstance(getArguments());
        mapFragment = BranchMapViewFragment.newInstance();

        lookupFragment.branchSelectionHelper = markerSelector;

        // Allow for any custom fonts used for titles
        typeface = FontLoader.loadTypeface(getBaseActivity());

        // Model access
        Logger logger = ServiceLocator.get(Logger.class);
        BranchInformationController branchRepository = ServiceLocator.get(BranchInformationController.class);

        // Model access
        searchService = ServiceLocator.get(SearchController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the view if it was already inflated
        if (rootView != null) {
            return rootView;
        }

        // Inflate the layout defined above
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Add the tab screens to the tabset
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(lookupFragment, getString(StringRes.branch_list_tab_title));
        adapter.addFragment(mapFragment, getString(StringRes.branch_map_tab_title));

        // Set off-screen caching and assign adapter
        viewPager = (ViewPager) rootView.findViewById(IdRes.branch_view_pager);
        // With two tabs, a limit of 2 keeps both pages alive, so the map is not torn down when the
        // list tab is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);

        // Place fragment tabs under the search bar
        tabLayout = (TabLayout) rootView.findViewById(IdRes.branch_tab_layout);
        tabLayout.setSelectedTabIndicatorColor(AppUtils.getColorCompat(getBaseActivity(), ColorRes.tab_accent));
        // 3dp indicator converted to pixels, for example 9px at density 3.0.
        tabLayout.setSelectedTabIndicatorHeight((int) (3f * getResources().getDisplayMetrics().density));
        tabLayout.setTabTextColors(AppUtils.getColorCompat(getBaseActivity(), ColorRes.tab_text_normal), AppUtils.getColorCompat(getBaseActivity(), ColorRes.tab_text_selected));
        // setupWithViewPager rebuilds the tabs from the adapter, so setupTabs must run after it or
        // the custom views would be lost.
        tabLayout.setupWithViewPager(viewPager);

        // Setup custom views for the tabs
        setupTabs();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // Configure the search bar
        setupSearchBar();

        return rootView;
    }

    /**
     * Configure the labels for the tabset after the tabs have been set up.
     */
    private void setupTabs() {
        // Set tab titles using the custom resource layout.
        RelativeLayout first = (RelativeLayout) LayoutInflater.from(getBaseActivity()).inflate(ViewIds.custom_tab, null);
        TextView tv = (TextView) first.findViewById(IdRes.tab_title);
        tv.setTypeface(typeface);
        tv.setText(getBaseActivity().getResources().getString(StringRes.branch_list_tab_title));
        tv.setContentDescription(appContext.getString(StringRes.branch_list_tab_description));
        // Tab 0 uses the default text colour, so the tint comes only from the selection listener;
        // tab 1 is explicitly set to the unselected colour.
        tabLayout.getTabAt(0).setCustomView(first);

        RelativeLayout second = (RelativeLayout) LayoutInflater.from(getBaseActivity()).inflate(ViewIds.custom_tab, null);
        tv = (TextView) second.findViewById(IdRes.tab_title);
        tv.setTypeface(typeface);
        tv.setText(getBaseActivity().getResources().getString(StringRes.branch_map_tab_title));
        tv.setContentDescription(appContext.getString(StringRes.branch_map_tab_description));
        tv.setTextColor(AppUtils.getColorCompat(getBaseActivity(), ColorRes.tab_text_normal));
        tabLayout.getTabAt(1).setCustomView(second);
    }

    /**
     * The search bar will display the google place auto complete field.
     */
    private void setupSearchBar() {
        // Retrieve the autocomplete textview
        searchInput = (AutoCompleteTextView) rootView.findViewById(IdRes.search_input);
        searchInput.setTypeface(typeface);

        // Apply a key listener
        searchInput.setOnKeyListener(searchKeyListener);
        searchInput.addTextChangedListener(searchTextWatcher);

        // Container of the search bar
        searchContainer = (LinearLayout) rootView.findViewById(IdRes.search_container);

        // Autocomplete adapter backed by the Places geo data client
        placesAdapter = new PlaceAutocompleteAdapter(hostActivity, new Geocoder(appContext));

        // Search whenever the adapter emits a selected text
        autocompleteSubscription = placesAdapter.selectionSubject.subscribe(searchHandler);

        // Attach the adapter and set the input type
        searchInput.setAdapter(placesAdapter);
        // Capital-characters flag is used alone without a text class.
        searchInput.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Clear the text and provide access to Geolocator
        clearButton = (ImageButton) rootView.findViewById(IdRes.search_clear_button);
        clearButton.setOnClickListener(clearClickListener);
        searchButton = (ImageButton) rootView.findViewById(IdRes.search_button);
        // With an empty input the search button runs the lookup tab's current-location search
        // instead of a text search.
        searchButton.setOnClickListener(lookupFragment.currentLocationClickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Notifies the host with this fragment's tag on pause; onResume sends the matching onFirst
        // call.
        tabHost.onSecond(getTag());

        // Remove subscription
        if (autocompleteSubscription != null) {
            autocompleteSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resubscribe to the autocomplete selections
        if (autocompleteSubscription == null || autocompleteSubscription.isUnsubscribed()) {
            autocompleteSubscription = placesAdapter.selectionSubject.subscribe(searchHandler);
        }

        tabHost.onFirst(getTag());
    }

    @Override
    public void onDestroy() {
        unsubscribeSearch();
        super.onDestroy();
    }


    /**
     * TabSelectionListener tints the selected tab's text.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Assumes every tab has the custom view from setupTabs; a tab without one would fail
            // here.
            RelativeLayout layout = (RelativeLayout) tab.getCustomView();
            TextView text = (TextView) layout.findViewById(IdRes.tab_title);

            text.setTextColor(AppUtils.getColorCompat(getBaseActivity(), ColorRes.tab_accent));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            RelativeLayout layout = (RelativeLayout) tab.getCustomView();
            TextView text = (TextView) layout.findViewById(IdRes.tab_title);

            text.setTextColor(AppUtils.getColorCompat(getBaseActivity(), ColorRes.tab_text_normal));
        }

        @Override public void onTabReselected(TabLayout.Tab tab) {
        }
    };


}
