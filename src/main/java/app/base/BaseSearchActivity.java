/*
 * Runs a shared search screen. An action-bar SearchView drives typeahead suggestions, a history
 * list kept per mode, and remote searches, and a list beneath it shows history, suggestions, an
 * empty state or follow-up options. The mode string searchMode, read from the launching intent,
 * picks the hints, history keys, typeahead calls and how results are handed on. SearchController
 * publishes results and errors on subjects: subscribePresenters attaches handlers to them in
 * onResume, and unsubscribePresenters detaches them in onPause. The handlers share fields such as
 * suggestions, lastQuery, searchStatus and queryEnabled, and open the results screen when more
 * than one item returns.
 */
package app.base;

import app.services.BarcodeRulesManager;
import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.FlashlightHelper;
import app.services.PartsListController;
import app.services.SearchController;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.MaterialDialogs;
import app.util.FontLoader;
import app.util.GlideImageLoader;

import resources.ColorRes;
import app.resources.DimenRes;
import resources.DrawableRes;
import resources.IdRes;
import app.resources.MenuIds;
import resources.StringRes;
import app.resources.ThemeIds;
import app.resources.ViewIds;

import app.navigation2.NavigationIntents;

import app.account.usecase.AuthenticationCheck;

import app.giveaway.ui.SearchResultAdapter;
import app.giveaway.ui.SelectableListAdapter;

import app.genericmodule.StockAdapter;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.es.CEdev.utils.SearchStatus;
import com.selveno.domain.models.documents.DataTypeaheadDocs;
import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.documents.SuccessTypeaheadDocuments;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;

import rx.functions.Action1;

import modelsearch.ModelTypeaheadResult;
import app.search.SupersededSearch;

import logging.Logger;
import network.NetworkChecker;

import app.domain.LandingType;
import app.domain.ProductSearchType;
import searchtypes.SearchSection;

import koin.locator.ServiceLocator;

import ui.StockTypeItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;

/**
 * Abstract base for the search screens: the protected subjects carry clicks outward, and
 * onResultsReady and onPageEvent are empty hooks for subclasses. Members used here but not
 * declared here, such as logger, logTag, regionHelper, unreadSubject and activityContext, come
 * from BaseFrameActivity or its ancestors. Most methods assume onCreate has run, and many also
 * need the menu items and SearchView that onCreateOptionsMenu creates.
 */
public abstract class BaseSearchActivity extends BaseFrameActivity {
    /**
     * Both frames are looked up in onCreate and are not otherwise touched by this class.
     */
    FrameLayout leftFrame, rightFrame;
    /**
     * barcodeSubject emits from the camera and barcode menu items, the barcode card and the
     * scanner relaunch. filterClickSubject emits from the filter item and the filter card.
     * hintClickSubject emits TRUE from the branch hint text. All three are created in onCreate, so
     * nothing may emit on them before it runs.
     */
    protected rx.subjects.PublishSubject<Object> barcodeSubject, filterClickSubject, hintClickSubject;
    /**
     * Emits TRUE when the search action view expands, and FALSE just before the activity finishes
     * on collapse.
     */
    protected rx.subjects.PublishSubject<Object> expandSubject;
    /**
     * Created in onCreate, but this class never emits on them, so their events come from outside
     * this class.
     */
    protected rx.subjects.PublishSubject<Object> microphoneClickSubject, pageEventSubject, typeaheadSubject;
    protected Activity hostActivity;
    protected boolean isTypedQuery = true, scannerLaunched = false;
    protected ImageView searchIcon;
    protected SelectableListAdapter historyAdapter;
    protected SearchResultAdapter suggestionAdapter;
    /**
     * Used by showKeyboard; hideKeyboard fetches its own InputMethodManager instead of reading
     * this field.
     */
    public InputMethodManager inputMethodManager;
    /**
     * Handles returned by subscribe. subscribePresenters assigns all of them except the AHRI pair
     * and the connectivity handle. The AHRI pair belongs to searchAhriCertificate and its two
     * actions, and networkSubscription belongs to subscribeConnectivity.
     */
    private rx.Subscription contractorAssistSubscription;
    protected rx.Subscription productResultsSubscription;
    protected rx.Subscription productResultsErrorSubscription;
    protected rx.Subscription productSuggestionsSubscription;
    private rx.Subscription ahriResultsSubscription;
    protected rx.Subscription productSuggestionsErrorSubscription;
    private rx.Subscription ahriErrorSubscription;
    protected rx.Subscription partsListSubscription;
    protected rx.Subscription partsListErrorSubscription;
    protected rx.Subscription supersededSubscription;
    protected rx.Subscription supersededErrorSubscription;
    protected rx.Subscription partsListTypeaheadSubscription;
    protected rx.Subscription partsListTypeaheadErrorSubscription;
    protected rx.Subscription documentsSearchSubscription;
    protected rx.Subscription documentsSearchErrorSubscription;
    protected rx.Subscription documentsTypeaheadSubscription;
    protected rx.Subscription documentsTypeaheadErrorSubscription;
    protected rx.Subscription checkSubscription;
    protected rx.Subscription itemSubscription;
    protected rx.Subscription selectSubscription;
    private rx.Subscription unreadSubscription;
    private rx.Subscription networkSubscription;
    /**
     * Holds the last query that performSearch sent to searchRemote. It is passed on when the
     * serial number entry of the included list is tapped.
     */
    private String serialNumber;
    /**
     * Mode string that steers nearly every branch: searchProducts, searchBom, searchDocs,
     * searchOutdoorModel, searchAhriCertificate, searchSuperseded or Voice. Some checks use equals
     * and others equalsIgnoreCase, so the exact spelling matters. readSearchModeFromIntent falls
     * back to searchProducts when the intent carries no mode.
     */
    protected String searchMode;
    /**
     * When true, onPause leaves the torch and both flashlight icons as they are.
     */
    protected boolean keepTorchOn = false;
    /**
     * Resolved on the first checkConnection call. searchRemote uses its result to decide whether a
     * product search may run.
     */
    protected Lazy<AuthenticationCheck> authenticationCheckLazy = ServiceLocator.lazyGet(AuthenticationCheck.class);
    protected AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
    /**
     * refreshSuggestions shows the suggestion list only for SEARCH_SUGGESTION. SEARCH_HISTORY and
     * SEARCH_RESULTS both show the history list.
     */
    protected SearchStatus searchStatus = SearchStatus.SEARCH_HISTORY;
    /**
     * Text submitted by onCreateOptionsMenu, restored by onRestoreInstanceState, and written back
     * into the field by updateSuggestionsOrHistory when the user empties it.
     */
    protected String searchCriteria = "";
    /**
     * Passed to most SearchController calls. It starts as TYPEAHEAD and becomes STANDARD or
     * BARCODE depending on how a query arrived; performSearch keeps BARCODE and VOICE and resets
     * anything else.
     */
    protected ProductSearchType scanMode = ProductSearchType.TYPEAHEAD;
    /**
     * lastQuery holds field text whose typeahead came back empty or failed; an empty value means
     * no request is skipped. branchText is the branch display name recorded by showBranchInfo,
     * searchRemote and openResults, and onResume compares it with the current branch.
     */
    private String lastQuery = "", branchText = "";
    /**
     * queryEnabled lets text changes reach updateSuggestionsOrHistory. This class never sets
     * fromDeeplink to true; while it is true, text changes search directly. barcodeSearch marks
     * the next submission as a barcode search, and performSearch clears it when it searches.
     */
    protected boolean queryEnabled = true, fromDeeplink = false, barcodeSearch = false;
    protected SearchController searchController;
    /**
     * suggestions is the same list instance held by suggestionAdapter, which is why the handlers
     * clear and refill it instead of assigning a new list. This class uses results only when
     * saving and restoring instance state.
     */
    protected ArrayList<Object> results, suggestions;
    /**
     * Entries under the current mode's history key. showSearchHistory re-reads them each time the
     * history list is shown.
     */
    ArrayList<String> history;
    /**
     * The application context, set in onCreate. Activities started directly through it need
     * FLAG_ACTIVITY_NEW_TASK, which the share and report intents started on it add.
     */
    private Context context;
    private RelativeLayout loadingOverlay;
    private LayoutInflater layoutInflater;
    /**
     * Null or empty means no filters. Non-empty filters are sent with non-brand product searches,
     * and they let a deep link search a query shorter than 3 characters.
     */
    protected String[] productFilters = null;
    protected SearchView searchView;
    private ListView resultsList;
    /**
     * Bound by bindMenuItems from onCreateOptionsMenu and null before that. Code that touches
     * these items must run after the menu exists.
     */
    protected MenuItem searchMenuItem, filterMenuItem, barcodeMenuItem, flashlightMenuItem;
    private TextView hintText;
    /**
     * The info dialog, built once by createDialog and shown by showDialogAction whenever
     * contractorAssistController emits.
     */
    private AlertDialog dialog;
    /**
     * mixMatchChecked follows the outdoor toggle in the header. mixMatchChecked2 follows the
     * mix-match checkbox and is the value openResults sends as is_mix_match_checked.
     */
    protected boolean mixMatchChecked = false, mixMatchChecked2 = false;
    /**
     * Header view added to resultsList in onCreate; updateHeaderText writes the mode title into it
     * when history is shown or the field expands.
     */
    private ViewGroup searchHeaderView;
    /**
     * The camera item carries the unread badge drawn by setBadgeIndicator, which is why the unread
     * subscription waits until this item exists.
     */
    private MenuItem cameraMenuItem;
    /**
     * Supplies the dialog events that showDialogAction shows. Through enableFeature, it also
     * decides whether a query wrapped in question marks opens the home screen.
     */
    private ContractorAssistController contractorAssistController;
    /**
     * Read from the intent together with the mode. When true, onCreateOptionsMenu relaunches the
     * scanner and onResume skips the search it would otherwise repeat after a branch change.
     */
    private boolean fromBarcodeScanner;
    /**
     * This activity, used where an Activity is needed rather than the application context:
     * dialogs, adapters, the keyboard focus lookup and starting some screens.
     */
    private Activity activity;

    /**
     * Shows the three-text dialog with the minimum-query title, message and OK label.
     * onQueryTextSubmit calls it, instead of searching, for any submission shorter than 3
     * characters.
     */
    private void requestCameraPermission() {
        MaterialDialogs.showThreeTextDialog(activity, StringRes.minimumQueryTitle, StringRes.minimumQueryMessage, StringRes.minimumQueryOk);
    }

    /**
     * Offers a single positive button that leads to onBranchDialogConfirm and from there to the
     * branch lookup screen. searchRemote shows it when checkConnection returns false for a product
     * search.
     */
    private void showBranchChooser() {
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog(activity, com.afollestad.materialdialogs.MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.message(StringRes.branchRequiredMessage, null, null)
                 .positiveButton(StringRes.chooseBranch, null, dialog1 -> onBranchDialogConfirm(dialog1))
                 .show();
    }

    /**
     * The argument means empty: true hides the list and shows the empty-state layout, and false
     * does the reverse. For example, setResultsVisible(false) shows the list and hides the empty
     * state.
     */
    private void setResultsVisible(boolean empty) {
        resultsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        (findViewById(IdRes.emptyStateLayout)).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the no-results screen from the response's included flags. Only a non-null included
     * with count 0 builds anything. Null, which the parts, documents and AHRI paths pass, and a
     * non-zero count both just hide the more-options layout. The included list holds the sections
     * present in the response and the more-options list holds the missing ones. Each tap either
     * re-submits in a new mode, clears the field for a new mode, or opens another screen.
     */
    private void showProductOptions(@Nullable SuccessResultsProductSearch.IncludedInfo included) {

        // The keyboard is hidden on every call, including the null case that only hides the
        // more-options layout.
        hideKeyboard();
        if (included != null && included.count == 0) {
            (findViewById(IdRes.emptyStateLayout)).setVisibility(View.VISIBLE);
            // In this class only onCreateOptionsMenu shows the filter item again, so it stays
            // hidden until the menu is rebuilt.
            filterMenuItem.setVisible(false);
            // This layout holds the filter, barcode and flashlight cards. The first two only
            // forward their clicks to the subjects; the flashlight card toggles the torch itself.
            View cameraView = findViewById(IdRes.noResultsOptionsLayout);
            cameraView.setVisibility(View.VISIBLE);
            CardView barcodeScanCard = cameraView.findViewById(IdRes.filterCard);
            barcodeScanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filterClickSubject.onNext(v);
                }
            });
            CardView barcodeScanScanCard = (CardView) cameraView.findViewById(IdRes.barcodeCard);
            barcodeScanScanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    barcodeSubject.onNext(v);
                }
            });
            FrameLayout toggleFlashFrame = (CardView) cameraView.findViewById(IdRes.flashlightCard);
            // setBarcodeMenuItemVisible(false) hides the flashlight menu item, which leaves the
            // card as the torch control while this screen shows.
            setBarcodeMenuItemVisible(false);
            toggleFlashFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the torch is on, tapping turns it off through resetBranchIcon, which
                    // also resets both icons. Otherwise the torch is turned on and only this icon
                    // changes.
                    if (ServiceLocator.get(FlashlightHelper.class).torchOn == true) {
                        resetBranchIcon();
                    } else {
                        ServiceLocator.get(FlashlightHelper.class).setTorch(BaseSearchActivity.this.context, true);
                        // On this screen searchIcon serves as the card's flashlight icon;
                        // resetBranchIcon later switches it back together with the menu icon.
                        searchIcon.setImageResource(DrawableRes.flashlightOn);
                    }
                }
            });

            View productViewToggle = findViewById(IdRes.productImageToggleLayout);
            CheckBox productImageToggle = productViewToggle.findViewById(IdRes.toggleCheckBox);
            // The box is first cleared and then set from the stored preference, and only after
            // that is the new listener attached.
            productImageToggle.setChecked(false);
            productViewToggle.setVisibility(View.VISIBLE);
            productImageToggle.setText(StringRes.showProductImages);
            boolean showProdImage = fromDeeplink ? appPreferences.isShowProdImageForDeeplink(context) : appPreferences.getShowProdImage(context);
            productImageToggle.setChecked(showProdImage);
            productImageToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    appPreferences.setShowProdImage(context, isChecked);
                }
            });


            // The "included" list is shown when at least one of the five included flags is set.
            boolean showProdLayout = included.hasAlternatives;
            if (included.hasDocuments || included.hasPartsList || included.hasSupersedes || included.isSerialNumber) {
                showProdLayout = true;
            }
            // The list is built in a fixed order: parts list, documents, alternatives, supersedes,
            // serial number.
            ArrayList<StockTypeItem> includedItems = new ArrayList<StockTypeItem>();

            ListView includedOptionsList = (ListView) findViewById(IdRes.includedOptionsList);
            if (showProdLayout) {
                // showCategoryTitle replaces the no-results message, which showEmptyResults wrote
                // just before, with the bold category title.
                showCategoryTitle();
                if (included.hasPartsList) {
                    StockTypeItem item = new StockTypeItem(DrawableRes.iconPartsList, SearchSection.PARTSLIST.toString());
                    item.showArrow = false;
                    item.badgeCount = 0;
                    includedItems.add(item);
                }
                if (included.hasDocuments) {
                    StockTypeItem item = new StockTypeItem(DrawableRes.iconDocuments, SearchSection.DOCUMENTS.toString());
                    item.showArrow = false;
                    item.badgeCount = 0;
                    includedItems.add(item);
                }
                // Alternatives items keep the adapter's default arrow and badge values; the other
                // included items clear both.
                if (included.hasAlternatives) {
                    StockTypeItem item = new StockTypeItem(DrawableRes.iconAlternatives, SearchSection.ALTERNATIVES.toString());

                    includedItems.add(item);
                }
                if (included.hasSupersedes) {
                    StockTypeItem item = new StockTypeItem(DrawableRes.iconSupersedes, SearchSection.SUPERSEDES.toString());
                    item.showArrow = false;
                    item.badgeCount = 0;
                    includedItems.add(item);
                }
                if (included.isSerialNumber) {
                    StockTypeItem item = new StockTypeItem(DrawableRes.iconSerialNumber, SearchSection.SERIALNUMBER.toString());
                    item.showArrow = false;
                    item.badgeCount = 0;
                    includedItems.add(item);
                }

                // The included list uses the itemStockIncluded row layout, while the more-options
                // list uses itemStockOption.
                StockAdapter includedOptionsAdapter = new StockAdapter(activity, ViewIds.itemStockIncluded,includedItems);
                includedOptionsList.setAdapter(includedOptionsAdapter);
                includedOptionsList.setDivider(null);
                includedOptionsList.setDividerHeight(0);
                // Each tap arrives on the adapter's clickSubject as the tapped StockTypeItem.
                includedOptionsAdapter.clickSubject.subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        StockTypeItem stockitem = (StockTypeItem) object;
                        // Items are matched by comparing labels with SearchSection names, so a
                        // label and its section must stay identical.
                        if (stockitem.label.equals(SearchSection.SUPERSEDES.toString())) {
                            // The superseded history request is made before the details screen
                            // starts. It uses the trimmed text currently in the search field.
                            ServiceLocator.get(PartsListController.class).requestSupersedesHistory(searchView.getQuery().toString().trim());
                            // The call intent opens in its supersedes details fragment, which the
                            // currentFragment extra selects.
                            Intent intent = ServiceLocator.get(NavigationIntents.class).createCallIntent(context);
                            intent.putExtra("currentFragment", "productDetailsSupersedes");
                            activity.startActivity(intent);
                        } else if (stockitem.label.equals(SearchSection.PARTSLIST.toString())) {
                            searchMode = "searchBom";
                            // Setting the same query with submit true re-runs the search in the
                            // newly chosen mode.
                            searchView.setQuery(searchView.getQuery(), true);
                        } else if (stockitem.label.equals(SearchSection.DOCUMENTS.toString())) {
                            searchMode = "searchDocs";
                            searchView.setQuery(searchView.getQuery(), true);
                        } else if (stockitem.label.equals(SearchSection.SERIALNUMBER.toString())) {
                            // The share screen receives the serial number and a warranty flag,
                            // both inside a Bundle stored under bundleKey.
                            Intent intent = ServiceLocator.get(NavigationIntents.class).createShareIntent(context);
                            Bundle bundle = new Bundle();
                            // serialNumber holds the last query passed to the remote search by
                            // performSearch.
                            bundle.putString("serialNumberFromProductSearch", serialNumber);
                            bundle.putBoolean("warrantyFromProductSearch", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("bundleKey", bundle);
                            activity.startActivity(intent);
                        } else if (stockitem.label.equals(SearchSection.ALTERNATIVES.toString())) {
                            Toast.makeText(activity, "Not implemented yet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            // The "more options" list is shown unless all five included flags are true. It lists
            // only the sections that are not included. Alternatives are never offered there.
            showProdLayout = true;
            // For example, with all five flags true the more-options list stays hidden; with every
            // flag true except hasDocuments, it holds only the documents entry.
            if (included.hasAlternatives && included.hasDocuments && included.hasPartsList && included.hasSupersedes && included.isSerialNumber) {
                showProdLayout = false;
            }
            if (showProdLayout) {

                ArrayList<StockTypeItem> moreItems = new ArrayList<StockTypeItem>();
                ListView moreOptionsList = (ListView) findViewById(IdRes.moreOptionsList);
                (findViewById(IdRes.moreOptionsLayout)).setVisibility(View.VISIBLE);
                (findViewById(IdRes.moreOptionsTitle)).setVisibility(View.VISIBLE);

                // Entries are added in the order parts list, documents, supersedes, serial number.
                // Alternatives never appear in this list.
                if (!included.hasPartsList) {
                    moreItems.add(new StockTypeItem(DrawableRes.iconPartsList, SearchSection.PARTSLIST.toString()));
                }
                if (!included.hasDocuments) {
                    moreItems.add(new StockTypeItem(DrawableRes.iconDocuments, SearchSection.DOCUMENTS.toString()));
                }
                if (!included.hasSupersedes) {
                    // Supersedes uses the iconSupersedesAlt drawable here, not the icon used in
                    // the included list.
                    moreItems.add(new StockTypeItem(DrawableRes.iconSupersedesAlt, SearchSection.SUPERSEDES.toString()));
                }
                if (!included.isSerialNumber) {
                    moreItems.add(new StockTypeItem(DrawableRes.iconSerialNumber, SearchSection.SERIALNUMBER.toString()));
                }

                // The divider between the two lists is shown together with the more-options list.
                View empty = findViewById(IdRes.moreOptionsDivider);
                empty.setVisibility(View.VISIBLE);

                StockAdapter moreOptionsAdapter = new StockAdapter(activity, ViewIds.itemStockOption,moreItems);
                moreOptionsList.setAdapter(moreOptionsAdapter);
                // Each tap first hides the empty state and shows the list again, so the cleared
                // field and its list are visible for the new mode.
                moreOptionsAdapter.clickSubject.subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object object) {
                        (findViewById(IdRes.emptyStateLayout)).setVisibility(View.GONE);
                        resultsList.setVisibility(View.VISIBLE);
                        StockTypeItem stockitem = (StockTypeItem) object;
                        if (stockitem.label.equals(SearchSection.PARTSLIST.toString())) {
                            searchMode = "searchBom";
                            searchView.setQueryHint(getResources().getString(StringRes.partsListHint));
                            // Switching mode clears the field without submitting. The suggestion
                            // adapter is rebuilt for the new mode. Handles are then re-created,
                            // because the select handle belongs to the previous adapter.
                            searchView.setQuery("", false);
                            suggestionAdapter = new SearchResultAdapter(activityContext, suggestions, searchMode);
                            unsubscribePresenters();
                            subscribePresenters();
                        } else if (stockitem.label.equals(SearchSection.DOCUMENTS.toString())) {
                            searchMode = "searchDocs";
                            searchView.setQueryHint(getResources().getString(StringRes.documentsHint));
                            searchView.setQuery("", false);
                            suggestionAdapter = new SearchResultAdapter(activityContext, suggestions, searchMode);
                            unsubscribePresenters();
                            subscribePresenters();
                        } else if (stockitem.label.equals(SearchSection.SUPERSEDES.toString())) {
                            searchMode = "searchSuperseded";
                            searchView.setQueryHint(getResources().getString(StringRes.supersededHint));
                            searchView.setQuery("", false);
                            suggestionAdapter = new SearchResultAdapter(activityContext, suggestions, searchMode);
                            unsubscribePresenters();
                            subscribePresenters();
                        } else if (stockitem.label.equals(SearchSection.SERIALNUMBER.toString())) {
                            // Unlike the serial number entry of the included list, this entry
                            // opens the share screen without the serial number bundle.
                            Intent intent = ServiceLocator.get(NavigationIntents.class).createShareIntent(context);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        // The keyboard is shown so the user can type the query for the new mode
                        // straight away.
                        showKeyboard();
                    }
                });
            }


        } else {
            (findViewById(IdRes.moreOptionsLayout)).setVisibility(View.GONE);
        }
    }

    // Subscribe to events
    private void subscribePresenters() {
        // Every handle here is overwritten. Call unsubscribePresenters first when re-running, or
        // the previous ones stay active.
        contractorAssistSubscription = contractorAssistController.dialogSubject.subscribe(showDialogAction);
        // The badge is drawn on the camera item, so the unread count is followed once the menu
        // exists (onCreateOptionsMenu subscribes on the first pass).
        if (cameraMenuItem != null) {
            unreadSubscription = unreadSubject.subscribe(badgeAction);
        }
        // Between them, the product results handler and its error handler stop loading and set
        // queryEnabled back to true after every product search.
        productResultsSubscription = searchController.productResults.subscribe(productResultsAction);
        productResultsErrorSubscription = searchController.productResultsError.subscribe(productSearchErrorAction);
        productSuggestionsSubscription = searchController.productSuggestions.subscribe(productSuggestionsAction);
        // A failed product suggestion request records the field text and redraws the list. Note
        // that lastQuery gates only parts list, documents and superseded typeahead.
        productSuggestionsErrorSubscription = searchController.productSuggestionsError.subscribe(queryChangeAction);
        // Parts list errors only stop the loading overlay; this class shows no message for them.
        partsListErrorSubscription = searchController.partsListErrorMessage.subscribe(hideLoadingAction);
        // A failed parts list typeahead records the field text. Text that still contains it then
        // sends no further request until a non-empty result clears lastQuery.
        partsListTypeaheadErrorSubscription = searchController.partsListTypeaheadError.subscribe(lastQueryAction);
        // Parts list searches follow count rules like those for product results: zero items lead
        // to the options handling, and more than one item opens the results screen.
        partsListSubscription = searchController.partsListSearch.subscribe(partsAction);
        partsListTypeaheadSubscription = searchController.partsListTypeahead.subscribe(typeaheadAction);
        supersededSubscription = searchController.supersededSuggestions.subscribe(supersededAction);
        // Superseded suggestion errors go to noopAction and change nothing.
        supersededErrorSubscription = searchController.supersededSuggestionsError.subscribe(noopAction);
        documentsSearchSubscription = searchController.documentsSearch.subscribe(documentsAction);
        // A failed documents search only stops loading.
        documentsSearchErrorSubscription = searchController.documentsSearchError.subscribe(hideLoadingErrorAction);
        documentsTypeaheadSubscription = searchController.documentsTypeahead.subscribe(documentsTypeaheadAction);
        documentsTypeaheadErrorSubscription = searchController.documentsTypeaheadError.subscribe(lastQueryUpdateAction);
        // checkSubject emits pairs of entry text and a submit flag. itemSubject emits the text of
        // the entry to remove from history.
        checkSubscription = historyAdapter.checkSubject.subscribe(queryPairAction);
        itemSubscription = historyAdapter.itemSubject.subscribe(historySaveAction);
        // The select handle is tied to the current suggestionAdapter. Replacing the adapter
        // requires running this again.
        selectSubscription = suggestionAdapter.selectSubject.subscribe(resultsAction);
    }

    /**
     * Subscribed to unreadSubject from onCreateOptionsMenu, and again from subscribePresenters
     * once the camera item exists. Each count recolours the camera icon.
     */
    private Action1 badgeAction = new Action1() {
        @Override
        public void call(Object o) {
            // The unread source must emit Integer values.
            int unreadMessages = (Integer) o;
            BaseSearchActivity.this.setBadgeIndicator(unreadMessages);
        }
    };

    /**
     * Releases what subscribePresenters created, plus the connectivity handle, which
     * subscribeConnectivity creates only once, from onCreate. The AHRI handles are left to their
     * own actions.
     */
    private void unsubscribePresenters() {
        // Only the first three handles are null-checked. All the others must have been created by
        // subscribePresenters before this runs.
        if (contractorAssistSubscription != null) {
            contractorAssistSubscription.unsubscribe();
        }
        if (unreadSubscription != null) {
            unreadSubscription.unsubscribe();
        }
        if (networkSubscription != null) {
            networkSubscription.unsubscribe();
        }
        productResultsSubscription.unsubscribe();
        productResultsErrorSubscription.unsubscribe();
        productSuggestionsSubscription.unsubscribe();
        productSuggestionsErrorSubscription.unsubscribe();
        selectSubscription.unsubscribe();
        supersededErrorSubscription.unsubscribe();
        partsListSubscription.unsubscribe();
        partsListErrorSubscription.unsubscribe();
        supersededSubscription.unsubscribe();
        partsListTypeaheadSubscription.unsubscribe();
        partsListTypeaheadErrorSubscription.unsubscribe();
        documentsSearchSubscription.unsubscribe();
        documentsSearchErrorSubscription.unsubscribe();
        documentsTypeaheadSubscription.unsubscribe();
        documentsTypeaheadErrorSubscription.unsubscribe();
        checkSubscription.unsubscribe();
        itemSubscription.unsubscribe();
    }

    // Set the list to show results or suggestions (history handled by separate method)
    private void refreshSuggestions() {
        // Any status other than SEARCH_SUGGESTION, including SEARCH_RESULTS, falls back to the
        // history list.
        if (searchStatus.equals(SearchStatus.SEARCH_SUGGESTION)) {
            // Setting the adapter again is what switches the list from history to suggestions;
            // bringToFront keeps the list above the empty-state views.
            suggestionAdapter.setResults(suggestions);
            resultsList.setAdapter(suggestionAdapter);
            resultsList.setVisibility(View.VISIBLE);
            resultsList.bringToFront();
        } else {
            showSearchHistory();
        }
    }

    /**
     * Handles a history entry chosen in historyAdapter: pair.first is the entry text and
     * pair.second says whether to submit it. When deciding whether to keep the scan mode, its text
     * is compared case-insensitively with Voice.
     */
    private Action1<Pair<CharSequence, Boolean>> queryPairAction = new Action1<Pair<CharSequence, Boolean>>() {
        @Override
        public void call(Pair<CharSequence, Boolean> pair) {
            String query = pair.first.toString();
            // History entries that carry the barcode prefix are searched as barcodes with the
            // prefix removed. Voice scan mode is kept for other entries; any other mode becomes
            // STANDARD.
            if (query.contains(BaseSearchActivity.this.getResources().getString(StringRes.barcodePrefix))) {
                // For example, an entry made of the prefix, a space and 12345 becomes 12345 once
                // the prefix is removed and the text is trimmed.
                query = query.replace(BaseSearchActivity.this.getResources().getString(StringRes.barcodePrefix), "").trim();
                scanMode = ProductSearchType.BARCODE;
                barcodeSearch = true;
            } else {
                if (!BaseSearchActivity.this.scanMode.toString().equalsIgnoreCase("Voice"))
                    scanMode = ProductSearchType.STANDARD;
            }
            // This flag is computed but not read below.
            boolean firing = BaseSearchActivity.this.searchMode.equalsIgnoreCase("searchOutdoorModel");
            boolean superseded = BaseSearchActivity.this.searchMode.equalsIgnoreCase("searchSuperseded");
            // In superseded mode the entry is placed in the field without submitting. The status
            // is set to suggestions so typeahead results are shown.
            if (superseded)
                searchStatus = SearchStatus.SEARCH_SUGGESTION;
            // queryEnabled is set before setQuery, so the text change that setQuery causes reaches
            // updateSuggestionsOrHistory.
            queryEnabled = true;
            searchView.setQuery(query, superseded ? false : pair.second);
            // pair.second means submit: the keyboard is hidden. Otherwise the history list is
            // refreshed.
            if (pair.second) {
                hideKeyboard();
            } else {
                showSearchHistory();
            }
        }
    };

    /**
     * Receives the entry removed in historyAdapter, deletes it, and redraws the history list so
     * the entry disappears.
     */
    private Action1<Object> historySaveAction = new Action1<Object>() {
        @Override
        public void call(Object object) {
            String query = (String) object;
            // The removed entry is deleted from the history of the current mode only.
            appPreferences.removeKeyByValue(BaseSearchActivity.this.getBaseContext(), query, getHistoryKey());
            BaseSearchActivity.this.showSearchHistory();
        }
    };

    /**
     * Runs when a suggestion is picked in suggestionAdapter. The selected item goes to the
     * onResultsReady hook, and then the keyboard is hidden.
     */
    private Action1<Object> resultsAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            BaseSearchActivity.this.onResultsReady(response);
            BaseSearchActivity.this.hideKeyboard();// hide keyboard when item selected
        }
    };

    private Action1<Object> productResultsAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            // The cast requires productResults to emit SuccessResultsProductSearch objects.
            SuccessResultsProductSearch search = (SuccessResultsProductSearch) response;

            // Zero items shows the empty state and then the option lists built from
            // search.included.
            if (search.getItems().size() == 0) {
                BaseSearchActivity.this.showEmptyResults(false);
                BaseSearchActivity.this.showProductOptions(search.included);
            }
            // More than one item, or any autocorrected query, opens the results screen. Exactly
            // one item without an autocorrection opens nothing in this action.
            if (search.getItems().size() > 1 || search.autoCorrectQuery != null ) {
                // setResultsVisible(false) hides the empty state and shows the list before the
                // results screen opens.
                BaseSearchActivity.this.setResultsVisible(false);
                // openResults reads the SearchView and starts an activity, so it is posted to the
                // UI thread in case the emission arrives on another thread.
                BaseSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseSearchActivity.this.openResults(search);
                    }
                });
            }

            // Loading stops and typing is re-enabled no matter which branch ran.
            setLoading(false);
            queryEnabled = true;
        }
    };

    /**
     * Handles the single response of a certificate search. The branch taken depends on how many
     * certificate entries came back and whether the first entry has outdoor units. For example,
     * two entries whose first has three units open ahriMatchResults with that first unit. One
     * entry with no units skips the first two branches and opens productDetailsAhri using the
     * brand name.
     */
    private Action1<AhriSearchResults> ahriResultsAction = new Action1<AhriSearchResults>() {
        @Override
        public void call(AhriSearchResults response) {
            // Release both handles before handling the data, so later emissions do not reach this
            // action again.
            ahriResultsSubscription.unsubscribe();
            ahriErrorSubscription.unsubscribe();
            setLoading(false);

            // A null or empty data list leads to the empty state, and showProductOptions(null)
            // then only hides the more-options layout.
            List<AhriResultsData> items = response.data;
            if (items != null && items.size() > 0) {
                // When there is exactly one certificate result with at least one outdoor unit, the
                // app goes straight to the product details for its first unit.
                if ((response.data.size() == 1) && (response.data.get(0).outdoorUnitModelsPim.size() > 0)) { // for products with an ahri cert just go directly to the ahri product details
                    BaseSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = ServiceLocator.get(NavigationIntents.class).createCallIntent(context);
                            intent.putExtra("productDetailsHeilerNum", response.data.get(0).outdoorUnitModelsPim.get(0).itemNum);
                            intent.putExtra("productInfo2", response.data.get(0));
                            intent.putExtra("currentFragment", "productDetailsAhri");
                            BaseSearchActivity.this.startActivity(intent);
                        }
                    });
                } else if ((response.data.size() > 1) && (response.data.get(0).outdoorUnitModelsPim.size() > 0)) { // pass the first matching ahri unit if there are multiple products associated
                    BaseSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first unit is turned into a DataProductSearch, and its mpn fills
                            // both the mpn and the product id.
                            OutdoorUnitModelsPim ahriUnit = response.data.get(0).outdoorUnitModelsPim.get(0);
                            DataProductSearch searchResults = new DataProductSearch();
                            searchResults.setMpn(ahriUnit.mpn);
                            searchResults.setProductId(ahriUnit.mpn);
                            searchResults.setTitle(ahriUnit.productName);
                            searchResults.setImageUrl(ahriUnit.imageUrl);
                            searchResults.setItemId(ahriUnit.itemNum);
                            Intent intent = ServiceLocator.get(NavigationIntents.class).createAhriIntent(context);
                            intent.putExtra("currentFragment", "ahriMatchResults");
                            intent.putExtra("productInfo", searchResults);
                            // The whole certificate response travels with the first unit, under
                            // searchResultsByCertificate.
                            intent.putExtra("searchResultsByCertificate", response);
                            BaseSearchActivity.this.startActivity(intent);
                        }
                    });
                } else if (response.data.get(0).outdoorUnitModelsPim.size() == 0) { // no matching unit models
                    // With no outdoor units, the brand name fills the productDetailsHeilerNum
                    // extra and searchResultsByCertificateHasPim is false.
                    Intent intent = ServiceLocator.get(NavigationIntents.class).createCallIntent(context);
                    intent.putExtra("productDetailsHeilerNum", response.data.get(0).brandName);
                    intent.putExtra("productInfo2", response.data.get(0));
                    intent.putExtra("searchResultsByCertificateHasPim", false);
                    intent.putExtra("currentFragment", "productDetailsAhri");
                    BaseSearchActivity.this.startActivity(intent);
                }
            } else {
                BaseSearchActivity.this.showEmptyResults(false);
                BaseSearchActivity.this.showProductOptions(null);
            }
        }
    };

    /**
     * Runs when the certificate search fails. The result handle is released too, so a later result
     * for this search is not handled.
     */
    private Action1<Throwable> ahriErrorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable errorResponse) {
            // On error the handles are released and loading stops; no message is shown here.
            ahriResultsSubscription.unsubscribe();
            ahriErrorSubscription.unsubscribe();
            setLoading(false);
        }
    };

    /**
     * Handles a parts list search. Zero items show the empty state with null options, more than
     * one item opens the results screen, and exactly one item only stops loading.
     */
    private Action1<Object> partsAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            PartsSearch parts = (PartsSearch) response;
            if (parts.data.size() == 0) {
                BaseSearchActivity.this.showEmptyResults(false);
                BaseSearchActivity.this.showProductOptions(null);
            }
            if (parts.data.size() > 1) {
                BaseSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseSearchActivity.this.openResults(parts);
                    }
                });
            }
            setLoading(false);
        }
    };

    /**
     * Handles parts list typeahead, which arrives as a ModelTypeaheadResult of TypeaheadData
     * items. Unlike the documents and superseded typeahead handlers, it also stops the loading
     * overlay.
     */
    private Action1<Object> typeaheadAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            ModelTypeaheadResult typeahead = (ModelTypeaheadResult) response;
            ArrayList<Object> suggestions = new ArrayList<Object>();
            for (TypeaheadData data : typeahead.items) {
                suggestions.add(data);
            }
            // An empty result remembers the current text so longer text is not requested again. A
            // non-empty result clears that memory.
            if (typeahead.items.isEmpty()) {
                lastQuery = searchView.getQuery().toString();
            } else {
                lastQuery = "";
            }
            // The shared list is changed in place because the adapter holds the same list
            // instance.
            BaseSearchActivity.this.suggestions.clear();
            BaseSearchActivity.this.suggestions.addAll(suggestions);
            refreshSuggestions();
            setLoading(false);
        }
    };

    /**
     * Handles documents typeahead. It follows the same lastQuery rule as the parts list handler,
     * but leaves the loading overlay as it is.
     */
    private Action1<Object> documentsTypeaheadAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            SuccessTypeaheadDocuments typeahead = (SuccessTypeaheadDocuments) response;
            ArrayList<Object> list = new ArrayList<Object>();
            for (DataTypeaheadDocs data : typeahead.getData()) {
                list.add(data);
            }
            if (typeahead.getData().isEmpty()) {
                lastQuery = searchView.getQuery().toString();
            } else {
                lastQuery = "";
            }
            BaseSearchActivity.this.suggestions.clear();
            BaseSearchActivity.this.suggestions.addAll(list);
            refreshSuggestions();
        }
    };

    /**
     * Bound to the parts list typeahead error. The current field text becomes lastQuery, so
     * fetchTypeahead skips any text that still contains it.
     */
    private Action1<Object> lastQueryAction = new Action1<Object>() {
        @Override
        public void call(Object o) {
            BaseSearchActivity.this.lastQuery = searchView.getQuery().toString();
        }
    };

    /**
     * Bound to the product suggestion error. It records the field text and redraws the list for
     * the current status.
     */
    private Action1<Object> queryChangeAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            BaseSearchActivity.this.lastQuery = searchView.getQuery().toString();
            refreshSuggestions();
        }
    };

    /**
     * Bound to the parts list error message subject; it only hides the loading overlay.
     */
    private Action1<Object> hideLoadingAction = new Action1<Object>() {
        @Override
        public void call(Object o) {
            BaseSearchActivity.this.setLoading(Boolean.FALSE);
        }
    };

    /**
     * Bound to contractorAssistController.dialogSubject. The emitted value is ignored, and each
     * emission shows the same dialog.
     */
    private Action1 showDialogAction = new Action1() {
        @Override
        public void call(Object o) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The prebuilt info dialog is shown on the UI thread, because the emission may
                    // come from another thread.
                    dialog.show();
                }
            });
        }
    };

    /**
     * Handles a documents search. With no items, the field text is passed to showEmptyState, so
     * the documents report button sends it as searchTerm. More than one item opens the results
     * screen.
     */
    private Action1<Object> documentsAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            SuccessSearchDocuments documents = (SuccessSearchDocuments) response;
            if (documents.getData().size() == 0) {
                BaseSearchActivity.this.showEmptyState(BaseSearchActivity.this.searchView.getQuery().toString(), false);
                BaseSearchActivity.this.showProductOptions(null);
            }
            if (documents.getData().size() > 1) {
                BaseSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseSearchActivity.this.openResults(documents);

                    }
                });
            }
            setLoading(false);
        }
    };

    /**
     * Handles superseded suggestions, applying the same lastQuery rule as the other typeahead
     * handlers before the list is redrawn.
     */
    private Action1<Object> supersededAction = new Action1<Object>() {
        @Override
        public void call(Object object) {
            ArrayList<Object> test = new ArrayList<Object>();
            SupersededSearch supersededSuggestions = (SupersededSearch) object;
            for (SupersededSearch.Item suggestion : supersededSuggestions.items) {
                test.add(suggestion);
            }
            // Superseded suggestions always switch to suggestion status, because this mode never
            // submits a search.
            if (supersededSuggestions.items.isEmpty()) {
                lastQuery = searchView.getQuery().toString();
            } else {
                lastQuery = "";
            }
            BaseSearchActivity.this.suggestions.clear();
            BaseSearchActivity.this.suggestions.addAll(test);
            BaseSearchActivity.this.searchStatus = SearchStatus.SEARCH_SUGGESTION;
            refreshSuggestions();
        }
    };

    /**
     * Handles product and outdoor model typeahead. It records lastQuery like the other handlers,
     * and this handler never touches the loading overlay.
     */
    private Action1<Object> productSuggestionsAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            SuccessResultsProductSearch suggestion = (SuccessResultsProductSearch) response;
            ArrayList<Object> suggestions = new ArrayList<Object>();
            for (DataProductSearch item : suggestion.getItems()) {
                suggestions.add(item);
            }

            if (suggestion.getItems().isEmpty()) {
                lastQuery = searchView.getQuery().toString();
            } else {
                lastQuery = "";
            }
            BaseSearchActivity.this.suggestions.clear();
            BaseSearchActivity.this.suggestions.addAll(suggestions);
            // Suggestions refresh first. In outdoor model mode an empty result also shows the
            // empty state.
            refreshSuggestions();
            //handle empty results:
            if (suggestion.getItems().isEmpty()) {
                if (BaseSearchActivity.this.searchMode.equals("searchOutdoorModel")) {
                    BaseSearchActivity.this.showEmptyResults(false);
                }
            }
        }
    };

    /**
     * A failed product search re-enables typing, redraws the list for the current status and hides
     * the overlay.
     */
    private Action1<Object> productSearchErrorAction = new Action1<Object>() {
        @Override
        public void call(Object response) {
            queryEnabled = true;
            BaseSearchActivity.this.refreshSuggestions();
            setLoading(false);
        }
    };

    /**
     * Bound to the superseded suggestion error, so errors there are dropped.
     */
    private Action1<Object> noopAction = new Action1<Object>() {
        @Override
        public void call(Object object) {
        }
    };

    /**
     * Bound to the documents typeahead error; it records the field text as lastQuery.
     */
    private Action1<Object> lastQueryUpdateAction = new Action1<Object>() {
        @Override
        public void call(Object object) {
            lastQuery = searchView.getQuery().toString();
        }
    };

    /**
     * Bound to the documents search error; it only hides the loading overlay.
     */
    private Action1<Object> hideLoadingErrorAction = new Action1<Object>() {
        @Override
        public void call(Object any) {
            setLoading(false);
        }
    };


    // HELPER Methods
    private String wrapOrTerms(@NonNull String query) {
        if (query.contains(" OR ")) {
            // Each operand of an OR or AND gets its own quotes once buildBrandQuery wraps the
            // whole string. For example, BRAND:"A OR B" becomes BRAND:"A" OR "B". The operators
            // must be upper case and surrounded by single spaces to match.
            query = query.replace(" OR ", "\" OR \"");
        }
        // For example, BRAND:"A AND B" becomes BRAND:"A" AND "B". Lower-case "and" and "or" are
        // left alone.
        if (query.contains(" AND ")) {
            query = query.replace(" AND ", "\" AND \"");
        }
        return query;
    }

    private String buildBrandQuery(@NonNull String query) {
        // Any "BRAND:" already typed is removed first, so the prefix appears exactly once. For
        // example, "BRAND:Acme" becomes BRAND:"Acme".
        query = query.replace("BRAND:", "");
        query = "BRAND:\"" + query + "\"";
        // A mixed example: BRAND:A OR B AND C loses its prefix and is wrapped as BRAND:"A OR B AND
        // C". wrapOrTerms then turns it into BRAND:"A" OR "B" AND "C".
        return wrapOrTerms(query);
    }

    protected boolean isBrandQuery(String query) {
        // The check is case-sensitive, so brand:acme is treated as an ordinary query and goes
        // through the filter search.
        return (query != null) && (query.contains("BRAND:"));
    }

    // adds a filter to the input filter set that forces the input
    // to be capitalized.
    private InputFilter[] addAllCapsFilter(InputFilter[] filters) {
        // The new array is one element longer. An empty input yields an array that holds only
        // AllCaps.
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.AllCaps();
        return newFilters;
    }

    /**
     * Reads searchModeKey and fromBarcodeScanner from the extras. For example, extras that hold
     * only fromBarcodeScanner log an error and fall back to searchProducts. They also leave
     * fromBarcodeScanner false, because that flag is read only when a mode is present.
     */
    private void readSearchModeFromIntent() {
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            if (getIntent().getExtras().getString("searchModeKey") != null) {
                searchMode = getIntent().getExtras().getString("searchModeKey");
                fromBarcodeScanner = getIntent().getExtras().getBoolean("fromBarcodeScanner");
            } else {
                logger.log(logTag, 'e', "Search Activity could not find search mode in Intent Extras.");
                searchMode = "searchProducts";
            }
        } else {
            logger.log(logTag, 'e', "Search Mode Intent Extras were empty.");
            searchMode = "searchProducts";
        }
    }

    /**
     * Each mode keeps its own history list. Any mode not listed, such as "Voice", shares the
     * product history.
     */
    private String getHistoryKey() {
        // The comparisons ignore case, so searchBOM and searchBom share the parts list history.
        if (searchMode.equalsIgnoreCase("searchProducts")) {
            return "historySearchForProductsList";
        } else if (searchMode.equalsIgnoreCase("searchBom")) {
            return "historySearchForPartsList";
        } else if (searchMode.equalsIgnoreCase("searchDocs")) {
            return "historySearchForDocs";
        } else if (searchMode.equalsIgnoreCase("searchOutdoorModel")) {
            return "historySearchForAhriOutdoor";
        } else if (searchMode.equalsIgnoreCase("searchAhriCertificate")) {
            return "historySearchForAhriCertificate";
        } else if (searchMode.equalsIgnoreCase("searchSuperseded")) {
            return "historySearchForSuperseded";
        }
        return "historySearchForProductsList"; // default
    }

    /**
     * Called on text changes. It moves between suggestion and history status, redraws the list and
     * requests typeahead when the text is long enough.
     */
    private void updateSuggestionsOrHistory(String query) {
        // For deep links outside the superseded, parts list and outdoor model modes, text changes
        // do nothing here. Those deep links search directly from onQueryTextChange.
        if (fromDeeplink == true && !searchMode.equalsIgnoreCase("searchSuperseded") && !searchMode.equalsIgnoreCase("searchBom") && !searchMode.equalsIgnoreCase("searchOutdoorModel")) {

        } else {
            // An emptied field is refilled with searchCriteria, when that is set, without
            // submitting.
            if (searchCriteria != null && searchCriteria.length() > 0 && query.length() == 0) {
                query = searchCriteria;
                searchView.setQuery(query, false);
            }
            // For example, AB switches to suggestion status and redraws the current suggestions
            // without sending a request, while ABC also calls fetchTypeahead.
            if (!query.isEmpty() && queryEnabled) {
                searchStatus = SearchStatus.SEARCH_SUGGESTION;
                setResultsVisible(false);
                refreshSuggestions();
                // The barcode item is hidden while non-empty text is being typed.
                barcodeMenuItem.setVisible(false);
                // Suggestions are requested only from 3 characters up. Shorter non-empty text
                // still switches to suggestion status.
                if (query.length() >= 3) fetchTypeahead(query);

            } else {
                // Empty text, or typing while queries are disabled, returns to history and shows
                // the barcode item again.
                barcodeMenuItem.setVisible(true);
                searchStatus = SearchStatus.SEARCH_HISTORY;
                suggestions.clear();
                setResultsVisible(false);
                refreshSuggestions();
                // The list header shows the mode title again whenever the history returns.
                updateHeaderText(searchHeaderView);
            }

        }
    }

    private void performSearch(String query) {
        // A search runs here in two cases. The first is a deep link with at least 3 characters, or
        // with product filters set even when the query is shorter. The second is a barcode search
        // with at least 3 characters. barcodeSearch is cleared before searching, so the flag
        // applies to a single submission.
        if ((fromDeeplink && ((query.length() >= 3) || productFilters != null && productFilters.length > 0)) || barcodeSearch && query.length() >= 3) {
            barcodeSearch = false;
            // Barcode searches are stored in history with the barcode prefix. queryPairAction
            // strips that prefix again to restore BARCODE scan mode when the entry is picked.
            saveSearchHistory(scanMode == ProductSearchType.BARCODE ? getResources().getString(StringRes.barcodePrefix) + " " + query : query);
            searchStatus = SearchStatus.SEARCH_RESULTS;
            // Voice and barcode scan modes survive this path. Any other mode is reset to STANDARD
            // before the remote search.
            scanMode = (scanMode == ProductSearchType.BARCODE || scanMode == ProductSearchType.VOICE) ? scanMode : ProductSearchType.STANDARD;
            serialNumber = query;
            searchRemote(query);
        } else if (query.length() >= 3 && !barcodeSearch) {
            // For example, submitting ABC outside a deep link saves ABC to history, sets STANDARD
            // and searches. A deep-link text change to AB with no product filters ends in the else
            // branch below.
            saveSearchHistory(query);
            searchStatus = SearchStatus.SEARCH_RESULTS;
            scanMode = ProductSearchType.STANDARD;
            serialNumber = query;
            searchRemote(query);
        } else {
            // The true argument makes every mode show the branch preference message instead of its
            // usual no-results text.
            showEmptyResults(true);
        }
    }

    // display empty state view
    private void showEmptyState(String query, boolean isBranchPreference) {
        // Fills the shared empty-state layout with a message chosen by the dmi marker, the mode
        // and isBranchPreference. Suggestions are cleared first so that the final refresh shows an
        // empty suggestion list under the empty state.
        suggestions.clear();
        setResultsVisible(true);
        LinearLayout wrapper = ((LinearLayout) findViewById(IdRes.emptyOptionsWrapper));

        // "dmi" is the marker set by onActivityResult when the barcode rules resolve to it. It
        // shows a dedicated message and hides the branch info.
        if (query.equals("dmi")) {
            // The dmi check comes before the mode checks, so it applies in every mode.
            String message = getResources().getString(StringRes.dmiBarcodeMessage);
            ((TextView) (findViewById(IdRes.emptyMessage))).setText(message);
            (findViewById(IdRes.branchInfoLayout)).setVisibility(View.GONE);
            updateHeaderText(findViewById(IdRes.emptyHeader));
        } else if (searchMode.equals("searchProducts") || searchMode.equalsIgnoreCase("voice")) {
            String message;
            if (isBranchPreference) {
                message = getResources().getString(StringRes.branchPreferenceMessage);
            } else {
                // The message quotes the text currently in the search field, not the query
                // argument. showEmptyResults passes an empty query.
                message = getResources().getString(StringRes.noResultsFor) + " \"" + searchView.getQuery().toString() + "\". "
                        + getResources().getString(StringRes.noResultsSuffix);
            }
            ((TextView) (findViewById(IdRes.emptyMessage))).setText(message);
            updateHeaderText(findViewById(IdRes.emptyHeader));
            showBranchInfo();

            //Create the view with the report missing barcode button
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View searchEmptyOptionsView = inflater.inflate(ViewIds.searchEmptyOptions, null);
            Button btnReportBarcode = (Button) searchEmptyOptionsView.findViewById(IdRes.reportButton);
            btnReportBarcode.setText(getString(StringRes.reportMissingBarcode));
            btnReportBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ServiceLocator.get(NavigationIntents.class).createReportIntent(context);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When called from showEmptyResults the query is empty, so this name ends with
                    // a colon and a space.
                    intent.putExtra("pageComingFromName", "Report Missing Barcode" + ": " + query);
                    context.startActivity(intent);
                }
            });

            // The report view is added only for barcode scans, and only while the container has at
            // most four children. For other scans it is removed from index 4, so repeated empty
            // states keep at most one copy.
            LinearLayout toggleContainer = (LinearLayout) findViewById(IdRes.branchInfoLayout);
            // Any option views left from an earlier empty state are cleared first.
            if (wrapper != null) {
                wrapper.removeAllViews();
            }
            //Add barcode reporting button
            if (toggleContainer.getChildCount() <= 4 && scanMode.toString().equalsIgnoreCase("barcode")) {
                toggleContainer.addView(searchEmptyOptionsView);
            }
            if (!scanMode.toString().equalsIgnoreCase("barcode") && toggleContainer.getChildCount() > 4) {
                toggleContainer.removeViewAt(4);
            }
        } else if (searchMode.equals("searchBom")) {

            String message;
            if (isBranchPreference) {
                message = getResources().getString(StringRes.branchPreferenceMessage);
            } else {
                message = getResources().getString(StringRes.partsListEmpty);
            }
            ((TextView) (findViewById(IdRes.emptyMessage))).setText(message);
            (findViewById(IdRes.branchInfoLayout)).setVisibility(View.GONE);
            updateHeaderText(findViewById(IdRes.emptyHeader));
        } else if (searchMode.equals("searchDocs")) {

            String message;
            if (isBranchPreference) {
                message = getResources().getString(StringRes.branchPreferenceMessage);
            } else {
                message = getResources().getString(StringRes.documentsEmpty);
            }
            ((TextView) (findViewById(IdRes.emptyMessage))).setText(message);
            (findViewById(IdRes.branchInfoLayout)).setVisibility(View.GONE);
            updateHeaderText(findViewById(IdRes.emptyHeader));

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View searchEmptyOptionsView = inflater.inflate(ViewIds.searchEmptyOptions, null);
            ListView listview = searchEmptyOptionsView.findViewById(IdRes.emptyOptionsList);


            ArrayList<StockTypeItem> list = new ArrayList<StockTypeItem>();
            // This label text must match the check in the click handler below, or the tap does
            // nothing.
            StockTypeItem item = new StockTypeItem(DrawableRes.iconProductDocuments, "Search product documents");
            list.add(item);

            listview.setVisibility(View.VISIBLE);

            StockAdapter stockAdapter = new StockAdapter(activity, ViewIds.itemStockOption,list);
            listview.setAdapter(stockAdapter);
            stockAdapter.clickSubject.subscribe(new Action1<Object>() {
                @Override
                public void call(Object object) {
                    StockTypeItem stockitem = (StockTypeItem) object;
                    // This option changes to product mode and re-submits the same query. Handles
                    // are re-created for the rebuilt suggestion adapter.
                    if (stockitem.label.equals("Search product documents")) {
                        searchMode = "searchProducts";
                        // query here is the argument. documentsAction passes the field text, so
                        // the same text is searched again as products.
                        searchView.setQuery(query, true);
                        suggestionAdapter = new SearchResultAdapter(activityContext, suggestions, searchMode);
                        unsubscribePresenters();
                        subscribePresenters();
                    }
                }
            });

            Button btnReportBarcode = (Button) searchEmptyOptionsView.findViewById(IdRes.reportButton);
            btnReportBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ServiceLocator.get(NavigationIntents.class).createReportIntent(context);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pageComingFromName", "Documents");
                    intent.putExtra("searchTerm", query);
                    context.startActivity(intent);
                }
            });
            // The wrapper's earlier contents are replaced with the newly inflated options view
            // each time.
            wrapper.removeAllViews();
            wrapper.addView(searchEmptyOptionsView);

        } else if (searchMode.equals("searchAhriCertificate")) {
            String message;
            if (isBranchPreference) {
                message = getResources().getString(StringRes.branchPreferenceMessage);
            } else {
                message = getResources().getString(StringRes.ahriCertificateEmpty);
            }
            ((TextView) (findViewById(IdRes.emptyMessage))).setText(message);
            (findViewById(IdRes.branchInfoLayout)).setVisibility(View.GONE);
            updateHeaderText(findViewById(IdRes.emptyHeader));
        } else if (searchMode.equals("searchOutdoorModel")) {
            String message;
            if (isBranchPreference) {
                message = getResources().getString(StringRes.branchPreferenceMessage);
            } else {
                message = getResources().getString(StringRes.outdoorModelEmpty);
            }
            ((TextView) (findViewById(IdRes.emptyMessage))).setText(message);
            (findViewById(IdRes.branchInfoLayout)).setVisibility(View.GONE);
            updateHeaderText(findViewById(IdRes.emptyHeader));
        }
        // The empty state always ends in suggestion status, so the list shows the (now cleared)
        // suggestions rather than history.
        searchStatus = SearchStatus.SEARCH_SUGGESTION;
        refreshSuggestions();
    }

    /**
     * Empty query, so neither the "dmi" branch nor a search term in the report intent applies.
     */
    private void showEmptyResults(boolean isBranchPreference) {
        showEmptyState("", isBranchPreference);
    }

    /**
     * Writes the mode title and content description into the header's headerTitle. Modes not
     * listed, such as Voice, get empty text. Only the parts list mode uses a separate content
     * description.
     */
    private void updateHeaderText(View header) {
        String message = "";
        String contentDesc = "";
        if (searchMode.equalsIgnoreCase("searchProducts")) {
            message = context.getResources().getString(StringRes.productsHeader);
            contentDesc = context.getResources().getString(StringRes.productsHeader);
        } else if (searchMode.equalsIgnoreCase("searchBom")) {
            message = context.getResources().getString(StringRes.partsListHeader);
            contentDesc = context.getResources().getString(StringRes.partsListHeaderDescription);
        } else if (searchMode.equalsIgnoreCase("searchOutdoorModel")) {
            message = context.getResources().getString(StringRes.outdoorModelHeader);
            contentDesc = context.getResources().getString(StringRes.outdoorModelHeader);
        } else if (searchMode.equalsIgnoreCase("searchAhriCertificate")) {
            message = context.getResources().getString(StringRes.ahriCertificateHeader);
            contentDesc = context.getResources().getString(StringRes.ahriCertificateHeader);
        } else if (searchMode.equalsIgnoreCase("searchSuperseded")) {
            message = context.getResources().getString(StringRes.supersededHeader);
            contentDesc = context.getResources().getString(StringRes.supersededHeader);
        } else if (searchMode.equalsIgnoreCase("searchDocs")) {
            message = context.getResources().getString(StringRes.documentsHeader);
            contentDesc = context.getResources().getString(StringRes.documentsHeader);
        }
        ((TextView) header.findViewById(IdRes.headerTitle)).setText(message);
        ((TextView) header.findViewById(IdRes.headerTitle)).setContentDescription(contentDesc);
        ((TextView) header.findViewById(IdRes.headerTitle)).setTypeface(FontLoader.getRegularTypeface(this));
    }

    /**
     * The bold face, colour and 18dp size stay on emptyMessage for later messages, because nothing
     * in this class resets them.
     */
    private void showCategoryTitle() {
        TextView title = ((TextView) findViewById(IdRes.emptyMessage));
        String message = getResources().getString(StringRes.categoryTitle);
        title.setTypeface(FontLoader.getBoldTypeface(context));
        title.setTextColor(ContextCompat.getColor(context, ColorRes.titleText));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setText(message);
    }

    /**
     * Looks up the menu items and sets their starting visibility: the search and barcode items are
     * hidden, the camera item is shown, and the flashlight item is hidden.
     */
    private void bindMenuItems(Menu menu) {
        searchMenuItem = menu.findItem(IdRes.searchItem);
        searchMenuItem.setVisible(false);

        cameraMenuItem = menu.findItem(IdRes.cameraItem);
        cameraMenuItem.setVisible(true);
        // The camera item emits on the same barcodeSubject as the barcode item.
        cameraMenuItem.setOnMenuItemClickListener(item -> {
            barcodeSubject.onNext(item);
            return false;
        });

        filterMenuItem = menu.findItem(IdRes.filterItem);
        filterMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                filterClickSubject.onNext(item);
                // Returning false lets the menu continue its normal handling after the event is
                // emitted.
                return false;
            }
        });
        barcodeMenuItem = menu.findItem(IdRes.barcodeItem);
        barcodeMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                barcodeSubject.onNext(item);
                return false;
            }
        });
        barcodeMenuItem.setVisible(false);
        flashlightMenuItem = menu.findItem(IdRes.flashlightItem);
        setBarcodeMenuItemVisible(false);
        flashlightMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // This is the same toggle as the no-results card. Here only the menu icon is
                // switched on.
                if (ServiceLocator.get(FlashlightHelper.class).torchOn == true) {
                    // When the torch is on, resetBranchIcon turns it off and resets both the menu
                    // icon and the card icon.
                    resetBranchIcon();
                } else {
                    ServiceLocator.get(FlashlightHelper.class).setTorch(context, true);
                    flashlightMenuItem.setIcon(DrawableRes.flashlightOn);
                }
                return false;
            }
        });
    }

    /**
     * Turns the torch off and sets both flashlight icons to off. It needs flashlightMenuItem and
     * searchIcon to exist. It is called from onPause, onActivityResult and both torch toggles.
     */
    protected void resetBranchIcon() {
        // Only acts when the torch is on, so calling it repeatedly is harmless.
        if (ServiceLocator.get(FlashlightHelper.class).torchOn == true) {
            ServiceLocator.get(FlashlightHelper.class).setTorch(activity, false);
            flashlightMenuItem.setIcon(DrawableRes.flashlightOff);
            searchIcon.setImageResource(DrawableRes.flashlightOff);
        }
    }

    protected void subscribeConnectivity() {
        // The subscription only logs each connectivity value. It is created once, from onCreate,
        // and released by unsubscribePresenters.
        networkSubscription = ServiceLocator.get(NetworkChecker.class).observeConnectivity(getApplicationContext())
                                    .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isConnected) {
                logger.log(logTag, 'e', "isConnected = " + isConnected);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // The layout whose views this class looks up by id.
        return ViewIds.activitySearch;
    }

    protected void setBarcodeMenuItemVisible(boolean setVisible) {
        // The flashlight item shows only when it is requested and the device has a flash.
        if (ServiceLocator.get(FlashlightHelper.class).hasFlashFeature() && setVisible) {
            flashlightMenuItem.setVisible(true);
        } else {
            flashlightMenuItem.setVisible(false);
        }
    }

    // Shows either the barcode item or the camera item
    private void setBarcodeMenuVisible(boolean status) {
        // status true shows the camera item and hides the barcode item; false does the reverse.
        barcodeMenuItem.setVisible(!status);
        // The expand listener calls this with false, so while searching the barcode item shows and
        // the camera item is hidden.
        cameraMenuItem.setVisible(status);
    }

    // Called when a suggestion is selected; subclasses handle it
    protected void onResultsReady(Object response) { }

    // Called for each pageEventSubject event; subclasses handle it
    protected void onPageEvent() { }

    // The q parameter of a deep link's query parameters, URL-decoded; null when there is none
    protected String extractQuery(HashMap<String, String> params) {
        // For example, q = A%20B decodes to A B. A malformed escape, such as a lone percent sign,
        // makes decode throw IllegalArgumentException, and the raw value is returned.
        String query = params == null ? null : params.get("q");
        if (query == null) {
            return null;
        }
        try {
            return URLDecoder.decode(query, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return query;
        }
    }

    // Style the action bar and the search field
    private void styleSearchField() {
        // Runs each time the search item expands, called from onMenuItemActionExpand.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        getSupportActionBar().setHomeButtonEnabled(false);
        // The barcode item is shown, and so is the flashlight item on devices with a flash.
        barcodeMenuItem.setVisible(true);
        setBarcodeMenuItemVisible(true);

        // These ids come from the appcompat SearchView layout, which is why appcompat's R is
        // imported.
        int searchCloseButtonId = R.id.search_close_btn;
        int searchSrcTextId = R.id.search_src_text;

        TextView textView = (TextView) searchView.findViewById(searchSrcTextId);

        if (searchMode.equals("searchAhriCertificate")) {
            // Certificate numbers take numeric input; all other modes start with capitals.
            textView.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            textView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
        // The keyboard shows a Done action for this field.
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setTypeface(FontLoader.getRegularTypeface(this));
        // The size comes from a dimension in pixels, so it is applied with COMPLEX_UNIT_PX and is
        // not scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenRes.searchTextSize));
        textView.setHintTextColor(AppUtils.getColorCompat(getBaseContext(), ColorRes.hintText));
        textView.setTextColor(Color.BLACK);
        // The existing filters are kept, and AllCaps is appended at the end. For example, 2
        // filters become 3.
        textView.setFilters(addAllCapsFilter(textView.getFilters()));

        // The SearchView's clear button gets its own icon and content description.
        ImageView closeLayout = (ImageView) searchView.findViewById(searchCloseButtonId);
        closeLayout.setImageResource(DrawableRes.iconClose);
        closeLayout.setContentDescription(context.getString(StringRes.clearSearchDescription));

    }

    // Show the branch info and remember the branch name
    private void showBranchInfo() {

        // Fills the branch header of the empty state and records the name it shows in branchText.
        String displayName = "";

        LinearLayout header = (LinearLayout) findViewById(IdRes.branchInfoLayout);
        hintText = header.findViewById(IdRes.headerHint);
        hintText.setVisibility(View.VISIBLE);
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintClickSubject.onNext(Boolean.TRUE);
            }
        });

        // Without a valid branch, branchText becomes the no-branch text. Any branch chosen later
        // then differs from it, so onResume repeats the search.
        if (ServiceLocator.get(BranchInformationController.class).hasValidBranch() == false) {
            displayName = getResources().getString(StringRes.noBranchSelected);
        } else {
            displayName = ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();
        }
        ((TextView) header.findViewById(IdRes.headerTitle)).setText(displayName);
        ((TextView) header.findViewById(IdRes.headerTitle)).setTypeface(FontLoader.getRegularTypeface(this));

        String hintPrefix = getResources().getString(StringRes.branchHintPrefix);
        String hintSuffix = getResources().getString(StringRes.branchHintSuffix);

        ((TextView) header.findViewById(IdRes.headerHint)).setText(hintPrefix + " " + hintSuffix);
        ((TextView) header.findViewById(IdRes.headerHint)).setTypeface(FontLoader.getRegularTypeface(this));
        branchText = displayName;
    }

    // Open the results screen for the given response
    public void openResults(Object response) {
        // The results are for the current branch: only a later branch change repeats the search.
        branchText = ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();
        Bundle bundle = new Bundle();
        // Product and outdoor model results carry the query parameters (limit 75, standard type)
        // so the results screen can repeat or extend the search.
        if (searchMode.equals("searchProducts") || searchMode.equals("searchOutdoorModel")) {
            bundle.putParcelable("successfulSearchResults", (SuccessResultsProductSearch) response);
            HashMap<String, Object> searchParams = new HashMap<>();
            searchParams.put("q", searchView.getQuery().toString());
            searchParams.put("limit", 75);
            // 75 matches the limit used by searchRemote.
            searchParams.put("region_code", regionHelper.getRegionCode(false));
            searchParams.put("search_type", ProductSearchType.STANDARD.toString());
            searchParams.put("is_mix_match_checked", mixMatchChecked2);
            bundle.putSerializable("search_parameters", searchParams);
        } else if (searchMode.equals("searchBom")) {
            // Parts list and documents results carry no search_parameters.
            bundle.putParcelable("successfulSearchResults", (PartsSearch) response);
        } else if (searchMode.equals("searchDocs")) {
            bundle.putParcelable("successfulSearchResults", (SuccessSearchDocuments) response);
        } else if (searchMode.equals("Voice")) {


            HashMap<String, Object> searchParams = new HashMap<>();
            searchParams.put("q", searchView.getQuery().toString());
            searchParams.put("limit", 75);
            searchParams.put("region_code", regionHelper.getRegionCode(false));
            searchParams.put("search_type", ProductSearchType.VOICE.toString());
            bundle.putSerializable("search_parameters", searchParams);
            bundle.putParcelable("successfulSearchResults", (SuccessResultsProductSearch) response);
            // Voice results are handed on as product results: searchMode becomes searchProducts
            // before searchModeKey is written, and it stays that way afterwards.
            searchMode = "searchProducts";
        }

        bundle.putString("searchModeKey", searchMode);
        bundle.putString("searchTitleKey", searchView.getQuery().toString());
        // The results screen receives the final mode, the current field text and the deep link
        // flag.
        bundle.putBoolean("isSearchFromDeeplink", fromDeeplink);

        // The bundle is attached to the intent built by createFavoritesIntent and started from
        // this activity.
        Intent intent = ServiceLocator.get(NavigationIntents.class).createFavoritesIntent(getBaseContext());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void openBranchLookup() {
        // The extras ask the branch information screen for its branchLookup fragment in
        // change-branch mode, with closeOnResultKey set.
        Intent intent = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(context);
        intent.putExtra("currentFragment", "branchLookup");
        intent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
        intent.putExtra("closeOnResultKey", true);
        startActivity(intent);
    }

    /**
     * For example, BRAND:Acme OR Zed gives q as an empty string and fq as BRAND:"Acme" OR "Zed".
     */
    protected Map<String, String> buildSearchParams(@NonNull String query) {
        String fullQuery = "";
        fullQuery = buildBrandQuery(query);
        Map<String, String> queryMap = new HashMap<>();
        // Brand searches send an empty q and put the whole brand expression in fq.
        queryMap.put("q", "");
        queryMap.put("fq", fullQuery);
        return queryMap;
    }

    protected @Nullable
    String parseBrandFilter(HashMap<String, String> params) {
        // params must not be null. A missing fq key leads to a null result.
        String query = params.get("fq");
        // The prefix is lower-cased with the default locale, so only a lower-case "brand:" in fq
        // is recognised. The returned filter uses upper-case "BRAND:". For example, fq =
        // brand:%22Acme%22 becomes BRAND:Acme after URL decoding and quote removal.
        String fqPrefix = "BRAND:".toLowerCase(Locale.getDefault());
        if ((query != null) && !query.isEmpty()) {
            if (query.contains(fqPrefix)) {
                query = query.replace(fqPrefix, "");
                if (!query.isEmpty()) {
                    try {
                        // If decoding fails, the error is logged and the still-encoded text is
                        // used.
                        query = URLDecoder.decode(query, StandardCharsets.UTF_8.name());
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        logger.logDetailed(logTag, 'e', e.getMessage(), true);
                    }
                    // All double quotes are removed, including the ones between brands joined by
                    // OR.
                    query = query.replace("\"", "");
                    String fqString = "BRAND:" + query;
                    return fqString;
                }
            }
        }
        // Null is returned when fq is missing or empty, lacks the prefix, or holds nothing after
        // the prefix.
        return null;
    }

    /**
     * Shows the history list for the current mode, sorted, in place of whatever the list held.
     */
    private void showSearchHistory() {
        setResultsVisible(false);
        // History is re-read on every display, so removals and new entries appear immediately.
        history = appPreferences.getSortedEntries(this,Boolean.TRUE, getHistoryKey());
        historyAdapter.setItems(history);
        resultsList.setAdapter(historyAdapter);
        resultsList.bringToFront();
    }

    /**
     * searchRemote treats false as meaning there is no valid branch, and then shows the branch
     * dialog.
     */
    private boolean checkConnection() {
        return authenticationCheckLazy.getValue().invoke();
    }

    /**
     * The dialog confirmation always opens branch lookup; the return value is null.
     */
    private kotlin.Unit onBranchDialogConfirm(com.afollestad.materialdialogs.MaterialDialog dialog) {
        openBranchLookup();
        return null;
    }

    /**
     * Reached when contractorAssistController accepts a query wrapped in question marks.
     */
    private void openHome() {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createHomePageIntent(context);
        Bundle bundle = new Bundle();
        // CLEAR_TOP returns to an existing instance of the target screen, if one exists, instead
        // of stacking a new one.
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bundleKey", bundle);
        startActivity(intent);
    }

    private void setupQueryListener() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A null query is consumed without any action.
                if (query == null) {
                    return true;
                }
                // Submitting fewer than 3 characters shows the minimum-query dialog, and no search
                // runs.
                if ((query.length() < 3)) {
                    requestCameraPermission();
                } else if (query.matches("^\\?.+\\?$") && contractorAssistController.enableFeature(query)) {
                    // A query such as ?ABC?, with at least one character between the marks, is
                    // passed to enableFeature. Only a true result opens home; otherwise the query
                    // falls through to the mode check below and is searched.
                    openHome();
                } else if (!searchMode.equalsIgnoreCase("searchSuperseded")) {
                    // Submissions in superseded mode run no search here; that mode works through
                    // its suggestion list.
                    performSearch(query);
                }
                // Returning true consumes the submission, so the SearchView does not run its own
                // search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // For deep links, every text change searches immediately, except in the superseded
                // and certificate modes, which follow the suggestion flow.
                if (fromDeeplink) {
                    switch (searchMode) {
                        case "searchSuperseded":
                        case "searchAhriCertificate":
                            updateSuggestionsOrHistory(query);
                            break;
                        default:
                            performSearch(query);
                            break;
                    }
                } else {
                    // While queryEnabled is false, text changes are ignored. This lets code set
                    // the field without triggering suggestions.
                    if (queryEnabled) {
                        updateSuggestionsOrHistory(query);
                    }
                }
                return true;
            }
        });
    }


    private void setupActionExpandListener() {
        // Set search listener to redirect back to history
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // The list is brought to the front before the field is styled and the list
                // redrawn.
                resultsList.bringToFront();
                styleSearchField();
                updateHeaderText(searchHeaderView);
                refreshSuggestions();
                setBarcodeMenuVisible(false);
                // Listeners on expandSubject learn here that the field has opened.
                expandSubject.onNext(Boolean.TRUE);

                // The status is set after refreshSuggestions, so this expansion still refreshes
                // with the previous status.
                searchStatus = SearchStatus.SEARCH_HISTORY;
                // Returning true lets the item expand; returning false would keep it collapsed.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                expandSubject.onNext(Boolean.FALSE);

                searchStatus = SearchStatus.SEARCH_HISTORY;
                // Collapsing the search field closes the whole activity.
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below expect the layout to be in place once super.onCreate returns.
        super.onCreate(savedInstanceState);
        // context is the application context, while activity keeps this instance for calls that
        // need an Activity.
        context = getApplicationContext();
        activity = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        contractorAssistController = ServiceLocator.get(ContractorAssistController.class);
        ServiceLocator.get(NetworkChecker.class);
        // Every subject is created before the menu, listeners or adapters can emit on it.
        barcodeSubject = rx.subjects.PublishSubject.create();
        filterClickSubject = rx.subjects.PublishSubject.create();
        hintClickSubject = rx.subjects.PublishSubject.create();
        microphoneClickSubject = rx.subjects.PublishSubject.create();
        pageEventSubject = rx.subjects.PublishSubject.create();
        expandSubject = rx.subjects.PublishSubject.create();
        typeaheadSubject = rx.subjects.PublishSubject.create();
        searchController = ServiceLocator.get(SearchController.class);
        resultsList = ((ListView) findViewById(IdRes.resultsList));
        resultsList.setDivider(null);

        layoutInflater = getLayoutInflater();
        // The header is inflated against the list for its layout parameters but not attached. It
        // is then added as a list header before any adapter is set.
        searchHeaderView = (ViewGroup) layoutInflater.inflate(ViewIds.searchHeader, resultsList, false);
        resultsList.addHeaderView(searchHeaderView);
        // The intent is read only when fromDeeplink is false at this point. In that case
        // searchMode stays as already set.
        if (fromDeeplink == false) {
            readSearchModeFromIntent();
        }

        View outdoorToggleSpinnerLayout = searchHeaderView.findViewById(IdRes.productToggleLayout);
        CheckBox checkBox = (CheckBox) outdoorToggleSpinnerLayout.findViewById(IdRes.toggleCheckBox);

        // The header toggle serves two uses: in outdoor model mode it is the mix-match toggle, and
        // in product mode it is the product image toggle, unless the theme flag is set.
        if (searchMode != null && searchMode.equalsIgnoreCase("searchOutdoorModel")) {
            outdoorToggleSpinnerLayout.setVisibility(View.VISIBLE);
            checkBox.setText(StringRes.outdoorToggleLabel);
            checkBox.setContentDescription(context.getString(StringRes.outdoorToggleLabel));
            checkBox.setChecked(false);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mixMatchChecked = isChecked;
                }
            });
        } else if (searchMode != null && searchMode.equalsIgnoreCase("searchProducts") && !getResources().getBoolean(ThemeIds.alwaysShowProductImage)) {
            outdoorToggleSpinnerLayout.setVisibility(View.VISIBLE);
            checkBox.setText(StringRes.showProductImages);
            checkBox.setContentDescription(context.getString(StringRes.showProductImages));
            // Deep links read a separate stored image preference, but changes are always written
            // through setShowProdImage.
            boolean showProdImage = fromDeeplink ? appPreferences.isShowProdImageForDeeplink(context) : appPreferences.getShowProdImage(context);
            checkBox.setChecked(showProdImage);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    appPreferences.setShowProdImage(context, isChecked);
                }
            });
        } else {
            outdoorToggleSpinnerLayout.setVisibility(View.GONE);
        }

        //mix match logic
        View mixMathChecboxLayout = searchHeaderView.findViewById(IdRes.mixMatchLayout);
        // The mix-match row is shown only in outdoor model mode, but its listener is attached in
        // every mode.
        mixMathChecboxLayout.setVisibility(searchMode != null && searchMode.equalsIgnoreCase("searchOutdoorModel") ? View.VISIBLE : View.GONE);
        CheckBox mixMatchCheckbox = (CheckBox) mixMathChecboxLayout.findViewById(IdRes.toggleCheckBox);
        mixMatchCheckbox.setText(StringRes.mixMatchLabel);
        mixMatchCheckbox.setChecked(false);
        mixMatchCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mixMatchChecked2 = isChecked;
            }
        });

        // Adapters need searchMode, so they are built only after the mode is known.
        initAdapters();
        loadingOverlay = (RelativeLayout) findViewById(IdRes.loadingOverlay);
        leftFrame = (FrameLayout) findViewById(IdRes.leftFrame);
        rightFrame = (FrameLayout) findViewById(IdRes.rightFrame);
        LinearLayout tempLayout = (LinearLayout) findViewById(IdRes.contentLayout);
        searchIcon = (ImageView) findViewById(IdRes.searchIcon);
        // The dialog must exist before showDialogAction can run. subscribePresenters runs later,
        // in onResume.
        createDialog();
        subscribeConnectivity();
    }

    /**
     * Builds the info dialog once. Its close and OK buttons both just dismiss it.
     */
    void createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        dialog = builder.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(ViewIds.dialogInfo,null);
        ImageButton cancel = (ImageButton)dialogView.findViewById(IdRes.dialogCloseButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button ok = (Button)dialogView.findViewById(IdRes.dialogOkButton);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
        // getWindow is used right after create, which returns the dialog without showing it.
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableRes.dialogBackground));
    }

    private void initAdapters() {
        // Called from onCreate after searchMode is known, because both the suggestion adapter and
        // the history key depend on it.
        results = new ArrayList<Object>();
        suggestions = new ArrayList<Object>();
        // suggestionAdapter and the suggestions field share one list instance. The actions change
        // that list in place for this reason.
        suggestionAdapter = new SearchResultAdapter(this, suggestions, searchMode);
        // The history for the current mode's key is read sorted and handed to historyAdapter.
        history = appPreferences.getSortedEntries(this,Boolean.TRUE, getHistoryKey());
        historyAdapter = new SelectableListAdapter(this, history);
    }

    /**
     * true reloads the animation into the overlay image and raises the overlay above the other
     * views; false only hides the overlay.
     */
    public void setLoading(Boolean isLoading) {
        if (isLoading) {
            ImageView loadingImageView = (ImageView) loadingOverlay.findViewById(IdRes.loadingImage);
            ServiceLocator.get(GlideImageLoader.class).loadResourceImage(context,DrawableRes.loadingAnimation,loadingImageView);
            loadingImageView.bringToFront();
            loadingOverlay.setVisibility(View.VISIBLE);
            loadingOverlay.bringToFront();
        } else {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        // The Thread is only used as a Runnable and is run on the UI thread; no new thread starts.
        runOnUiThread(new Thread(new Runnable() {
            public void run() {
                // Nothing happens when no view has focus.
                View view = activity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }));
    }

    /**
     * Toggles the soft keyboard, so a call made while it is already up can hide it instead of
     * showing it.
     */
    public void showKeyboard() {
        runOnUiThread(new Thread(new Runnable() {
            public void run() {
                inputMethodManager.toggleSoftInput(0, 1);
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(MenuIds.searchMenu, menu);
        // SearchManager supplies this component's searchable configuration to the SearchView.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Initialize all menu items
        bindMenuItems(menu);
        // Subscribed here because the camera item exists only from this point on.
        // subscribePresenters repeats the subscription on later resumes.
        unreadSubscription = unreadSubject.subscribe(badgeAction);

        //Set initial page contents
        searchView = (SearchView) menu.findItem(IdRes.searchItem).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // setIconified(false) opens the text field instead of showing only the search icon.
        searchView.setIconified(false);
        searchView.setContentDescription(context.getString(StringRes.searchDescription));
        //Give it a name based on the mode
        if (searchMode.equals("searchProducts")) {
            // Each mode sets its hint and the filter item's visibility. searchAhriCertificate and
            // Voice match no branch and keep the menu defaults.
            searchView.setQueryHint(getResources().getString(StringRes.productsHint));
            filterMenuItem.setVisible(true);
        } else if (searchMode.equals("searchBom")) {
            searchView.setQueryHint(getResources().getString(StringRes.partsListHint));
            filterMenuItem.setVisible(false);
        } else if (searchMode.equals("searchDocs")) {
            searchView.setQueryHint(getResources().getString(StringRes.documentsHint));
            filterMenuItem.setVisible(false);
        } else if (searchMode.equals("searchOutdoorModel")) {
            searchView.setQueryHint(getResources().getString(StringRes.outdoorModelHint));
            filterMenuItem.setVisible(true);
        } else if (searchMode.equals("searchDocs")) {
            searchView.setQueryHint(getResources().getString(StringRes.documentsSearchHint));
            filterMenuItem.setVisible(false);
        } else if (searchMode.equals("searchSuperseded")) {
            searchView.setQueryHint(getResources().getString(StringRes.supersededHint));
            filterMenuItem.setVisible(false);
        }

        // Listeners are set before setQuery, so the submission below goes through
        // onQueryTextSubmit.
        setupQueryListener();
        setupActionExpandListener();
        // Any saved or preset criteria are submitted as soon as the menu is built. The action view
        // is then expanded, which shows the history.
        searchView.setQuery(searchCriteria, true);
        // expandActionView runs onMenuItemActionExpand, which styles the field and shows the list.
        searchMenuItem.expandActionView();
        // Returning from the barcode scanner reopens it by emitting on the barcode subject.
        if (fromBarcodeScanner) {
            barcodeSubject.onNext(Boolean.TRUE); // relaunch barcode if present
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Get the intent, verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // An ACTION_SEARCH intent carries its text in SearchManager.QUERY, and the text is
            // placed in the field without submitting.
            String query = intent.getStringExtra(SearchManager.QUERY);
            // String.valueOf turns a missing query into the text "null".
            searchView.setQuery(String.valueOf(query), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Handles are released on pause and recreated in onResume, so the two must stay paired.
        unsubscribePresenters();
        // When the screen pauses, the list is shown and the empty state is hidden.
        setResultsVisible(false);
        // The torch is switched off on pause unless a subclass sets keepTorchOn.
        if (!keepTorchOn) {
            resetBranchIcon();
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restore keys and converters must match onSaveInstanceState for each mode. Other
        // modes restore only the status and criteria.
        if (searchMode.equals("searchProducts")) {
            ArrayList savedResults = savedInstanceState.getParcelableArrayList("results");
            results = searchController.toProductSearchObjects(savedResults);
            ArrayList savedSuggestions = savedInstanceState.getParcelableArrayList("suggestions");
            suggestions = searchController.toProductSearchObjects(savedSuggestions);
        } else if (searchMode.equals("searchBom")) {
            ArrayList savedResults = savedInstanceState.getParcelableArrayList("results");
            results = searchController.toPartsObjects(savedResults);
            ArrayList savedSuggestions = savedInstanceState.getParcelableArrayList("suggestions");
            suggestions = searchController.toTypeaheadObjects(savedSuggestions);
        } else if (searchMode.equals("searchDocs")) {
            ArrayList savedResults = savedInstanceState.getParcelableArrayList("results");
            results = searchController.toSearchDocObjects(savedResults);
            ArrayList savedSuggestions = savedInstanceState.getParcelableArrayList("suggestions");
            suggestions = searchController.toTypeaheadDocObjects(savedSuggestions);
        }
        // The cast expects a SearchStatus saved under search_status.
        searchStatus = (SearchStatus) savedInstanceState.getSerializable("search_status");
        // The restored criteria are applied when onCreateOptionsMenu submits them.
        searchCriteria = savedInstanceState.getString("search_criteria");
        refreshSuggestions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns, typing is re-enabled and the handles are recreated.
        queryEnabled = true;
        subscribePresenters();
        String branchName = ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();
        // A branch change since the branch info was last shown repeats the search, provided the
        // field holds more than 3 characters and the screen was not opened from the barcode
        // scanner.
        if (searchView != null && (branchName != null && !branchName.equals(branchText))) {
            // The threshold here is more than 3 characters, while submissions accept 3.
            if (searchView != null && searchView.getQuery().toString().length() > 3 && fromBarcodeScanner == false) {
                // For example, with branchText A and the branch now B, a field holding ABCD is
                // searched again, while a field holding ABC is not.
                searchRemote(searchView.getQuery().toString());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each mode writes lists in the form that its converter in onRestoreInstanceState reads
        // back. Other modes save only the status and the criteria.
        if (searchMode.equals("searchProducts")) {
            outState.putParcelableArrayList("results", searchController.toProductSearchList(results));
            outState.putParcelableArrayList("suggestions", searchController.toProductSearchList(suggestions));
        } else if (searchMode.equals("searchBom")) {
            outState.putParcelableArrayList("results", searchController.toPartsDataList(results));
            outState.putParcelableArrayList("suggestions", searchController.toTypeaheadDataList(suggestions));
        } else if (searchMode.equals("searchDocs")) {
            outState.putParcelableArrayList("results", searchController.toSearchDocList(results));
            outState.putParcelableArrayList("suggestions", searchController.toTypeaheadDocList(suggestions));
        }
        outState.putSerializable("search_status", searchStatus);
        if (searchView != null) {
            // The criteria are taken from the live field text, so a partly typed query is
            // restored.
            outState.putString("search_criteria", searchView.getQuery().toString());
        }
    }

    /**
     * The entry is stored under the current mode's history key, so it appears only in that mode's
     * list.
     */
    protected void saveSearchHistory(String query) {
        appPreferences.addRecentEntry(getBaseContext(),query, getHistoryKey());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK, data must be non-null, because its text_result extra is read directly.
        if (resultCode == Activity.RESULT_OK) {
            // The scanner result is read only on RESULT_OK; other results just refresh the list.
            String result = data.getStringExtra("text_result");
            // BarcodeRulesManager turns the raw scan into the query text, or into the dmi marker
            // handled next.
            String response = ServiceLocator.get(BarcodeRulesManager.class).resolveBarcode(result);
            // A barcode resolving to "dmi" shows a special empty state instead of searching.
            if (response.equalsIgnoreCase("dmi")) { //show empty state screen
                showEmptyState("dmi", false);
            } else{
                if (searchView != null) {
                    // Flags are set before setQuery, so the submit it triggers runs as a barcode
                    // search.
                    barcodeSearch = true;
                    scanMode = ProductSearchType.BARCODE;
                    queryEnabled = true;
                    searchView.setQuery(response, true);
                } else {
                    ServiceLocator.get(Logger.class).log(logTag,'d',"onActivityResult searchView = null");
                }
            }

        } else {
            refreshSuggestions();
        }
        // The torch was on before the scanner opened, so it is turned on again and both icons are
        // updated to match.
        if (ServiceLocator.get(FlashlightHelper.class).torchOn == true) {
            ServiceLocator.get(FlashlightHelper.class).setTorch(this, true);
            flashlightMenuItem.setIcon(DrawableRes.flashlightOn);
            searchIcon.setImageResource(DrawableRes.flashlightOn);
        } else {
            resetBranchIcon();
        }
    }

    /**
     * Recolours the camera icon for the given unread count.
     */
    private void setBadgeIndicator(int numOfMsg) {
        // The camera icon must be a LayerDrawable for the badge tint.
        LayerDrawable icon = (LayerDrawable) cameraMenuItem.getIcon();
        AppUtils.setLayerTint(this, icon, numOfMsg);
        return;
    }

    /**
     * Sends one query to the search call for the current mode. Results come back through the
     * subjects bound in subscribePresenters, or through the AHRI pair for certificates.
     */
    private void searchRemote(String query) {
        // The search is for the current branch: only a later branch change repeats it on resume.
        branchText = ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();
        // Outdoor model and superseded searches go through the AHRI product search. They hide the
        // keyboard but show no loading overlay.
        if (searchMode.equals("searchOutdoorModel") || searchMode.equals("searchSuperseded")) {
            hideKeyboard();
            // The AHRI product search uses a limit of 75, the same as the other product searches.
            searchController.searchProductResultsByQuery(query, 75, ProductSearchType.AHRI);//for AHRI MATCH
        } else {
            setLoading(true);
            if (searchMode.equals("Voice")) {
                // Voice searches keep the current scanMode and skip the branch check.
                searchController.searchProductResultsByQuery(query, 75, scanMode);
            } else if (searchMode.equals("searchProducts")) {
                // A product search needs a valid branch; otherwise loading stops and the branch
                // dialog is shown.
                boolean branchPreferenceValid = checkConnection();
                if (!branchPreferenceValid) {
                    setLoading(false);
                    showBranchChooser();
                    return;
                }
                // Queries containing "BRAND:" are sent as fq parameters; other queries go with the
                // product filters.
                if (isBrandQuery(query)) { // query isBrandQuery
                    Map<String, String> params = buildSearchParams(query);
                    // Brand queries use the same limit of 75 and the current scanMode.
                    searchController.searchProductResultsByQueryParams(params, 75, scanMode);
                } else {
                    searchController.searchProductResultsOrFilter(query, 75, scanMode, true, productFilters);
                }
            } else if (searchMode.equals("searchBom")) {
                // Parts list and documents searches take no limit here.
                searchController.requestPartsListSearch(query, scanMode);
            } else if (searchMode.equals("searchDocs")) {
                searchController.requestDocumentsSearch(query, scanMode);
            } else if (searchMode.equalsIgnoreCase("searchAhriCertificate")) {
                // Certificate searches send the query as v2_cert_number, together with the
                // preferred branch id.
                searchAhriCertificate(query);
            }
        }
    }

    /**
     * Requests typeahead for the current mode. Product and outdoor model suggestions are limited
     * to 35 and are always requested for 3 or more characters. The other modes pass the lastQuery
     * check first.
     */
    private void fetchTypeahead(String query) {
        if (searchMode.equals("searchProducts")) {
            // The limit is 350 / 10 = 35 suggestions per request.
            searchController.searchProductSuggestionsAny(query, 350 / 10, scanMode);
        }
        if (searchMode.equals("searchOutdoorModel")) {
            searchController.searchProductSuggestionsByQuery(query, 350 / 10, ProductSearchType.AHRI,"outdoor");
        }
        // Typeahead requests for parts lists, documents and superseded items are skipped while the
        // new text still contains a prefix that already returned nothing. For example, if "ABC"
        // gave no suggestions, lastQuery is "ABC" and typing "ABCD" sends no request. Product and
        // outdoor model typeahead run before this check, so they are never skipped this way.
        if (query.contains(lastQuery) && !lastQuery.isEmpty()) return;
        // At most one of these requests runs, chosen by mode.
        if (searchMode.equals("searchBom")) {
            searchController.requestPartsListTypeahead(query, scanMode);
        } else if (searchMode.equals("searchDocs")) {
            searchController.requestDocumentsTypeahead(query, scanMode);
        } else if (searchMode.equalsIgnoreCase("searchSuperseded")) {
            searchController.searchSupersededSuggestions(query);
        }
    }

    private void searchAhriCertificate(String query) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("v2_cert_number", query);
        // The preferred branch must be present, because its id is read directly.
        params.put("branch_id", ServiceLocator.get(BranchInformationController.class).getPreferredBranch().branchId);

        // New subjects are created for every certificate search, and the stored handles are
        // replaced. Both handles are released by whichever of the result or error actions runs
        // first, so each search reacts to one response.
        searchController.ahriResults = rx.subjects.BehaviorSubject.create();
        searchController.ahriError = rx.subjects.BehaviorSubject.create();
        ahriResultsSubscription = searchController.ahriResults.subscribe(ahriResultsAction);
        ahriErrorSubscription = searchController.ahriError.subscribe(ahriErrorAction);
        // The response arrives on the new BehaviorSubject and reaches either ahriResultsAction or
        // ahriErrorAction.
        searchController.searchAhriProducts(params);
    }

}
