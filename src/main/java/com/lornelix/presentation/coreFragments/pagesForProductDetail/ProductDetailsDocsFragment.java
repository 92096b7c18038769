package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import app.api.StringEventListener;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.services.EntitlementPopUp;
import app.services.PartsListController;
import app.services.ProductDetailsController;
import app.ui.adapters.CategoryListAdapter;
import app.util.AppUtils;
import app.util.FontLoader;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.transition.TransitionManager;

import com.es.CEdev.framework.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.documents.DataDocuments;
import com.selveno.domain.models.documents.SuccessResultsDocuments;

import rx.functions.Action1;

import logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import bindings.ObservableSubscriber;

import app.productdetail.model.CategoryItem;
import app.productdetail.model.DocumentItem;

import subjects.BehaviorSubject2;

import analytics.Analytics;

import app.domain.Brand2;
import app.domain.ItemType;

import koin.locator.ServiceLocator;

import rx.Observable;
import rx.Subscription;

import app.productdetail.model.ListItem;

import app.config.AppConfig;

public class ProductDetailsDocsFragment extends BaseFragment {

    public String criteriaKey;
    public String description;
    public BehaviorSubject2<Object> criteriaSubject;
    @Override
    protected int getLayoutResId() { return ViewIds.fragment_product_details_docs; }
    private Subscription documentsSubscription;
    private Subscription errorSubscription;

    private SuccessResultsDocuments warrantyDocuments;
    private String errorMessage;
    private Typeface typeface;
    Observable<CharSequence> searchSubscription;
    private View rootView;
    private Context context;
    private StringEventListener tracker;
    private ProductDetailsController presenter;

    private CategoryListAdapter adapter;
    private ImageButton backButton;
    private ListView listView;
    private RelativeLayout headerLayout;
    private View listHeader;
    private RelativeLayout linkLayout;
    private TextView titleText;
    private TextView subtitleText;
    private TextView linkText;
    private ImageView infoIcon;
    private ImageView icon;
    private EditText searchField;
    private ImageView clearIcon;
    private ImageView searchIcon;

    private boolean documentsVisible;
    private TabLayout tabLayout;       // For calculating the spacing between the search bar and category header
    private Space spacer;                           // The space between the search bar and the category header
    private LinearLayout stickyLayout;

    // Callback that receives the parsed data from the response
    private Action1<Object> documentsCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();   // Close the pop up
            SuccessResultsDocuments results = (SuccessResultsDocuments) o;  // Cast to the results type
            showDocuments(results);     // Put the data in the adapter
        }
    };

    // Callback that receives API errors
    private Action1<Throwable> errorCallback = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();   // Close the pop up
            showError(throwable.getMessage());   // Handle the error
        }
    };

    private LinearLayout emptyLayout;
    private TextView emptyText;
    // Callback that responds to the keyboard visibility being toggled
    private Action1 loadingCallback = new Action1() {
        @Override
        public void call(Object o) {
            boolean isVisible = (boolean) o;
            // This animates the visibility and margin changes below as a single transition.
            TransitionManager.beginDelayedTransition((ViewGroup) rootView.findViewById(IdRes.transition_container));
            LinearLayout stickyText = (LinearLayout) rootView.findViewById(IdRes.sticky_header);
            // Toggle the visibility of the header views
            if (isVisible) {
                rootView.findViewById(IdRes.header_column).setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                listHeader.setVisibility(View.GONE);
                spacer.setVisibility(View.GONE);

                // Progrmatically adjust the listview top margin to account for the header size
                LinearLayout listLayout = (LinearLayout) rootView.findViewById(IdRes.list_layout);
                FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) listLayout.getLayoutParams();
                // The top margin is the header height plus the tablayout height
                final int topMargin = stickyText.getHeight() + (tabLayout != null ? tabLayout.getHeight() : 0);
                listParams.setMargins(listParams.leftMargin, topMargin, listParams.rightMargin, listParams.bottomMargin);
                listLayout.setLayoutParams(listParams);

            } else {
                rootView.findViewById(IdRes.header_column).setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                listHeader.setVisibility(View.VISIBLE);
                spacer.setVisibility(View.VISIBLE);

                // Move the listlayout back to position underneath the header
                LinearLayout listLayout = (LinearLayout) rootView.findViewById(IdRes.list_layout);
                FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) listLayout.getLayoutParams();
                // The margin is reset to 0 because the restored header and spacer views take that
                // room back.
                listParams.setMargins(listParams.leftMargin, 0, listParams.rightMargin, listParams.bottomMargin);
                listLayout.setLayoutParams(listParams);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getParentActivity();
        Logger logger = ServiceLocator.get(Logger.class);

        tracker = (StringEventListener) getParentActivity();
        presenter = ServiceLocator.get(ProductDetailsController.class);
        criteriaSubject = BehaviorSubject2.create();
        typeface = FontLoader.load(getParentActivity());
        FontLoader.preload(getParentActivity());

        criteriaKey = getArguments().getString("documentsCriteriaKey");
        description = getArguments().getString("documentsDescription");
        String imageUrl = getArguments().getString("documentsImageUrl");
        warrantyDocuments = (SuccessResultsDocuments) getArguments().getParcelable("documentsFromWarranty");
        errorMessage = getArguments().getString("documentsErrorFromWarranty");

        documentsVisible = getArguments().getBoolean("documentsVisibility", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(getLayoutResId(), container, false);
        emptyLayout = (LinearLayout) rootView.findViewById(IdRes.empty_layout);
        emptyLayout.setBackgroundColor(AppUtils.getColorCompat(context, ColorRes.empty_background));
        emptyLayout.setContentDescription(context.getString(StringRes.cd_empty_layout));
        emptyLayout.setVisibility(View.GONE);

        ImageView emptyImage = (ImageView) rootView.findViewById(IdRes.empty_image);
        emptyText = (TextView) rootView.findViewById(IdRes.empty_text);
        emptyText.setTextColor(AppUtils.getColorCompat(context, ColorRes.empty_text));

        backButton = (ImageButton) rootView.findViewById(IdRes.back_button);
        backButton.setVisibility(View.INVISIBLE);

        listView = (ListView) rootView.findViewById(IdRes.documents_list);

        // The header used as the sticky scrolling view
        headerLayout = (RelativeLayout) rootView.findViewById(IdRes.docs_header);
        headerLayout.setClickable(true);

        // Placeholder list header that reserves room for the sticky header
        LayoutInflater inflater2 = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This view is added as a list header and takes up the sticky header's room. Its height is
        // set in adjustSpacerHeight.
        View headerView = inflater2.inflate(ViewIds.docs_list_header, null);
        listHeader = headerView.findViewById(IdRes.header_placeholder);
        listView.addHeaderView(headerView);

        titleText = (TextView) rootView.findViewById(IdRes.title_text);
        titleText.setContentDescription(context.getString(StringRes.cd_title));
        subtitleText = (TextView) rootView.findViewById(IdRes.subtitle_text);
        subtitleText.setContentDescription(context.getString(StringRes.cd_subtitle));

        infoIcon = (ImageView) rootView.findViewById(IdRes.info_icon);
        infoIcon.setVisibility(View.GONE);
        linkLayout = (RelativeLayout) rootView.findViewById(IdRes.link_layout);
        linkLayout.setVisibility(View.GONE);
        icon = (ImageView) rootView.findViewById(IdRes.link_icon);
        linkText = (TextView) rootView.findViewById(IdRes.link_text);
        linkText.setText(getResources().getString(StringRes.parts_list_link));
        linkText.setContentDescription(context.getString(StringRes.cd_parts_list_link));
        icon.setImageDrawable(AppUtils.getDrawableCompat(context, DrawableRes.ic_link));

        linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PartsListController parts = ServiceLocator.get(PartsListController.class);
                // The part-list subjects are reset before the new request, so the request starts
                // from cleared state rather than from an earlier product's results.
                parts.resetSubjects();
                parts.requestPartList(criteriaKey);

                // This emits the criteria key to anything observing this fragment, after the part
                // list request has started.
                criteriaSubject.onNext(criteriaKey);
            }
        });
        linkText.setVisibility(View.GONE);

        searchField = (EditText) rootView.findViewById(IdRes.search_field);
        searchField.setHint(getResources().getString(StringRes.search_hint));
        clearIcon = (ImageView) rootView.findViewById(IdRes.clear_icon);
        searchIcon = (ImageView) rootView.findViewById(IdRes.search_icon);

        // Make the magnifying/clear icons invisible by default, they are toggled by the text field content
        clearIcon.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);

        setupSearchField();

        setupSearchListener();

        bindTitles(criteriaKey, description);
        // Arguments take precedence in this order: documents passed in from the warranty screen
        // are shown directly, then a passed-in error message, and only if neither is present is a
        // network request made.
        if (warrantyDocuments != null) {
            showDocuments(warrantyDocuments);
        } else if (errorMessage != null) {
            showError(errorMessage);
        } else {
            // Request data asyncronously, response handled by the subscriber
            ServiceLocator.get(EntitlementPopUp.class).show(getParentActivity());

            ProductDetailsController pdController = ServiceLocator.get(ProductDetailsController.class);
            pdController.requestProductDocuments(criteriaKey);
        }

        setupScrollListener();
        adjustSpacerHeight();

        return rootView;
    }

    // Given the SuccessResultsDocuments object, put it in a format suitable for the listview widget
    // That is, areate an object which contains both category and header type list items, when grouped by category as we are doing here requires combining multiple data sources in a single object
    // (which is done using a custom listadapter)
    private ArrayList<ListItem> buildListItems(SuccessResultsDocuments data) {

        ArrayList<ListItem> listData = new ArrayList<ListItem>();
        Map<String, ArrayList<DataDocuments>> dataByCategory = new ArrayMap<>();   // Used to hold the documents according to which category they fall under
        ArrayList<DataDocuments> otherDocuments = new ArrayList<DataDocuments>();  // Contains all the data items without a category

        // First we set up a datastructure containing all of the documents organised by category
        for (DataDocuments item : data.getData().getDocuments()) {

            // Only an exactly empty name counts as uncategorised. A blank name such as " " becomes
            // its own category.
            if (item.getName().equals("")) { // If the item has no category, don't put it in the map
                otherDocuments.add(item);
                continue;
            }

            if (dataByCategory.containsKey(item.getName())) { // We've already encountered this category, so add the current document to the category's list
                ArrayList<DataDocuments> docs = dataByCategory.get(item.getName());
                docs.add(item);
            } else { // This is a new category, so add it
                ArrayList<DataDocuments> docs = new ArrayList<>();
                docs.add(item);
                dataByCategory.put(item.getName(), docs);
            }
        }

        // Turn the map into a treemap so it keys all of the data is in alphabetical order
        Map<String, ArrayList<DataDocuments>> dataByCategoryTree = new TreeMap<>(dataByCategory);

        if (dataByCategoryTree.size() > 0) {
            Set set = dataByCategoryTree.entrySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext()) {
                Map.Entry pairs = (Map.Entry)iterator.next();

                ArrayList<DataDocuments> docs = (ArrayList<DataDocuments>) pairs.getValue();
                // The category row carries the count of its documents, for example 3 for a
                // category holding 3 documents. It starts collapsed.
                CategoryItem category = new CategoryItem (ItemType.CATEGORY, docs.size(), pairs.getKey().toString(), false);
                listData.add(category);   // First item indicates the category

                for(DataDocuments item:docs) {  // Add all of the documents contained in this category to the same list, and register each document with the category item
                    DocumentItem child = new DocumentItem(ItemType.RESULT, item);
                    // The category keeps references to its documents so the adapter can expand and
                    // collapse them together.
                    category.items.add(child.document);
                    child.expanded = false;
                    listData.add(child);
                }
                // A tap on the category shows or hides its documents (the adapter counts and shows the
                // documents whose hidden flag is set).
                final java.util.List<ListItem> children = new ArrayList<>(listData.subList(listData.size() - docs.size(), listData.size()));
                category.selectionSubject.subscribe(position -> { for (ListItem child : children) child.hidden = !child.hidden; });
            }
        }

        if (otherDocuments.size() > 0) {
            for (DataDocuments item : otherDocuments) {
                // Uncategorised documents are not registered with any category row, so expanding
                // or collapsing a category never affects them.
                DocumentItem child = new DocumentItem(ItemType.RESULT, item);
                listData.add(child);
            }
        }

        return listData;

    }

    @Override
    public void onPause() {
        tracker.onFirst("ProductDetailsDocsFragment");
        super.onPause();
        // Subscriptions are dropped on pause and re-created in onResume, so responses are handled
        // only while the fragment is in the foreground.
        unsubscribeFromData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with unsubscribeFromData in onPause. Each resume creates new
        // subscriptions and replaces the fields.
        subscribeToData();
        if (getTag() != null) {
            tracker.onSecond(getTag());
        }
        Analytics.track("Document Details");
    }

    /**
     * The header's resting offset depends on whether the documents page is shown on its own. When
     * it is, the offset is the placeholder height minus the real header height plus 100 px: a 300
     * px placeholder and a 300 px header give 100. Otherwise the header stops just below the tab
     * bar, or at 0 when no tab bar was found.
     */
    private int getHeaderOffset() {
        if (documentsVisible) {
            return listHeader.getHeight() - headerLayout.getHeight() + 100;
        } else {
            return tabLayout != null ? tabLayout.getHeight() : 0;
        }
    }

    // Size the spacer and the header placeholder once the layout has been measured
    private void adjustSpacerHeight() {

        // Now that the view is built, grab the spacer between the header and the listview and set its height to the tabView height. This
        // keeps the header and the tabView from overlapping when both are visible simultaneously
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int tabHeight = 0;
                // The tab bar belongs to the hosting screen, not to this fragment's layout, so it
                // is looked up from the window's root view. It may be absent, in which case the
                // tab height counts as 0.
                tabLayout = (TabLayout) rootView.getRootView().findViewById(IdRes.category_tabs);
                if (tabLayout != null) {
                    tabHeight = tabLayout.getHeight();
                }

                LinearLayout stuckLayout = (LinearLayout) rootView.findViewById(IdRes.stuck_layout);
                LinearLayout.LayoutParams stuckParams = (LinearLayout.LayoutParams) stuckLayout.getLayoutParams();
                // The stuck layout is pushed down by the tab height so the two do not overlap.
                stuckParams.setMargins(stuckParams.leftMargin, tabHeight, stuckParams.rightMargin, stuckParams.bottomMargin);
                stuckLayout.setLayoutParams(stuckParams);

                // The spacer must cover both the stuck layout and the tab bar. A 56 px stuck
                // layout under a 48 px tab bar gives a 104 px spacer.
                final int heightShift = stuckLayout.getHeight() + tabHeight;

                spacer = (Space) rootView.findViewById(IdRes.tab_spacer);

                ViewGroup.LayoutParams params = spacer.getLayoutParams();
                params.height = heightShift;
                spacer.setLayoutParams(params);

                // Imitate the height of the header
                final int spacerHeight = headerLayout.getHeight();

                // Grab the layout params for the header placeholder and change its height
                ViewGroup.LayoutParams spacerParams = listHeader.getLayoutParams();
                spacerParams.height = spacerHeight;
                listHeader.setLayoutParams(spacerParams);
            }
        });

    }

    // Toggle the visibility of the header link based on the data supplied by the API
    private void updateLinkVisibility(boolean hasLink) {
        // The link row needs both a link from the API and the documents page being visible. The
        // link text follows hasLink alone.
        linkLayout.setVisibility(hasLink && documentsVisible ? View.VISIBLE : View.GONE);
        linkText.setVisibility(hasLink ? View.VISIBLE : View.GONE);

        // Showing or hiding the link changes the header height, so the spacer and placeholder are
        // re-measured after the next layout.
        adjustSpacerHeight();
    }

    // Filter the list as the search text changes
    private void setupSearchListener() {
        searchSubscription = ObservableSubscriber.observe(searchField);

        subtitleText.setTypeface(typeface);
        searchField.setTypeface(typeface);

        searchSubscription.subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {

                // Until documents have loaded, the adapter is null and typing has no effect. The
                // same holds when the response had no items, because showDocuments then never
                // creates an adapter.
                if (adapter != null) {

                    // Whitespace-only text is treated as an empty search, so it restores the full
                    // list.
                    if (charSequence.toString().trim().length() > 0) {
                        // The current hidden state is stashed when a search begins, so clearing
                        // the search can bring the pre-search state back.
                        if (clearIcon.getVisibility() != View.VISIBLE) adapter.stashHidden();    // For restoring the hidden-ness of elements that were hidden pre-search when search term is removed
                        adapter.getFilter().filter(charSequence.toString());
                        clearIcon.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);

                    } else { // Text field empty, show all documents
                        // Order matters here: showAll first, then restoreHidden re-applies the
                        // stashed state, and only then is the list redrawn.
                        adapter.showAll();
                        adapter.restoreHidden();    // Restore the hidden state saved before the search
                        adapter.notifyDataSetChanged();
                        // Remove the clear icon if there is no search term
                        clearIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // Initialize the search field along w/ the clear icon and the keyboard done action
    private void setupSearchField() {
        searchField = (EditText) rootView.findViewById(IdRes.search_field);
        searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text causes the search listener to receive an empty value, which
                // restores the full list and the icons.
                searchField.setText("");
            }
        });

        stickyLayout = (LinearLayout) rootView.findViewById(IdRes.search_header);
        // The search header is raised above the list, so it stays visible as rows scroll beneath
        // it.
        stickyLayout.bringToFront();

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only the Done action is consumed, by hiding the keyboard. Returning false
                    // lets other editor actions be handled as usual.
                    InputMethodManager imm = (InputMethodManager) getParentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void setupScrollListener() {

        // Set up the sticky header behavior:
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (listView.getFirstVisiblePosition() == 0) {

                    int listCurY = 0;
                    View child = listView.getChildAt(0);
                    if (child != null) {
                        listCurY = child.getTop();
                    }
                    int itemY = listHeader.getTop();
                    // The header follows the placeholder as it scrolls up but never rises above
                    // getHeaderOffset(). With itemY 0, a first child top of -250 and an offset of
                    // 48, the header sits at max(48, -250) = 48.
                    headerLayout.setY(Math.max(getHeaderOffset(), itemY + listCurY));

                    // The search bar tracks the first child's top directly and is not clamped, so
                    // it scrolls off with the list.
                    stickyLayout.setY(listCurY);

                }
            }
        });

    }

    private void showDocuments(SuccessResultsDocuments data) {


        // With no items, the empty overlay replaces the list and the header views are hidden. No
        // adapter is set.
        if (data.getData().documents.size() == 0) { // Display the "no documents found" overlay
            final String text = getResources().getString(StringRes.no_documents_found);
            emptyText.setText(text);
            emptyLayout.setVisibility(View.VISIBLE);
            hideOverlayViews();
        } else  { // Put the data into the listview by way of the adapter
            final ArrayList<ListItem> listData = buildListItems(data);
            adapter = new CategoryListAdapter(context, listData);

            // Link visibility is updated before the adapter is attached, so the measurement posted
            // by adjustSpacerHeight reflects the final header.
            updateLinkVisibility(data.getData().hasPartsList);
            listView.setAdapter(adapter);
        }

    }

    private void showError(String errorMessage) {
        titleText.setText(errorMessage);
        // An error replaces the title text and hides the subtitle, the link and the sticky header.
        // The list is left as it was.
        subtitleText.setVisibility(View.GONE);
        updateLinkVisibility(false);

        rootView.findViewById(IdRes.sticky_header).setVisibility(View.GONE);

    }

    private void hideOverlayViews() {
        rootView.findViewById(IdRes.header_column).setVisibility(View.GONE);
        rootView.findViewById(IdRes.sticky_header).setVisibility(View.GONE);
    }

    private void bindTitles(String seriesName, String productName) {
        // The brand check is case-insensitive. The ECM build uses its own title string, and every
        // other brand uses the default one. Both append the series name after a space.
        if(AppConfig.brand.equalsIgnoreCase(Brand2.ECM.toString()))
        {
            titleText.setText(getParentActivity().getResources().getString(StringRes.documents_title_ecm)+" "+seriesName);
        }
        else{
            titleText.setText(getParentActivity().getResources().getString(StringRes.documents_title)+" "+seriesName);
        }
        subtitleText = (TextView) rootView.findViewById(IdRes.subtitle_text);
        subtitleText.setText(productName);
    }

    private void subscribeToData() { // Subscribe to the documents response, error response, and keyboard visibility signals
        documentsSubscription = presenter.documentsSubject.subscribe(documentsCallback);
        errorSubscription = presenter.documentsError.subscribe(errorCallback);

        // For keyboard visi status
        AppUtils.addKeyboardListener(getParentActivity(), loadingCallback);
    }

    private void unsubscribeFromData() {
        if (documentsSubscription != null) { documentsSubscription.unsubscribe(); }
        if (errorSubscription != null) { errorSubscription.unsubscribe(); }
    }
}
