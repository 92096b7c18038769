/*
 * Shows AHRI matchup search results in a list, with All and in-stock buttons, a filter panel
 * holding two mutually exclusive check boxes, and a banner. Results arrive through
 * SearchController.ahriResults, which is subscribed in onResume and released in onPause. Each
 * accepted emission becomes ProductRow items through buildItems and is bound to a new
 * SearchResultsAdapter. The buttons edit the shared searchModel.filters map by adding or removing
 * "stock_only" and rerun searchAhriProducts, resetting hasLatestResults so that the next emission
 * is shown. The branch banner appears when branch selection is enabled and opens branch lookup,
 * and an OK result from that screen rebuilds the banner.
 */
package com.selveno.presentation.coreFragments;

import app.services.BranchInformationController;
import app.services.EntitlementPopUp;
import app.services.SearchController;
import app.adapters.SearchResultsAdapter;
import app.api.StringEventListener;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.FontLoader;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.presentation.activity.BranchInformationActivity;

import callbacks.Callback;

import logging.Logger;

import model.product.ProductRow;

import subjects.BehaviorSubject2;

import analytics.Analytics;

import koin.locator.ServiceLocator;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Iterator;

public class AhriResultsFragment extends BaseFragment {
    /**
     * Host activity, cast in onCreate; onResume passes it this fragment's tag through onSecond, so
     * the host must implement StringEventListener or onCreate throws ClassCastException.
     */
    private StringEventListener hostActivity;
    /**
     * Rows currently bound to the list; buildItems replaces the whole list whenever new results
     * are taken in.
     */
    public ArrayList<ProductRow> items;
    /**
     * When set before rows are built, it becomes a leading row above the AHRI rows; null means no
     * leading row.
     */
    public DataProductSearch productSearch;
    /**
     * Optional extra subscription, unsubscribed in releaseSubscriptions only when non-null.
     */
    public Subscription pendingSubscription;
    private SearchController searchModel;
    /**
     * Created by subscribe on each onResume and released in onPause, so results are received only
     * while the fragment is resumed.
     */
    Subscription successSubscription;
    Subscription errorSubscription;
    private View rootView;
    private TextView emptyText;
    private RelativeLayout filterPanel;
    private LinearLayout bannerLayout;
    private ImageView bannerIcon;
    private TextView bannerText;
    private ImageButton bannerClose;
    private Button allButton;
    private Button stockButton;
    private CheckBox optionCheckBox;
    private CheckBox defaultCheckBox;
    private View filterOverlay;
    private RecyclerView resultsList;
    public SearchResultsAdapter adapter;
    private EntitlementPopUp progressIndicator;
    private Typeface typeface;
    public boolean hideSearchHeader = false;
    /**
     * Lets a caller push results in directly: stores them as latestResults, sets hasLatestResults
     * when they are non-null (which makes the subscription ignore later emissions), and rebinds
     * the rows.
     */
    public Callback<? super Object> successListener = new Callback<Object>() {
        public void call(Object arg) {
            AhriResultsFragment.this.hasLatestResults = (AhriResultsFragment.this.latestResults = (AhriSearchResults)arg) != null;
            AhriResultsFragment.this.items = AhriResultsFragment.this.buildItems(AhriResultsFragment.this.latestResults);
            AhriResultsFragment.this.bindAdapter(AhriResultsFragment.this.items);
        }
    };
    /**
     * Toggles the filter panel whatever argument it receives.
     */
    public Callback<? super Object> refreshListener = new Callback<Object>() {
        public void call(Object arg) {
            AhriResultsFragment.this.toggleFilterPanel();
        }
    };
    /**
     * Last result accepted from searchModel.ahriResults; onCreate builds the first rows from it,
     * so a value set before creation is shown at once.
     */
    public AhriSearchResults searchResults;
    public AhriSearchResults latestResults;
    /**
     * Created in onCreate. resultsSubject receives each accepted result set, and refreshSubject
     * receives true when non-empty results arrive or when the action banner text is tapped.
     */
    public BehaviorSubject2<Object> homeSubject;
    public BehaviorSubject2<Object> refreshSubject;
    public BehaviorSubject2<Object> resultsSubject;
    /**
     * Attached to the overlay, so a tap outside the open filter panel closes it.
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            AhriResultsFragment.this.toggleFilterPanel();
        }
    };
    /**
     * While true, emissions from searchModel.ahriResults are ignored; the All and in-stock buttons
     * clear it before each new search so that search's result gets through.
     */
    private boolean hasLatestResults;

    public AhriResultsFragment() {
    }

    /**
     * Resolves services and creates the subjects, then builds rows before any view exists from
     * whatever searchResults held; a null value gives an empty list.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.progressIndicator = ServiceLocator.get(EntitlementPopUp.class);
        this.typeface = FontLoader.load(this.getActivity());
        Logger logger = ServiceLocator.get(Logger.class);
        this.searchModel = ServiceLocator.get(SearchController.class);
        // Throws ClassCastException if the host does not implement StringEventListener.
        this.hostActivity = (StringEventListener)this.getActivity();
        this.homeSubject = BehaviorSubject2.create();
        this.refreshSubject = BehaviorSubject2.create();
        this.resultsSubject = BehaviorSubject2.create();
        this.items = this.buildItems(this.searchResults);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragmentAhriResults;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(this.getLayoutId(), container, false);
        this.emptyText = (TextView)this.rootView.findViewById(IdRes.emptyText);
        // Rows built in onCreate are never null, so an empty list (no results or no data) shows
        // the empty message at once; 0 is View.VISIBLE, and later 8 is View.GONE and 4 is
        // View.INVISIBLE.
        if(this.items != null && this.items.isEmpty()) {
            this.emptyText.setVisibility(0);
        }

        this.filterPanel = (RelativeLayout)this.rootView.findViewById(IdRes.filterPanel);
        ((TextView)this.filterPanel.findViewById(IdRes.filterPanelHeader)).setTypeface(this.typeface);
        ((TextView)this.filterPanel.findViewById(IdRes.filterPanelLabel)).setTypeface(this.typeface);
        ((TextView)this.filterPanel.findViewById(IdRes.filterPanelCaption)).setTypeface(this.typeface);
        this.optionCheckBox = (CheckBox)this.rootView.findViewById(IdRes.optionCheckBox);
        this.defaultCheckBox = (CheckBox)this.rootView.findViewById(IdRes.defaultCheckBox);
        // The default box is checked before any listener is attached, so this first set triggers
        // neither listener.
        this.defaultCheckBox.setChecked(true);
        // The two check boxes are kept mutually exclusive
        this.defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the other box to the opposite value fires its listener, which sets this
                // box to the value it already has; CompoundButton notifies only on a real change,
                // so the chain stops there.
                AhriResultsFragment.this.optionCheckBox.setChecked(!isChecked);
                AhriResultsFragment.this.onDefaultChecked();
            }
        });
        this.optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AhriResultsFragment.this.defaultCheckBox.setChecked(!isChecked);
                AhriResultsFragment.this.onOptionChecked();
            }
        });
        this.filterPanel.setVisibility(8);
        // A tap anywhere on the open panel swaps which box is checked.
        this.filterPanel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AhriResultsFragment.this.toggleCheckBoxes();
            }
        });
        // ColorStateList checks state sets in order, and the empty set matches any state, so the
        // first color applies when a box's state matches the first set and the second color
        // applies otherwise.
        int[][] CHECK_BOX_STATES = new int[][]{{16842912}, new int[0]};
        int[] BOX_COLORS = new int[]{this.getResources().getColor(ColorRes.selectedColor), this.getResources().getColor(ColorRes.uncheckedColor)};
        ColorStateList colorStateList = new ColorStateList(CHECK_BOX_STATES, BOX_COLORS);
        CompoundButtonCompat.setButtonTintList(this.optionCheckBox, colorStateList);
        CompoundButtonCompat.setButtonTintList(this.defaultCheckBox, colorStateList);
        // The overlay shares the panel's visibility through toggleFilterPanel and starts hidden
        // like the panel.
        this.filterOverlay = this.rootView.findViewById(IdRes.filterOverlay);
        this.filterOverlay.setOnClickListener(this.refreshClickListener);
        this.filterOverlay.setVisibility(8);
        this.bannerLayout = (LinearLayout)this.rootView.findViewById(IdRes.bannerLayout).findViewById(IdRes.bannerLayout);
        this.bannerLayout.setBackgroundColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.bannerBackground));
        this.bannerLayout.setVisibility(8);
        this.bannerIcon = (ImageView)this.rootView.findViewById(IdRes.bannerIcon);
        this.bannerText = (TextView)this.rootView.findViewById(IdRes.bannerText);
        this.bannerText.setTextColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.bannerTextColor));
        this.bannerClose = (ImageButton)this.rootView.findViewById(IdRes.bannerClose);
        // INVISIBLE rather than GONE keeps the close button's space in the banner layout until a
        // banner is shown.
        this.bannerClose.setVisibility(4);
        this.resultsList = (RecyclerView)this.rootView.findViewById(IdRes.resultsList);
        this.resultsList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.resultsList.setNestedScrollingEnabled(false);
        // Binds the rows built in onCreate; bindAdapter needs resultsList, so it cannot run any
        // earlier.
        this.bindAdapter(this.items);
        // Needs searchModel from onCreate, and reads hideSearchHeader, which must therefore be set
        // before the view is created.
        this.setupButtons();
        return this.rootView;
    }

    /**
     * Swaps the checked box; each setChecked also fires the exclusivity listeners, which only
     * reassert the values set here.
     */
    private void toggleCheckBoxes() {
        if(this.defaultCheckBox.isChecked()) {
            this.defaultCheckBox.setChecked(false);
            this.optionCheckBox.setChecked(true);
        } else {
            this.optionCheckBox.setChecked(false);
            this.defaultCheckBox.setChecked(true);
        }

    }

    /**
     * Hides the banner first, so it stays hidden when branch selection is disabled; otherwise the
     * message is followed by the link text wrapped in white bold HTML.
     */
    private void refreshBanner() {
        this.bannerLayout.setVisibility(8);
        if(ServiceLocator.get(BranchInformationController.class).isBranchSelectionEnabled()) {
            String branch = "<font color=\"#FFFFFF\"><b>" + this.getString(StringRes.branchBannerLink) + "</b></font> ";
            String text = this.getActivity().getResources().getString(StringRes.branchBannerMessage) + " " + branch;
            this.showBranchBanner(text);
        }

    }

    /**
     * Restyles the shared banner views for the branch prompt and renders the text as HTML. A tap
     * on the banner opens branch lookup in change-branch mode with request code 1, which
     * onActivityResult handles.
     */
    public void showBranchBanner(final String text) {
        this.bannerLayout.setVisibility(0);
        this.bannerLayout.setBackgroundColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.branchBannerBackground));
        this.bannerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent changeBranch = new Intent(AhriResultsFragment.this.getActivity(), BranchInformationActivity.class);
                changeBranch.putExtra("currentFragment", "branchLookup");
                changeBranch.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
                changeBranch.putExtra("closeOnResultKey", true);
                AhriResultsFragment.this.startActivityForResult(changeBranch, 1);
            }
        });
        this.bannerClose.setImageResource(DrawableRes.bannerCloseIcon);
        this.bannerClose.setVisibility(0);
        this.bannerClose.setColorFilter(AppUtils.getColorCompat(this.getActivity(), ColorRes.branchBannerForeground));
        this.bannerIcon.setImageResource(DrawableRes.branchBannerIcon);
        this.bannerIcon.setColorFilter(AppUtils.getColorCompat(this.getActivity(), ColorRes.branchBannerForeground));
        this.bannerIcon.setVisibility(0);
        this.bannerText.setTextColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.branchBannerForeground));
        AppUtils.setTextWithHtml(this.bannerText, text);
        this.bannerText.setTypeface(this.typeface);
        this.bannerClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AhriResultsFragment.this.bannerLayout.setVisibility(8);
            }
        });
    }

    /**
     * Restyles the same banner views for an action prompt and appends a bold link whose color
     * comes from a string resource. A tap on the text hides the banner and pushes true on
     * refreshSubject.
     */
    public void showActionBanner(final String text) {
        this.bannerLayout.setVisibility(0);
        this.bannerLayout.setBackgroundColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.actionBannerBackground));
        this.bannerIcon.setVisibility(0);
        this.bannerIcon.setColorFilter(AppUtils.getColorCompat(this.getActivity(), ColorRes.actionBannerForeground));
        this.bannerClose.setVisibility(0);
        this.bannerClose.setColorFilter(AppUtils.getColorCompat(this.getActivity(), ColorRes.actionBannerForeground));
        this.bannerClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AhriResultsFragment.this.bannerLayout.setVisibility(8);
            }
        });
        this.bannerText.setTextColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.actionBannerForeground));
        String branch = "<font color=\"" + this.getResources().getString(StringRes.actionLinkColor) + "\"><b>" + this.getResources().getString(StringRes.actionLinkText) + "</b></font> ";
        String isFoundBody = text + " " + branch;
        AppUtils.setTextWithHtml(this.bannerText, isFoundBody);
        this.bannerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AhriResultsFragment.this.bannerLayout.setVisibility(8);
                AhriResultsFragment.this.refreshSubject.onNext(Boolean.valueOf(true));
            }
        });
    }

    /**
     * On each resume the tag is reported to the host, the banner is rebuilt, subscriptions are
     * renewed to pair with releaseSubscriptions in onPause, and the screen is tracked.
     */
    public void onResume() {
        super.onResume();
        this.hostActivity.onSecond(this.getTag());
        this.refreshBanner();
        // Must follow onCreateView, because the callbacks touch emptyText and resultsList.
        this.subscribe();
        Analytics.track("AHRI Results");
    }

    public void onPause() {
        super.onPause();
        this.releaseSubscriptions();
    }

    private void onDefaultChecked() {
    }

    private void onOptionChecked() {
    }

    /**
     * Returns a new list, never null. It is empty when the results are null or hold no data;
     * otherwise it holds the optional productSearch row followed by one row per entry, in order.
     * For example, three entries with productSearch set give four rows, and zero entries give
     * none, since productSearch is dropped too.
     */
    private ArrayList<ProductRow> buildItems(AhriSearchResults searchResults) {
        ArrayList<ProductRow> items = new ArrayList();
        if(searchResults != null && searchResults.data.size() > 0) {
            if(this.productSearch != null) {
                items.add(new ProductRow(this.productSearch));
            }

            Iterator iterator = searchResults.data.iterator();

            while(iterator.hasNext()) {
                AhriResultsData ahriResultsData = (AhriResultsData)iterator.next();
                items.add(new ProductRow(ahriResultsData));
            }
        }

        return items;
    }

    /**
     * Creates a new adapter on every call instead of updating the old one; needs resultsList, so
     * it works only after onCreateView.
     */
    private void bindAdapter(Object adapterData) {
        this.adapter = new SearchResultsAdapter(this.getActivity(), adapterData, "", "ahriMatchups");
        this.resultsList.setAdapter(this.adapter);
    }

    private void setupButtons() {
        // 8 hides the header and 0 shows it, depending on hideSearchHeader.
        this.rootView.findViewById(IdRes.searchHeader).setVisibility(this.hideSearchHeader?8:0);
        this.allButton = (Button)this.rootView.findViewById(IdRes.allButton);
        this.allButton.setTypeface(this.typeface);
        this.allButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clearing hasLatestResults lets the subscription accept the coming result; the
                // progress indicator is dismissed there or in the error callback.
                AhriResultsFragment.this.hasLatestResults = false;
                AhriResultsFragment.this.progressIndicator.show(AhriResultsFragment.this.getActivity());
                AhriResultsFragment.this.updateButtonStyles(false);
                // filters belongs to the shared SearchController, so the choice persists for later
                // searches and for the next setupButtons.
                AhriResultsFragment.this.searchModel.filters.remove("stock_only");
                AhriResultsFragment.this.searchModel.searchAhriProducts(AhriResultsFragment.this.searchModel.filters);
            }
        });
        this.stockButton = (Button)this.rootView.findViewById(IdRes.stockButton);
        this.stockButton.setTypeface(this.typeface);
        this.stockButton.setText(this.getActivity().getResources().getString(StringRes.stockButtonLabelStart) + " " + this.getActivity().getResources().getString(StringRes.stockButtonLabelEnd));
        this.stockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AhriResultsFragment.this.hasLatestResults = false;
                AhriResultsFragment.this.progressIndicator.show(AhriResultsFragment.this.getActivity());
                AhriResultsFragment.this.updateButtonStyles(true);
                AhriResultsFragment.this.searchModel.filters.put("stock_only", Integer.valueOf(1));
                AhriResultsFragment.this.searchModel.searchAhriProducts(AhriResultsFragment.this.searchModel.filters);
            }
        });
        // The initial styling follows the persisted filter: the in-stock button is selected
        // exactly when "stock_only" is present.
        this.updateButtonStyles(this.searchModel.filters.containsKey("stock_only"));
    }

    /**
     * Exactly one button is marked selected, at full opacity in selectedColor; the other is
     * unselected, in unselectedColor and at 54% opacity.
     */
    private void updateButtonStyles(boolean stockSelected) {
        Button buttonSelected;
        Button buttonNotSelected;
        if(stockSelected) {
            buttonSelected = this.stockButton;
            buttonNotSelected = this.allButton;
        } else {
            buttonSelected = this.allButton;
            buttonNotSelected = this.stockButton;
        }

        buttonSelected.setSelected(true);
        buttonSelected.setTextColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.selectedColor));
        buttonSelected.setAlpha(1.0F);
        buttonNotSelected.setSelected(false);
        buttonNotSelected.setTextColor(AppUtils.getColorCompat(this.getActivity(), ColorRes.unselectedColor));
        buttonNotSelected.setAlpha(0.54F);
    }

    /**
     * Flips the panel between VISIBLE and GONE and gives the overlay the same visibility; before
     * onCreateView the panel is null and nothing happens.
     */
    private void toggleFilterPanel() {
        if(this.filterPanel != null) {
            this.filterPanel.setVisibility(this.filterPanel.getVisibility()==View.VISIBLE?View.GONE:View.VISIBLE);
            this.filterOverlay.setVisibility(this.filterPanel.getVisibility());
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the branch change screen started from the branch banner
        if(requestCode == 1 && resultCode == -1) {
            // Only an OK result (resultCode -1 is Activity.RESULT_OK) rebuilds the banner, so it
            // reflects whether branch selection is still enabled.
            this.bannerLayout.setVisibility(8);
            this.refreshBanner();
        }

    }

    /**
     * An accepted result dismisses progress, is stored and forwarded on resultsSubject, and is
     * rebuilt into rows. An empty list then shows the empty message, while a non-empty list hides
     * it and pushes true on refreshSubject.
     */
    private void subscribe() {
        this.successSubscription = this.searchModel.ahriResults.subscribe(new Callback<AhriSearchResults>() {
            public void call(AhriSearchResults ahriSearchResults) {
                if(!AhriResultsFragment.this.hasLatestResults) {
                    AhriResultsFragment.this.progressIndicator.dismiss();
                    AhriResultsFragment.this.searchResults = ahriSearchResults;
                    AhriResultsFragment.this.resultsSubject.onNext(ahriSearchResults);
                    AhriResultsFragment.this.items = AhriResultsFragment.this.buildItems(ahriSearchResults);
                    AhriResultsFragment.this.bindAdapter(AhriResultsFragment.this.items);
                    // A null result or one with no data gives zero rows even when productSearch is
                    // set, because buildItems adds that row only alongside data.
                    if(AhriResultsFragment.this.items.size() == 0) {
                        AhriResultsFragment.this.emptyText.setVisibility(0);
                    } else {
                        AhriResultsFragment.this.emptyText.setVisibility(8);
                        AhriResultsFragment.this.refreshSubject.onNext(Boolean.valueOf(true));
                    }
                }

            }
        });
        // Errors dismiss progress and toast the throwable's localized message regardless of
        // hasLatestResults.
        this.errorSubscription = this.searchModel.ahriError.subscribe(new Callback<Throwable>() {
            public void call(Throwable throwable) {
                AhriResultsFragment.this.progressIndicator.dismiss();
                Toast.makeText(AhriResultsFragment.this.getActivity(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Expects subscribe to have run; both subscriptions are set in onResume, which Android runs
     * before onPause.
     */
    private void releaseSubscriptions() {
        if(this.pendingSubscription != null) {
            this.pendingSubscription.unsubscribe();
        }

        this.successSubscription.unsubscribe();
        this.errorSubscription.unsubscribe();
    }

    /**
     * Stores nothing extra, so a recreated fragment starts with null searchResults and shows the
     * empty message until a result is accepted.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
}
