/*
 * Shows search results in one of four modes: products, outdoor-model/ahri, bill of materials and
 * documents. onCreateView picks a layout builder by searchMode, so searchMode must be set before
 * the view is created, either by the host or from saved state. Results come from the
 * SearchController productResults stream, subscribed in onResume and dropped in onPause. Each
 * result is turned into list items, given to a newly built adapter, and republished through
 * resultSubject and hasResultsSubject. Stock-only filtering lives in the controller's filters map
 * and in searchParameters; the switch or the two tab buttons change it and re-run the search.
 */
package com.selveno.presentation.coreFragments;

import app.services.AnalyticsController;
import app.services.BranchInformationController;
import app.services.EntitlementPopUp;
import app.services.SearchController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.coreFragments.AddToCartDialogFragment;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.presentation.activity.BranchInformationActivity;
import com.selveno.presentation.activity.SearchResultsActivity;

import app.adapters.SearchResultsAdapter;

import app.productsearch.facet.FacetProductSearch;
import app.productsearch.filter.FilterQueryHelper;

import app.account.usecase.SearchResultProvider;
import app.account.usecase.PreferredBranchIdProvider;

import app.data.BaseViewModel;

import app.api.StringEventListener;

import com.selveno.presentation.R;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.MaterialDialogs;

import app.navigation2.NavigationIntents;

import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import events.EventSubject;

import kotlin.Unit;

import rx.Subscription;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import koin.locator.ServiceLocator;

import app.domain.ProductSearchType;

import app.config.AppConfig;

import logging.Logger;

import items.ProductSearchItem;

import app.productdetail.model.BomItem;

import actions.ValueListener;

import schedulers.SchedulerProvider;
import mainthread.MainThreadScheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every mode inflates the single layout returned by the getLayoutResId override below, then shows
 * or hides its sections.
 */
public class SearchResultsFragment extends BaseFragment {

    //REGION: IO INPUT VARIABLES - START
    public EventSubject<DataProductSearch> productSearchSubject = EventSubject.create();
    /**
     * Not created here; whatever the host assigns before setAdapterData runs is handed to each new
     * adapter as its loadMoreSubject.
     */
    public EventSubject<Object> adapterSubject;
    /**
     * Created in onCreate; updateResults sends it the result just shown, after the adapter has
     * been rebuilt.
     */
    public EventSubject<Object> resultSubject;
    /**
     * Receives true when a products or ahri update has at least one item, and when the action
     * banner text is tapped; an empty result sends nothing.
     */
    public EventSubject<Object> hasResultsSubject;
    //REGION: IO INPUT VARIABLES - END

    //REGION: SERVICE HELPERS - START
    private AnalyticsController analytics;
    /**
     * Supplies isOnline, isLoggedIn and the network check, and its cancelSubject is the
     * login-cancellation stream watched in loadAccountIfOnline.
     */
    private BaseViewModel accountManager;
    /**
     * Once true, later banner taps skip the sign-in dialog and go to loadAccountIfOnline instead;
     * it is never reset here.
     */
    private boolean promoShown; // the sign-in offer was shown on this screen
    //REGION: SERVICE HELPERS - END

    //REGION: RXJAVA VARIABLES - START
    private CompositeDisposable compositeDisposable;

    private Subscription productSubscription; // for product events from the adapter
    /**
     * Replaced on every onResume and unsubscribed in onPause, so only one results listener is live
     * while the fragment is resumed.
     */
    Subscription searchSubscription; // for search controller updates
    /**
     * Replaced each time setAdapterData builds an adapter; addToCartListener unsubscribes it on
     * its first call, so each adapter delivers at most one click.
     */
    Subscription adapterSubscription; // for add-to-cart clicks
    /**
     * Set in loadAccountIfOnline and unsubscribed in onAccountReady (enabled only) or in
     * onSessionError.
     */
    private Subscription accountSubscription; // for the account enabled state
    private Subscription sessionSubscription; // for login cancellation

    /**
     * Paired with searchSubscription: subscribed in subscribeToData and unsubscribed in
     * unsubscribeAll.
     */
    Subscription searchErrorSubscription; // for search error updates
    //REGION: RXJAVA VARIABLES - END

    //REGION: Fragment State - START
    private Context context;
    /**
     * Both hold getActivity() and are assigned in onCreateView, so listeners that use them work
     * only after a view has been built.
     */
    private Activity activity;
    /**
     * The layout inflated by whichever builder ran; every later findViewById lookup goes through
     * it.
     */
    private View rootView;
    //REGION: Fragment State - END

    //REGION: APP MODEL DATA MEMBERS - START
    public SearchResultsAdapter adapter;
    /**
     * Rebuilt from searchResult on each updateResults call; its size drives the no-results text
     * and the analytics count.
     */
    public ArrayList<ProductSearchItem> productItems = new ArrayList<>();
    /**
     * Filled only by the bill-of-materials builder.
     */
    public ArrayList<BomItem> partItems = new ArrayList<>();
    /**
     * Not assigned here; it is sent as the analytics usage key and as the query text in
     * searchWithFilters.
     */
    public String searchQuery;
    /**
     * An empty string means no branch chosen yet; the products and ahri builders then fill it from
     * PreferredBranchIdProvider, and it goes to each adapter and to the local-stock search.
     */
    public String branchId = "";
    /**
     * Compared against "searchProducts", "searchOutdoorModel", "ahri", "searchBom" and
     * "searchDocs"; a value saved in onSaveInstanceState overrides the host's on recreation.
     */
    public String searchMode;
    /**
     * Its expected runtime type depends on the mode: updateResults casts it to
     * SuccessResultsProductSearch and the bom builder casts it to PartsSearch.
     */
    public Object searchResult; // latest search result
    public String searchTitle; // the host's title for this search

    /**
     * The page the results have reached; the adapter asks for the next one when the list nears
     * its end.
     */
    public void setCurrentPage(int page) {
        // With no adapter yet the call does nothing; the first adapter takes its page from
        // viewType instead.
        if (adapter != null) {
            adapter.setPageNumber(page);
        }
    }
    /**
     * Starts as a plain Object in onCreate, then follows each result put on screen;
     * onSaveInstanceState chooses how to store it by its runtime type.
     */
    private Object displayedResult; // tracks the current data set
    /**
     * Given to every new adapter as its page number; it stays 0 until setAdapterViewType is
     * called.
     */
    private int viewType;
    //REGION: APP MODEL DATA MEMBERS - END

    //REGION: VIEW WIDGET MEMBERS - START
    private LinearLayout bannerLayout; // promotional banner
    private TextView infoTextBranchChange, linkTextBranchChange; // info text and link text for branch change
    private TextView titleText; // banner message text
    private TextView subtitleTextView; // product result text
    /**
     * Found in initHeaderViews for products and ahri, or directly in the bom and docs builders;
     * setAdapterData needs it already set.
     */
    private RecyclerView recyclerView;
    /**
     * This and localStockButton are found only in initButtons, so restoreFilterState relies on
     * them only outside products mode.
     */
    private Button allButton;
    private Button localStockButton;
    /**
     * Exists only in products mode; restoreFilterState reads its checked state to choose the
     * stock-only search.
     */
    private SwitchCompat stockOnlySwitch; // controls stock only flag
    private TextView branchText; // displays detected branch
    private ConstraintLayout filterLayout; // search filters layout - used as a reference to listen for clicks
    private ImageView filterIcon; // filter icon
    private TextView filterLabel; // filter label
    /**
     * Read from the host intent's "search_parameters" extra; it stays null when the intent has no
     * extras. The tab buttons and stock toggles edit it in place before each search.
     */
    private HashMap<String, Object> searchParameters;
    //REGION: VIEW WIDGET MEMBERS - END

    //REGION: UI SUPPORT MEMBERS - START
    private Function0<Unit> createRetryAction() {
        // The retry dialog's action: it clicks the all tab, which drops branch_id and stock_only
        // from searchParameters and searches again.
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                //retry with new search query
                allButton.performClick();
                return null;
            }
        };
    }

    /**
     * Given to the sign-in dialog that the promo banner opens; AuthNavigator.checkAuth receives
     * the activity captured in onCreateView.
     */
    private final Function0<Unit> retryAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            AuthNavigator.checkAuth(activity);
            return null;
        }
    };

    private EntitlementPopUp loadingIndicator; // loading in progress dialog
    //REGION: UI SUPPORT MEMBERS - END

    //REGION: VIEW ACTION LISTENERS - START
    private final View.OnClickListener  branchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, BranchInformationActivity.class);
            intent.putExtra("currentFragment", "branchLookup");
            intent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
            intent.putExtra("closeOnResultKey", true);
            // Request code 1 is the one onActivityResult matches; a RESULT_OK return refreshes the
            // branch promo and re-runs the current stock search.
            startActivityForResult(intent, 1);
        }
    };

    /**
     * Set in onAttach and again in onCreate; onResume calls onSecond on it with this fragment's
     * tag.
     */
    StringEventListener shownListener;

    /**
     * Receives adapter header clicks and casts the value to ProductSearchItem, so the adapter must
     * emit that type on headerSubject.
     */
    ValueListener<Object> addToCartListener = new ValueListener<Object>() {
        @Override
        public void call(final Object object) {
            // Unsubscribes first, so later clicks on the same adapter are not delivered until
            // setAdapterData subscribes a new adapter.
            adapterSubscription.unsubscribe();
            // The add-to-cart dialog opens only when the stored preference allows it; the
            // subscription is dropped either way.
            if (ServiceLocator.get(AppPreferences.class).getShowProductSearchDialog(context)) {
                ProductSearchItem pi = (ProductSearchItem) object;
                AddToCartDialogFragment.newInstance(pi.getProduct().getDisplayId(), pi.getProduct().getTitle(), "addToCartProductSearch")
                        .show(getActivity().getSupportFragmentManager(), "addToCartProductSearch");
            }
        }
    };
    //REGION: VIEW ACTION LISTENERS - END

    //REGION: FRAGMENT LIFECYCLE FUNCTIONS - START
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement StringEventListener fails here with a
            // ClassCastException whose message names the context.
            shownListener = (StringEventListener) context;
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString() + " must implement FragmentShownInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same indicator is shown before each filtered search and dismissed when a result or
        // error arrives.
        loadingIndicator = ServiceLocator.get(EntitlementPopUp.class);
        Logger logger = ServiceLocator.get(Logger.class);
        analytics = ServiceLocator.get(AnalyticsController.class);
        // Both subjects are new on every onCreate, so a host must subscribe to them after this
        // point, or it keeps the old instances.
        hasResultsSubject = EventSubject.create();
        resultSubject = EventSubject.create();
        // Casts getActivity() again without the check done in onAttach.
        shownListener = (StringEventListener) getActivity();

        // Placeholder until a builder or updateResults stores a real result.
        displayedResult = new Object();
        accountManager = ServiceLocator.get(BaseViewModel.class);

        // Extras come from the host activity's intent, not from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            searchParameters = (HashMap<String, Object>) bundle.getSerializable("search_parameters");
        }

        // On recreation the saved mode and result replace whatever the host set, so the builder
        // below uses the restored data.
        if (savedInstanceState != null) {
            searchMode = savedInstanceState.getString("searchModeKey");
            searchResult = savedInstanceState.getParcelable("searchResult");
        }

        // Holds the facet subscriptions added by initStockFilterViews and subscribeToFacets.
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        activity = getActivity();

        View view = null;
        // An unmatched searchMode leaves view null and the fragment shows no UI; a null searchMode
        // throws at this call. For example, "searchOutdoorModel" reaches the ahri builder and then
        // starts on the all tab.
        if (searchMode.equals("searchProducts")) {
            view = createProductsView(inflater, container);
        } else if (searchMode.equals("searchOutdoorModel") ||
                   searchMode.equals("ahri")) {
            view = createAhriView(inflater, container);
        } else if (searchMode.equals("searchBom")) {
            view = createBomView(inflater, container);
        } else if (searchMode.equals("searchDocs")) {
            view = createDocsView(inflater, container);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the facet subscriptions of this view while the container stays usable
        // for the next view.
        compositeDisposable.clear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the results, error and product streams; the adapter, account and session
        // subscriptions are left as they are.
        unsubscribeAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause keeps one set of listeners per resume
        // cycle.
        subscribeToData();

        // Only ahri and products refresh the header; the other cases are listed but do nothing.
        switch (searchMode) {
            case "ahri":
                updateSearchHeader();
                break;
            case "searchProducts":
                updateSearchHeader();
                break;
            case "searchDocs":
            case "searchOutdoorModel":
                break;
            case "searchBom":
                break;
        }
        // Tells the host which fragment is now showing, by its tag.
        shownListener.onSecond(this.getTag());
        // The branch promo is considered only when the stored region is not a branch region and
        // the brand is "CE", compared ignoring case.
        showBranchPromo(!ServiceLocator.get(AppPreferences.class).isBranchRegion(context) && AppConfig.brand.equalsIgnoreCase("CE"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save the criteria used to get searchResult
        outState.putString("searchModeKey", searchMode);
        // Chooses the Parcelable overload by runtime type; anything else falls to the documents
        // cast, including the plain Object placeholder from onCreate.
        if (displayedResult instanceof SuccessResultsProductSearch)
            outState.putParcelable("searchResult", (SuccessResultsProductSearch) displayedResult);
        else if (displayedResult instanceof PartsSearch)
            outState.putParcelable("searchResult", (PartsSearch) displayedResult);
        else
            outState.putParcelable("searchResult", (SuccessSearchDocuments) displayedResult);
    }

    @Override
    protected int getLayoutResId() {
        // Shared by all four builders.
        return R.layout.search_result_main;
    }

    //REGION: FRAGMENT LIFECYCLE FUNCTIONS - END

    //REGION: PRIVATE UI HELPER METHODS - START

    private void subscribeToData() {
        // Each emission replaces searchResult, rebuilds the list through updateResults, and then
        // closes the loading indicator.
        searchSubscription = ServiceLocator.get(SearchController.class).productResults.subscribe(new ValueListener<Object>() {
            @Override
            public void call(final Object searchResult) {
                SearchResultsFragment.this.searchResult = searchResult;
                updateResults();
                loadingIndicator.dismiss();
            }
        });

        // The emitted value is cast to Throwable, and its localized message is shown as a short
        // toast.
        searchErrorSubscription = ServiceLocator.get(SearchController.class).productResultsError.subscribe(new ValueListener<Object>() {
            @Override
            public void call(final Object throwable) {
                Toast.makeText(getActivity(), ((Throwable) throwable).getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                loadingIndicator.dismiss();
            }
        });

        // forward product events from the adapter
        subscribeToProducts();
    }

    /**
     * The null checks cover a pause before any subscribe has happened.
     */
    private void unsubscribeAll() {
        if (searchSubscription != null) searchSubscription.unsubscribe();
        if (searchErrorSubscription != null) searchErrorSubscription.unsubscribe();
        if (productSubscription != null) productSubscription.unsubscribe();
    }

    /**
     * Needs a non-null adapter; the builders in onCreateView create one before onResume calls
     * this. productSearchSubject is created at field initialisation, so a host can subscribe at
     * any time.
     */
    private void subscribeToProducts() {
        // pass the adapter's product events on to productSearchSubject
        productSubscription = adapter.productSubject.subscribe(new ValueListener<DataProductSearch>() {
            @Override
            public void call(DataProductSearch data) {
                productSearchSubject.onNext(data);
            }
        });
    }

    /**
     * Loads facets on the io scheduler and applies them on the main thread. Each call adds another
     * subscription to the composite, and only onDestroyView clears them.
     */
    private void subscribeToFacets() {
        compositeDisposable.add(
            ServiceLocator.get(SearchResultProvider.class).invoke()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.get())
                .subscribe(facets -> updateFilterColors(facets), error -> onFilterError(error))
        );
    }
    //REGION: PRIVATE UI HELPER METHODS - END

    //REGION: PRIVATE APP MODEL HELPERS - START
    public void updateSearchHeader() {
        // Offline shows the sign-in promo banner; online hides the banner, including any info
        // banner shown before.
        if (!ServiceLocator.get(BaseViewModel.class).isOnline()) {
            showPromoBanner();
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        String branchName;
        // Without a valid branch, the placeholder string from branch_info_setname stands in for
        // the name.
        boolean hasBranch = ServiceLocator.get(BranchInformationController.class).hasValidBranch();
        if (hasBranch) {
            branchName = ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();
        } else {
            branchName = getResources().getString(R.string.branch_info_setname);
        }

        // Products mode writes HTML into branchText: with a branch it reads results_branch
        // followed by the name in the rewards colour, otherwise a coloured locate prompt and then
        // the heading.
        if (searchMode.equals("searchProducts")) {
            if (hasBranch) {
                String text = getResources().getString(R.string.results_branch) + "<font color=" + getResources().getString(R.string.want_you_rewards_color) + ">" + branchName + "</font> ";
                AppUtils.setTextWithHtml(branchText, text);
            } else {
                String text = "<font color=" + getResources().getString(R.string.want_you_rewards_color) + ">" + getResources().getString(R.string.results_locate) + "</font> " + getResources().getString(R.string.results_branch_heading);
                AppUtils.setTextWithHtml(branchText, text);
            }
        } else {
            // The other header modes show the name as plain text and make the change-branch link
            // open the branch picker.
            infoTextBranchChange.setText(branchName);
            String text = getResources().getString(R.string.branch_info_change) + " " + getResources().getString(R.string.arrow_html);
            linkTextBranchChange.setText(text);
            linkTextBranchChange.setOnClickListener(branchClickListener);
        }
    }

    /**
     * The usage key is the mode text, with "+Filter" appended when filters are on. For example
     * "pump" with filters is sent as "pump+Filter", together with return_qty.
     */
    private void trackSearchResults(String mode, boolean searchFilter, int resultCount) {
        String usage_key = mode;
        if (searchFilter) {
            usage_key = mode + "+Filter";
        }

        HashMap<String, Object> usageParams = analytics.newUsageParams("Product", "Search");
        usageParams.put("usage_key", usage_key);
        usageParams.put("return_qty", resultCount);
        analytics.sendReport(usageParams);
    }

    private void updateResults() {
        // Reads the cached facet value right away for the analytics flag, before subscribeToFacets
        // fetches a fresh one.
        FacetProductSearch facets = ServiceLocator.get(SearchResultProvider.class).value();
        if (searchMode.equals("searchProducts")) {
            // Update whether the Filter Options box should be enabled
            subscribeToFacets();
        }

        // A null result becomes an empty list, and a new adapter is always built, even when the
        // data did not change.
        productItems = toProductItems((SuccessResultsProductSearch) searchResult);
        setAdapterData(productItems);

        displayedResult = searchResult;
        resultSubject.onNext(displayedResult);

        TextView textView = rootView.findViewById(R.id.no_results);
        // Empty results show the no-results text. In ahri mode they also dismiss the loader and
        // open the retry dialog when searchParameters holds stock_only, or the plain error dialog
        // otherwise. That path needs searchParameters to be non-null.
        if (productItems.size() == 0) {
            textView.setVisibility(View.VISIBLE);
            if (searchMode.equals("ahri")) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();

                if (searchParameters.containsKey("stock_only")) {
                    showRetryDialog();
                } else {
                    showErrorDialog();
                }
            }
        } else {
            textView.setVisibility(View.GONE);
            hasResultsSubject.onNext(true);
        }

        // Without a cached facet value the search is counted as unfiltered.
        boolean filtersApplied = false;
        if (facets != null) {
            filtersApplied = facets.hasCurrentFilters();
        }
        trackSearchResults(searchQuery, filtersApplied, productItems.size());
    }

    /**
     * Keeps the controller's own filters map in step: stock_only is stored as the integer 1 or
     * removed. searchParameters stores it separately as a boolean.
     */
    private void setStockOnlyParam(boolean stockOnly){
        if(stockOnly){
            ServiceLocator.get(SearchController.class).filters.put("stock_only", 1);
        }
        else{
            ServiceLocator.get(SearchController.class).filters.remove("stock_only");
        }
    }
    //REGION: PRIVATE APP MODEL HELPERS - END

    //REGION: PUBLIC ADAPTER METHODS - START
    public void setAdapterData(Object value) {
        // Casts activity to SearchResultsActivity, so the fragment needs that host. isNew is true
        // when an adapter already existed before this call.
        boolean isFromDeepLink = ((SearchResultsActivity) activity).isFromDeeplink();
        boolean isNew = adapter != null;
        adapter = new SearchResultsAdapter(getActivity(), value, branchId, searchMode, isFromDeepLink);
        // Pages come from viewType, not from any earlier setCurrentPage value.
        adapter.setPageNumber(viewType);
        adapter.loadMoreSubject = adapterSubject;
        // The previous adapterSubscription is overwritten without an unsubscribe here.
        adapterSubscription = adapter.headerSubject.subscribe(addToCartListener);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // The first adapter gets its product subscription in onResume; a replacement resubscribes
        // at once, so product events follow the adapter on screen.
        if(isNew){
            resubscribeProducts();
        }
    }

    /**
     * Needs an adapter already built, or adapter.setPageNumber throws.
     */
    public void setAdapterViewType(int viewType) {
        this.viewType = viewType;
        adapter.setPageNumber(viewType);
    }

    /**
     * Moves the product forwarding from the old adapter to the current one and drops the old
     * subscription first.
     */
    private void resubscribeProducts(){
        //unsubscribe from the old products subscription before resubscribing
        if(productSubscription != null){
            productSubscription.unsubscribe();
        }

        subscribeToProducts();
    }
    //REGION: PUBLIC ADAPTER METHODS - END

    //REGION: PRIVATE VIEW HELPERS - START
    private View createProductsView(final LayoutInflater inflater, final ViewGroup container) {
        // Order matters here: the stock filter and header views must exist before updateResults,
        // which needs recyclerView, branchText and filterIcon.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        rootView.findViewById(R.id.active_branch_header).setVisibility(View.GONE);
        if(branchId.equals(""))
        {
            branchId = ServiceLocator.get(PreferredBranchIdProvider.class).invoke();
        }
        initStockFilterViews(); // init local vars and button actions
        initHeaderViews(); // sets up title text, subheading, header text

        // move the banner below the filters
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Moves the banner below the stock and filter row.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.product_list_btn_layout);
        bannerLayout.setLayoutParams(layoutParams); // set this to the banner layout

        updateResults();
        return rootView;
    }

    /**
     * Fills branchId, then initButtons selects the local-stock tab for "ahri" and the all tab for
     * other modes. initHeaderViews supplies recyclerView before updateResults runs.
     */
    private View createAhriView(final LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(getLayoutResId(), container, false);

        if(branchId.equals(""))
        {
            branchId = ServiceLocator.get(PreferredBranchIdProvider.class).invoke();
        }

        // manage the double tab button selection state
        initButtons(!searchMode.equals("ahri"));

        // init the header view
        initHeaderViews();

        // update the search results
        updateResults();
        return rootView;
    }

    /**
     * Bom results skip updateResults, so nothing is tracked, no facets are fetched, and
     * resultSubject sends nothing.
     */
    private View createBomView(final LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // bom does not use the banner or branch controls
        rootView.findViewById(R.id.active_branch_header).setVisibility(View.GONE);
        // setup the recycler view
        recyclerView = rootView.findViewById(R.id.item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        // update the result view
        partItems = toPartItems((PartsSearch) searchResult);
        // toPartItems reads result.data without a null check, so a bom view needs a PartsSearch
        // with data.
        setAdapterData(partItems);
        displayedResult = searchResult;
        return rootView;
    }

    /**
     * Docs pass the raw result to the adapter with no conversion.
     */
    private View createDocsView(final LayoutInflater inflater, final ViewGroup container) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // docs do not use the banner or branch controls
        rootView.findViewById(R.id.active_branch_header).setVisibility(View.GONE);
        // setup the recycler view
        recyclerView = rootView.findViewById(R.id.item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);

        // update the result view
        setAdapterData(searchResult);
        displayedResult = searchResult;
        return rootView;
    }

    /**
     * Besides the header text views, this is where products and ahri modes get their recyclerView.
     */
    private void initHeaderViews() {
        // manage header ui
        bannerLayout = rootView.findViewById(R.id.banner_layout);
        titleText = rootView.findViewById(R.id.list_title);

        titleText.setTypeface(FontLoader.getTypeface(context));
        titleText.setTextColor(AppUtils.getColorCompat(context, R.color.list_title_text));

        subtitleTextView = rootView.findViewById(R.id.list_title2);
        subtitleTextView.setTypeface(FontLoader.getTypeface(context));
        subtitleTextView.setTextColor(AppUtils.getColorCompat(context, R.color.list_title_text));

        infoTextBranchChange = rootView.findViewById(R.id.tv_branch_info_results);
        infoTextBranchChange.setTypeface(FontLoader.getTypeface(context));
        linkTextBranchChange = rootView.findViewById(R.id.tv_branch_info_changebranch);
        linkTextBranchChange.setTypeface(FontLoader.getTypeface(context));
        ImageView infoImageBranchChange = rootView.findViewById(R.id.iv_branch_info_results_close);

        // setup the recycler view
        recyclerView = rootView.findViewById(R.id.item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusable(false);
    }

    /**
     * Builds the products-only controls. Each new view resets the controller's stock_only filter
     * and subscribes once for the autocorrect notice.
     */
    private void initStockFilterViews() {
        // init filter button ui
        rootView.findViewById(R.id.product_list_btn_layout).setVisibility(View.VISIBLE);
        stockOnlySwitch = rootView.findViewById(R.id.product_list_btn_switch);
        branchText = rootView.findViewById(R.id.tv_stock_branch_stringandname);
        branchText.setTypeface(FontLoader.getTypeface(context));
        filterLayout = rootView.findViewById(R.id.layout_product_result_filters);
        filterIcon = rootView.findViewById(R.id.btn_product_result_filter);
        filterLabel = rootView.findViewById(R.id.btn_filter_results_label);
        filterLabel.setTypeface(FontLoader.getTypeface(context));

        // add button actions
        filterLayout.setOnClickListener(view -> openStoreLocator(view));
        // Toggling the switch re-runs the search with or without stock_only; see enableStockOnly
        // and disableStockOnly.
        stockOnlySwitch.setOnCheckedChangeListener((button, checked) -> onStockSwitchChanged(button, checked));
        branchText.setOnClickListener(branchClickListener);
        // Runs before any user input, so a fresh products view starts without stock filtering.
        setStockOnlyParam(false);

        // Show the autocorrect notice when the facets carry one
        compositeDisposable.add(
                ServiceLocator.get(SearchResultProvider.class).invoke()
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(MainThreadScheduler.get())
                        .subscribe(facets -> onFacetsLoaded(facets), error -> onFacetsError(error))
        );

    }

    /**
     * The all tab removes branch_id and stock_only from searchParameters, and local stock adds
     * branch_id with stock_only true. Both then search by filters and show the loader.
     */
    private void initButtons(boolean allIsSelected) {
        rootView.findViewById(R.id.ahri_result_list_btn_layout).setVisibility(View.VISIBLE);
        allButton = rootView.findViewById(R.id.button2Left);
        allButton.setTypeface(FontLoader.getTypeface(context));

        allButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // setTabSelected already syncs the stock-only filter, so the following
                // setStockOnlyParam sets the same value again.
                setTabSelected(true);
                setStockOnlyParam(false);
                loadingIndicator.show(getActivity());
                searchParameters.remove("branch_id");
                searchParameters.remove("stock_only");
                ServiceLocator.get(SearchController.class).searchProductResultsByFilters(searchParameters);
            }
        });

        localStockButton = rootView.findViewById(R.id.button2Right);
        // The label joins the local-stock prefix and the arrow string with a space.
        localStockButton.setText(getActivity().getResources().getString(R.string.product_local_stock_filter_prefix) + " " + getActivity().getResources().getString(R.string.arrow_html));

        localStockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabSelected(false);
                setStockOnlyParam(true);
                loadingIndicator.show(getActivity());
                searchParameters.put("branch_id",branchId);
                searchParameters.put("stock_only",true);
                ServiceLocator.get(SearchController.class).searchProductResultsByFilters(searchParameters);
            }
        });

        // select the initial tab
        setTabSelected(allIsSelected);
    }

    /**
     * Posted to the UI thread, and it closes the loading popup before showing the no-results
     * dialog.
     */
    private void showErrorDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                MaterialDialogs.showThreeTextDialog(context, R.string.no_results_title, R.string.no_results_title2, android.R.string.ok);
            }
        });
    }

    /**
     * A dialog with refine and retry buttons; retry runs createRetryAction, which searches again
     * on the all tab.
     */
    private void showRetryDialog() {
        String retryDescription = AppUtils.buildDescriptionText(context);
        MaterialDialogs.showProductFilterDialog(
            context,
            R.string.no_results_title,
            retryDescription,
            R.string.refine,
            R.string.retry,
            createRetryAction()
        );
    }

    /**
     * Offline promo: hides the info icon and shows a close button. The banner tap follows the
     * sign-in rules below.
     */
    private void showPromoBanner() {
        bannerLayout.setBackgroundResource(R.color.promo_banner_background);
        bannerLayout.setVisibility(View.VISIBLE);
        // Hide the info/announcer icon
        ImageView infoIcon = bannerLayout.findViewById(R.id.iv_branch_icon);
        infoIcon.setVisibility(View.GONE);
        // Show the banner's close button
        ImageView closeButton = bannerLayout.findViewById(R.id.iv_branch_del);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setColorFilter(AppUtils.getColorCompat(context, R.color.text_inactive));
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });
        // Banner text
        String colorHex = getResources().getString(R.string.want_you_rewards_color);
        String space = " ";
        String str = "<font color=" + colorHex + ">" + getResources().getString(R.string.want_you_rewards_first_part) + "</font>" + space +
                     getResources().getString(R.string.want_you_rewards_second_part);
        AppUtils.setTextWithHtml(titleText, str);
        // The sign-in dialog appears only while logged out, online and not yet shown; any other
        // tap goes to loadAccountIfOnline.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!accountManager.isLoggedIn() &&
                            !promoShown &&
                            accountManager.isOnline()) {
                            promoShown = true;
                            MaterialDialogs.showAuthenticationDialog(activity, R.string.btn_sign_in, R.string.login_message, retryAction);
                        } else {
                            loadAccountIfOnline();
                        }
                    }
                });
            }
        });
    }

    /**
     * Also syncs the stock-only filter: the all tab clears it and the local tab sets it. The
     * selected tab is drawn in the primary colour at full alpha, the other in the inactive colour
     * at 0.54.
     */
    private void setTabSelected(boolean firstTabIsSelected) {

        setStockOnlyParam(!firstTabIsSelected);
        if (firstTabIsSelected) {
            allButton.setSelected(true);
            allButton.setTextColor(AppUtils.getColorCompat(getActivity(), R.color.primary_color));
            allButton.setAlpha(1.0f);
            localStockButton.setSelected(false);
            localStockButton.setTextColor(AppUtils.getColorCompat(getActivity(), R.color.text_inactive));
            localStockButton.setAlpha(0.54f);
        } else {
            localStockButton.setSelected(true);
            localStockButton.setTextColor(AppUtils.getColorCompat(getActivity(), R.color.primary_color));
            localStockButton.setAlpha(1.0f);
            allButton.setSelected(false);
            allButton.setTextColor(AppUtils.getColorCompat(getActivity(), R.color.text_inactive));
            allButton.setAlpha(0.54f);
        }
    }

    /**
     * Tapping the banner opens the branch picker, and the close icon only hides the banner.
     */
    public void showInfoBanner(String textResult) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setOnClickListener(branchClickListener);
        bannerLayout.setBackgroundColor(AppUtils.getColorCompat(context, R.color.info_banner_background));
        // Info Banner - Set Icon ImageView
        ImageView infoIcon = bannerLayout.findViewById(R.id.iv_branch_icon);
        infoIcon.setImageResource(R.drawable.ic_info);
        infoIcon.setVisibility(View.VISIBLE);
        infoIcon.setColorFilter(AppUtils.getColorCompat(context, R.color.info_banner_content));
        // Info Banner - Set Close ImageView
        ImageView xImageView = bannerLayout.findViewById(R.id.iv_branch_del);
        xImageView.setColorFilter(AppUtils.getColorCompat(context, R.color.info_banner_content));
        xImageView.setVisibility(View.VISIBLE);
        xImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });
        // Info Banner - Set Text
        titleText.setTextColor(AppUtils.getColorCompat(context, R.color.info_banner_content));
        AppUtils.setTextWithHtml(titleText, textResult);
    }

    /**
     * Shown only when online, with a valid branch, and with isProspector true. Only products and
     * ahri modes display it, and both get the same text.
     */
    public void showBranchPromo(boolean isProspector) {
        if (accountManager.isOnline() &&
            ServiceLocator.get(BranchInformationController.class).hasValidBranch() &&
            isProspector) {
            String boldSnippet = "<font color=\"#FFFFFF\"><b>" + getString(R.string.branch_mobile_info_view_office_str) + "</b></font> ";
            String materials = getActivity().getResources().getString(R.string.branch_mobile_info_results_str);
            if(searchMode.equals("searchProducts")) {
                showInfoBanner(materials + " " + boldSnippet);
            } else if(searchMode.equals("ahri")){
                showInfoBanner(materials + " " + boldSnippet);
            }

        }
    }

    /**
     * The text ends with a bold modify label in the rewards colour. Tapping the text hides the
     * banner and sends true on hasResultsSubject.
     */
    public void showActionBanner(String textResult) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBackgroundColor(AppUtils.getColorCompat(context, R.color.action_banner_background));
        // Info Banner - Set Icon ImageView
        ImageView infoIcon = bannerLayout.findViewById(R.id.iv_branch_icon);
        infoIcon.setVisibility(View.VISIBLE);
        infoIcon.setColorFilter(AppUtils.getColorCompat(context, R.color.action_banner_content));
        // Info Banner - Set Close ImageView
        ImageView xImageView = bannerLayout.findViewById(R.id.iv_branch_del);
        xImageView.setColorFilter(AppUtils.getColorCompat(context, R.color.action_banner_content));
        xImageView.setVisibility(View.VISIBLE);
        xImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bannerLayout.setVisibility(View.GONE);
            }
        });

        // Info Banner - Set Text
        titleText.setTextColor(AppUtils.getColorCompat(context, R.color.action_banner_content));
        String boldSnippet = "<font color=\"" + getResources().getString(R.string.want_you_rewards_color) + "\"><b>" +
                             getResources().getString(R.string.modify_button) + "</b></font> ";
        AppUtils.setTextWithHtml(titleText, textResult + " " + boldSnippet);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerLayout.setVisibility(View.GONE);
                hasResultsSubject.onNext(true);
            }
        });
    }
    //REGION: PRIVATE VIEW HELPERS - END

    //REGION: HELPER FUNCTIONS - START
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The ternary gives the same condition onResume uses: not a branch region and
                // brand "CE".
                showBranchPromo((ServiceLocator.get(AppPreferences.class).isBranchRegion(context) || !AppConfig.brand.equalsIgnoreCase("CE")) ? false : true);
                // The branch has just changed, so the current stock selection is searched again.
                restoreFilterState(); // also handles stock only if products mode
            }
        }
    }

    /**
     * Products mode follows the switch. The other modes click the selected tab again, which
     * repeats that tab's search with the current branchId.
     */
    private void restoreFilterState() {
        // Re-runs the search with the current stock selection
        if (searchMode.equals("searchProducts")) {
            if (stockOnlySwitch.isChecked()) {
                enableStockOnly();
            } else {
                disableStockOnly();
            }
        } else {
            if (localStockButton.isSelected()) {
                localStockButton.performClick();
            } else {
                allButton.performClick();
            }
        }
    }
    //REGION: HELPER FUNCTIONS - END

    private void searchWithFilters() {
        // Apply retrieved filters
        FacetProductSearch facets = ServiceLocator.get(SearchResultProvider.class).value();
        // Query parameters come from the cached facet value, not from searchParameters.
        String[] filters = FilterQueryHelper.buildQueryParams(facets);

        // Passes searchQuery with the fixed arguments shown.
        ServiceLocator.get(SearchController.class).searchProductResultsOrFilter(
                searchQuery,
                75,
                ProductSearchType.STANDARD,
                true,
                filters
        );
    }

    //REGION: DATA TRANSFORM FUNCTIONS - START
    private ArrayList<ProductSearchItem> toProductItems(SuccessResultsProductSearch pagedResult) {
        // A null result yields an empty list; otherwise each item is wrapped one to one, in the
        // same order.
        ArrayList<ProductSearchItem> results = new ArrayList<>();
        if (pagedResult != null) {
            List<DataProductSearch> items = pagedResult.getItems();
            for (DataProductSearch item : items) {
                ProductSearchItem psi = new ProductSearchItem(item);
                results.add(psi);
            }
        }
        return results;
    }

    private ArrayList<BomItem> toPartItems(PartsSearch result) {
        ArrayList<BomItem> parts = new ArrayList<>();
        for (PartsData item : result.data) {

            parts.add(new BomItem(item));
        }
        return parts;
    }

    //REGION: DATA TRANSFORM FUNCTIONS - END

    //REGION: SUBSCRIPTION HELPER METHODS - START
    private void onAccountReady(Boolean isEnabled) {
        // If the account authentication was successful
        if (isEnabled) {
            // Only an enabled state re-runs the search and drops both streams; false leaves them
            // listening.
            restoreFilterState();

            // dispose the streams once they delivered a successful response
            accountSubscription.unsubscribe();
            sessionSubscription.unsubscribe();
        }
    }

    /**
     * A cancelled login restores the promo banner, drops both streams, and shows a confirm dialog
     * that does nothing when closed.
     */
    private void onSessionError(Object cancelType) {
        showPromoBanner();
        // dispose the streams once they delivered an error response
        accountSubscription.unsubscribe();
        sessionSubscription.unsubscribe();

        MaterialDialogs.showConfirmDialog(context, R.string.profile, R.string.login_cancelled,
                                          // Do nothing, just stay on current fragment.
                                          () -> noAction()
        );
    }

    /**
     * Supplies the Unit-returning callback the dialog API expects.
     */
    private static Unit noAction() {
        return null;
    }
    //REGION: SUBSCRIPTION HELPER METHODS - END

    //REGION: FACET MANAGER - START
    /** Hides the given banner */
    private static void hideBanner(ConstraintLayout banner, View v) {
        banner.setVisibility(View.GONE);
    }

    /**
     * Tapping the filter row lands here; the intent comes from
     * NavigationIntents.createRegisterIntent and is started directly.
     */
    private void openStoreLocator(View v) {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createRegisterIntent(context);
        startActivity(intent);
    }

    private void onStockSwitchChanged(CompoundButton switchToggle, final boolean isChecked) {
        if (isChecked) {
           enableStockOnly();
        } else {
           disableStockOnly();
        }
    }

    /**
     * The notice shows only when the facets carry an autocorrect query.
     */
    private void onFacetsLoaded(FacetProductSearch facets) throws Throwable {
        // Automatically display suggestions for any autocorrected searches
        if (facets.getAutoCorrectQuery() != null) showFacetNotice(facets);
    }

    /**
     * On a facet load failure the notice is hidden and a warning with code 101 is logged.
     */
    private void onFacetsError(Throwable error) throws Throwable {
        ConstraintLayout banner = rootView.findViewById(R.id.facet_notice_layout);
        banner.setVisibility(View.GONE);
        ServiceLocator.get(Logger.class).logWarning(
                101,
                "SearchResultFragment",
                "auto query from facets product search was null");
    }

    /**
     * Formats atyc_suggestion with the autocorrected query, and the close button hides the notice.
     */
    private void showFacetNotice(FacetProductSearch facets) {
        ConstraintLayout banner = rootView.findViewById(R.id.facet_notice_layout);
        ImageButton close = rootView.findViewById(R.id.facet_notice_close_button);
        TextView text = rootView.findViewById(R.id.facet_notice_message);
        text.setText(String.format(this.getString(R.string.atyc_suggestion), facets.getAutoCorrectQuery()));
        close.setOnClickListener(view -> hideBanner(banner, view));
        banner.setVisibility(View.VISIBLE);// Show autocorrect suggestion
    }

    /**
     * The controller filter is always set. The search runs only when searchParameters exists; it
     * first gets stock_only true and the loader is shown.
     */
    private void enableStockOnly(){
        setStockOnlyParam(true);
        if (searchParameters != null) {
            loadingIndicator.show(getActivity());
            searchParameters.put("stock_only", true);
            searchWithFilters();
        }
    }

    /**
     * Mirrors enableStockOnly: it clears the filter and removes stock_only before searching again.
     */
    private void disableStockOnly(){
        setStockOnlyParam(false);
        if (searchParameters != null) {
            loadingIndicator.show(getActivity());
            searchParameters.remove("stock_only");
            searchWithFilters();
        }
    }

    /**
     * The icon is highlighted only when filters are applied, and the label when filters are
     * applied or available. For example, available but unapplied filters give an inactive icon, a
     * primary label and an enabled row; null facets leave the row enabled.
     */
    private void updateFilterColors(FacetProductSearch facets) throws Throwable {
        if (facets != null && facets.hasCurrentFilters()) {
            // Show the user that they have applied at least one filter
            filterIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_color)));
        } else {
            filterIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.filter_icon_inactive)));
        }

        if (facets != null && (facets.hasCurrentFilters() || facets.hasFilters())) {
            // Show the user that they have filters available
            filterLabel.setTextColor(ContextCompat.getColor(context, R.color.primary_color));
        } else {
            // Show the user that they have no filters available at all
            filterLabel.setTextColor(ContextCompat.getColor(context, R.color.secondary_color));
        }

        filterLayout.setEnabled(facets == null || facets.hasCurrentFilters() || facets.hasFilters());
    }

    /**
     * A facet error disables the filter row and shows the filter error message.
     */
    private void onFilterError(Throwable error) throws Throwable {
        filterLayout.setEnabled(false);
        MaterialDialogs.showMessage(context, R.string.atyc_filter_error);
    }
    //REGION: FACET MANAGER - END

    /** Load account data if the user is connected to the network */
    private void loadAccountIfOnline() {
        // Without a network only a warning dialog appears. Otherwise login starts and both streams
        // are subscribed, to be dropped later by onAccountReady or onSessionError.
        if (accountManager.isNetworkAvailable(context)) {
            AuthNavigator.startLogin(activity);
            // subscribe here; the streams are disposed in onAccountReady or onSessionError
            accountSubscription = ServiceLocator.get(BaseViewModel.class).enabledState.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((isEnabled) -> onAccountReady(isEnabled));

            sessionSubscription = accountManager.cancelSubject.subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((cancelType) -> onSessionError(cancelType));

        } else {
            // Inform the user that their internet connection is required
            MaterialDialogs.showTitledMessage(context, R.string.call_integration_network_warning_message, android.R.string.ok);
        }
    }
}
