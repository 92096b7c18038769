/*
 * Recycler row holder that shows a home-screen card of stock lists, split into a standard section
 * and a replenishment section. The owner calls loadStocks, which subscribes to the repository's
 * result and error subjects, shows the EntitlementPopUp and then requests the list. Whichever
 * outcome arrives first cancels both subscriptions and dismisses the popup. A result is turned
 * into rows by populateLists, while an error swaps in a retry panel whose button calls loadStocks
 * again. Each success saves the list count in AppPreferences, and the constructor and the error
 * handler read it back so the row can collapse to zero height when the last load had no lists.
 * Taps on rows and links build intents through NavigationIntents and start them on the held
 * activity.
 */
package app.genericmodule;

import app.services.EntitlementPopUp;
import app.services.ScanInventoryRepository;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BaseViewModel;
import app.navigation2.NavigationIntents;
import app.resources.Res;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.StockListHelper;

import callbacks.CallAction;

import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.StockListResultData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.domain.LandingType;
import koin.locator.ServiceLocator;
import rx.Subscription;

public class StockListHolder extends RecyclerView.ViewHolder {

    private TextView headerText, subHeaderText, replenishHeader, viewAllLink, viewAllSecondLink, replenishLink;
    private LinearLayout stockListContainer, replenishContainer;
    private View itemRootView;
    private Typeface typeface;
    private ScanInventoryRepository stockService;
    private Activity activity;
    /**
     * When true, populateLists draws at most two rows per section. Only loadStocks sets it, when
     * the card is off the stock page and there are more than two lists, and no code here resets
     * it, so later reloads keep the cap.
     */
    private boolean showingAll = false;
    /**
     * These are fields so that each loadStocks handler can cancel both its own subscription and
     * the other one once either handler fires.
     */
    Subscription  fetchSubscription, errorSubscription;

    public StockListHolder(View itemView, Activity activity) {
        super(itemView);
        itemRootView = itemView;
        this.activity = activity;
        // Loaded once here and reused for the headers, the rows and the retry button that this
        // holder styles.
        typeface = FontLoader.loadTypeface(activity);
        stockService = ServiceLocator.get(ScanInventoryRepository.class);
        EntitlementPopUp entitlementPopUp = ServiceLocator.get(EntitlementPopUp.class);

        initHeaders();

        // Uses the count saved by the last successful load, so a card whose last load had no lists
        // starts collapsed before any request is made.
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        int numberOfStockLists = prefs.getStockListAmount(activity);

        updateRowHeight(numberOfStockLists);
    }

    /**
     * A count of 0 gives a height of 0, which hides the row in the RecyclerView; any other count,
     * such as 4, gives WRAP_CONTENT. The change is posted with runOnUiThread, so the layout params
     * are always changed on the UI thread, whatever thread calls this.
     */
    private void updateRowHeight(final int numberOfStockLists) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemRootView.getLayoutParams();
                params.height = numberOfStockLists == 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
                itemRootView.setLayoutParams(params);
            }
        });
    }

    /**
     * Only a true argument changes anything: it makes the three replenishment sections visible.
     * With false, the sections keep whatever visibility they already had.
     */
    private void setExtraSectionsVisible(boolean visible) {
        int visibility;

        if (visible) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        if (visible) {
            ((LinearLayout) itemRootView.findViewById(Res.IdRes.replenish_section)).setVisibility(visibility);
            ((LinearLayout) itemRootView.findViewById(Res.IdRes.replenish_list_section)).setVisibility(visibility);
            ((RelativeLayout) itemRootView.findViewById(Res.IdRes.replenish_header_section)).setVisibility(visibility);
        }

    }

    /**
     * Returns true when the current search query from BaseViewModel, lower-cased with the default
     * locale, occurs in the lower-cased approvalEmails; poRequired only has to be non-null. For
     * example, approvalEmails "Team North" with the query "north" gives true. A null argument or a
     * null query gives false.
     */
    private boolean matchesSearch(String approvalEmails, String poRequired) {
        if (approvalEmails == null || poRequired == null) {
            return false;
        }

        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);
        BaseViewModel.SearchState geofenceSearchState = baseViewModel.getSearchState();

        String searchTerm = geofenceSearchState.searchQuery;
        if (searchTerm == null) {
            return false;
        }

        searchTerm = searchTerm.toLowerCase(Locale.getDefault());
        approvalEmails = approvalEmails.toLowerCase(Locale.getDefault());

        return approvalEmails.contains(searchTerm);
    }

    /**
     * Runs the same text test as matchesSearch and also requires poRequired to equal "true"
     * exactly, so "TRUE" or "yes" give false even when the text matches.
     */
    private boolean matchesSearchWithPo(String approvalEmails, String poRequired) {
        boolean matches = false;

        if (approvalEmails == null || poRequired == null) {
            return false;
        }

        BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);
        BaseViewModel.SearchState geofenceSearchState = baseViewModel.getSearchState();

        String searchTerm = geofenceSearchState.searchQuery;
        if (searchTerm == null) {
            return false;
        }

        searchTerm = searchTerm.toLowerCase(Locale.getDefault());
        approvalEmails = approvalEmails.toLowerCase(Locale.getDefault());

        if (approvalEmails.contains(searchTerm) && poRequired.equals("true"))
            matches = true;

        return matches;
    }

    /**
     * Both flags are worked out from the search state at the moment of the click, not when the row
     * was bound.
     */
    private void addIntentExtras(Intent intent, StockListItem stockListItem) {
        boolean autoApproved = matchesSearch(stockListItem.approvalEmails, stockListItem.poRequired);
        intent.putExtra("stockListAutoApprove", autoApproved);

        boolean enterPoNumber = matchesSearchWithPo(stockListItem.approvalEmails, stockListItem.poRequired);
        intent.putExtra("stockListEnterPoNumber", enterPoNumber);
    }

    /**
     * StockListHelper fills the quantity view of a replenishment row from the item.
     */
    private void bindBranchInfo(View listItem, StockListItem stockListItem) {
        final TextView stocks = (TextView) listItem.findViewById(Res.IdRes.stock_quantity);

        StockListHelper.bindStockQuantity(activity, stocks, stockListItem);
    }


    /**
     * Runs from the constructor before any load, so the titles and both view-all links work even
     * if loading fails. Both view-all links open the same stock page.
     */
    private void initHeaders() {
        headerText = (TextView) itemView.findViewById(Res.IdRes.stock_lists_title);
        headerText.setTypeface(typeface);
        headerText.setText(activity.getResources().getString(Res.StringRes.stock_lists));

        viewAllLink = (TextView) itemView.findViewById(Res.IdRes.stock_lists_view_all);
        viewAllLink.setTypeface(typeface);
        bindStocksLink(viewAllLink);

        subHeaderText = (TextView) itemView.findViewById(Res.IdRes.replenish_title);
        subHeaderText.setTypeface(typeface);
        subHeaderText.setText(activity.getResources().getString(Res.StringRes.replenishment));

        viewAllSecondLink = (TextView) itemView.findViewById(Res.IdRes.replenish_view_all);
        viewAllSecondLink.setTypeface(typeface);
        bindStocksLink(viewAllSecondLink);

        replenishLink = (TextView) itemView.findViewById(Res.IdRes.replenish_link);
        replenishLink.setTypeface(typeface);

        replenishHeader = (TextView) itemView.findViewById(Res.IdRes.stock_lists_link);
        replenishHeader.setTypeface(typeface);
    }

    /**
     * Replaces the content panel with the error panel. Each retry tap calls loadStocks, which
     * subscribes again, so the earlier subscriptions must already be cancelled, as the error
     * handler does before calling this.
     */
    private void showRetry() {
        itemRootView.findViewById(Res.IdRes.stock_lists_content).setVisibility(View.GONE);
        itemRootView.findViewById(Res.IdRes.stock_lists_error).setVisibility(View.VISIBLE);

        View divider = itemRootView.findViewById(Res.IdRes.error_divider);
        divider.setBackgroundColor(AppUtils.getColorCompat(activity, Res.ColorRes.accent));
        TextView retryText = (TextView) itemRootView.findViewById(Res.IdRes.error_text);
        retryText.setTypeface(FontLoader.loadTypeface(activity));
        retryText.setText(activity.getResources().getString(Res.StringRes.stock_lists_load_error));
        Button retryButton = (Button) itemRootView.findViewById(Res.IdRes.retry_button);
        retryButton.setText(activity.getResources().getString(Res.StringRes.retry));
        retryButton.setTextColor(AppUtils.getColorCompat(activity, Res.ColorRes.button_text));
        retryButton.setTypeface(typeface);
        ViewCompat.setBackgroundTintList(retryButton, ColorStateList.valueOf(AppUtils.getColorCompat(activity, Res.ColorRes.accent)));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadStocks();
            }
        });
    }

    /**
     * Rebuilds both containers from scratch on each call; removeAllViews stops a reload from
     * appending duplicate rows.
     */
    private void populateLists(List<StockListItem> stockListItems) {
        stockListContainer = (LinearLayout) itemRootView.findViewById(Res.IdRes.stock_list_container);
        stockListContainer.removeAllViews();

        replenishContainer = (LinearLayout) itemRootView.findViewById(Res.IdRes.replenish_container);
        replenishContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(activity);

        int numberOfLines;
        boolean anyReplenishRowAdded = false;

        // For an empty result, a centred placeholder message with 80-pixel top and bottom margins
        // goes into the standard container. No links are rebound, and the replenishment sections
        // keep their current visibility.
        if (stockListItems.size() == 0) {
            TextView textView = new TextView(activity);
            textView.setText(activity.getResources().getString(Res.StringRes.no_stock_lists));
            textView.setTypeface(typeface);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 80, 0, 80);
            textView.setLayoutParams(params);
            stockListContainer.addView(textView);
        } else {
            ArrayList<StockListItem> stockListItemsForDisplay = new ArrayList<>();
            ArrayList<StockListItem> stockListItemsForReplenish = new ArrayList<>();
            numberOfLines = stockListItems.size();
            int stockListWritten = 0;
            int replenishWritten = 0;

            // Add each stock list item to the appropriate display container (data that
            // will be placed into a container for replenish and data that will be placed into
            // a container for standard stock list display):
            for (StockListItem stockListItem : stockListItems) {
                // Trace with showingAll true and items R1, S1, R2, R3, S2, where R marks a
                // replenishment item. R1 and R2 get rows, R3 is only collected, and S1 and S2 both
                // get rows. Both collected lists still hold every item, so the links pass on items
                // whose rows were not drawn.
                if (stockListItem.isReplenishment()) {
                    stockListItemsForReplenish.add(stockListItem);

                    if (!showingAll || replenishWritten < 2) {
                        addCompactRow(inflater, stockListItem, numberOfLines);
                        anyReplenishRowAdded = true;
                        replenishWritten++;
                    }
                } else {
                    stockListItemsForDisplay.add(stockListItem);

                    if (!showingAll || stockListWritten < 2) {
                        addListRow(inflater, stockListItem);
                        stockListWritten++;
                    }
                }
            }

            // Bind the display items to the replenish header:
            bindReplenishLink(replenishHeader, stockListItemsForDisplay);

            // Bind the replenish items to the replenish link:
            bindReplenishLink(replenishLink, stockListItemsForReplenish);
        }

        // This is true only when at least one replenishment row was drawn.
        setExtraSectionsVisible(anyReplenishRowAdded);
    }

    /**
     * Standard row: a leading stock-list icon at a fixed size, the row split by weight between the
     * first section (0.25) and the main section (0.75), and the list name at 87 percent alpha.
     */
    private void addListRow(LayoutInflater inflater, final StockListItem stockListItem) {
        View listItem = inflater.inflate(Res.LayoutRes.stock_list_row, null, false);
        listItem.findViewById(Res.IdRes.row_alternate_content).setVisibility(View.GONE);
        listItem.findViewById(Res.IdRes.row_content).setVisibility(View.VISIBLE);
        listItem.findViewById(Res.IdRes.row_trailing_icon).setVisibility(View.GONE);

        int iconResourceId = Res.DrawableRes.ic_stock_list;
        ImageView icon = (ImageView) listItem.findViewById(Res.IdRes.row_icon);
        icon.setImageDrawable(AppUtils.getDrawableCompat(activity, iconResourceId));
        ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
        iconParams.height = (int) activity.getResources().getDimension(Res.DimenRes.stock_list_icon_size);
        iconParams.width = (int) activity.getResources().getDimension(Res.DimenRes.stock_list_icon_size);
        icon.setLayoutParams(iconParams);


        RelativeLayout mainHorizontalLayout = (RelativeLayout) listItem.findViewById(Res.IdRes.row_main_section);
        RelativeLayout firstSectionLayout = (RelativeLayout) listItem.findViewById(Res.IdRes.row_first_section);

        // Each section takes its base width from its own dimension resource, and the 0.25 and 0.75
        // weights then share out any width that is left.
        int stockListViewMainWeight = (int) activity.getResources().getDimension(Res.DimenRes.stock_list_first_section_width);
        int stockListViewFirstWeight = (int) activity.getResources().getDimension(Res.DimenRes.stock_list_main_section_width);
        int marginEnd = (int) activity.getResources().getDimension(Res.DimenRes.stock_list_section_margin);

        LinearLayout.LayoutParams firstSectionParams = new LinearLayout.LayoutParams(stockListViewMainWeight, ViewGroup.LayoutParams.MATCH_PARENT, 0.25f);
        LinearLayout.LayoutParams mainSectionParams = new LinearLayout.LayoutParams(stockListViewFirstWeight, ViewGroup.LayoutParams.MATCH_PARENT, 0.75f);
        firstSectionParams.setMarginEnd(marginEnd);

        mainHorizontalLayout.setLayoutParams(mainSectionParams);
        firstSectionLayout.setLayoutParams(firstSectionParams);

        TextView stockText = (TextView) listItem.findViewById(Res.IdRes.row_name);
        stockText.setTypeface(typeface);
        stockText.setText(stockListItem.listName);
        stockText.setTextColor(AppUtils.getColorCompat(activity, Res.ColorRes.primary_text));
        // 87.0f / 100 gives an alpha of 0.87.
        stockText.setAlpha(87.0f / 100);

        // Opens the scan-and-stock screen with the list's id, name and type, the two search flags,
        // and the list's supplier collections in a nested bundle.
        mainHorizontalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);

                Intent intent = navigationIntents.createScanAndStockIntent(activity);
                intent.putExtra("currentFragment", "scanAndStock");
                intent.putExtra("stockListIdKey", stockListItem.listId);
                intent.putExtra("stockListNameKey", stockListItem.listName);
                intent.putExtra("stockListTypeKey", stockListItem.listType);
                addIntentExtras(intent, stockListItem);

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", stockListItem.supplierCollections);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);

                activity.startActivity(intent);
            }
        });

        // A tap on the first section starts no activity here; it reports the item through
        // notifyResultAsync instead.
        firstSectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                navigationIntents.notifyResultAsync(activity, stockListItem);
            }
        });

        stockListContainer.addView(listItem);
    }

    /**
     * Replenishment row: no leading icon is set, the replenish drawable goes into the trailing
     * icon view, and the stock quantity is bound.
     */
    private void addCompactRow(LayoutInflater inflater, final StockListItem stockListItem, int numberOfLines) {
        View listItem = inflater.inflate(Res.LayoutRes.stock_list_row, null, false);
        listItem.findViewById(Res.IdRes.row_alternate_content).setVisibility(View.GONE);
        listItem.findViewById(Res.IdRes.row_content).setVisibility(View.VISIBLE);
        listItem.findViewById(Res.IdRes.row_trailing_icon).setVisibility(View.GONE);


        TextView stockText = (TextView) listItem.findViewById(Res.IdRes.row_name);
        stockText.setTypeface(typeface);
        stockText.setText(stockListItem.listName);
        stockText.setTextColor(AppUtils.getColorCompat(activity, Res.ColorRes.primary_text));
        stockText.setAlpha(87.0f / 100);

        int iconResourceId = Res.DrawableRes.ic_replenish;
        ImageView icon = (ImageView) listItem.findViewById(Res.IdRes.row_trailing_icon);
        icon.setImageDrawable(AppUtils.getDrawableCompat(activity, iconResourceId));
        ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
        iconParams.height = (int) activity.getResources().getDimension(Res.DimenRes.replenish_icon_size);
        iconParams.width = (int) activity.getResources().getDimension(Res.DimenRes.replenish_icon_size);
        icon.setLayoutParams(iconParams);


        bindBranchInfo(listItem, stockListItem);

        // A tap anywhere on the row opens the inbox screen with the item itself parcelled in the
        // bundle, plus the search flags.
        listItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);

                Intent intent = navigationIntents.createInboxIntent(activity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putParcelable("StockListItemKey", stockListItem);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);
                addIntentExtras(intent, stockListItem);

                activity.startActivity(intent);
            }
        });

        replenishContainer.addView(listItem);
    }

    /**
     * The subscriptions are created before requestStockList, so the outcome of this request
     * reaches the handlers. The popup shown in between is dismissed by whichever handler runs.
     */
    public void loadStocks() {
        fetchSubscription = stockService.stockListSubject.subscribe(new CallAction<StockListResultData>() {
            @Override
            public void call(StockListResultData stockListResultData) {
                // Cancelling both subscriptions means each loadStocks call reacts to only one
                // outcome, success or error.
                fetchSubscription.unsubscribe();
                errorSubscription.unsubscribe();

                itemRootView.findViewById(Res.IdRes.stock_lists_error).setVisibility(View.GONE);

                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                // The view-all links and showingAll are set only when off the stock page and there
                // are more than two lists; otherwise the replenish header and link are made
                // visible.
                if (!navigationIntents.isStockPage(activity) && stockListResultData.lists.size() > 2) {
                    // Example: three lists seen from another page set showingAll, so populateLists
                    // then draws at most two rows per section.
                    viewAllLink.setVisibility(View.VISIBLE);
                    viewAllSecondLink.setVisibility(View.VISIBLE);
                    showingAll = true;
                } else {
                    replenishHeader.setVisibility(View.VISIBLE);
                    replenishLink.setVisibility(View.VISIBLE);
                }

                List<StockListItem> stockListItems = stockListResultData.lists;
                populateLists(stockListItems);

                // The saved count is what the constructor and the error handler read on later
                // loads.
                ServiceLocator.get(AppPreferences.class).setStockListAmount(activity, stockListItems.size());

                itemRootView.findViewById(Res.IdRes.stock_lists_content).setVisibility(View.VISIBLE);
                itemRootView.findViewById(Res.IdRes.stock_lists_error);

                // Collapses the row when the result was empty and sizes it to its content
                // otherwise.
                updateRowHeight(stockListItems.size());

                EntitlementPopUp entitlementPopUp = ServiceLocator.get(EntitlementPopUp.class);
                entitlementPopUp.dismiss();
            }

        });

        // On failure the row height follows the last saved count rather than zero, so a card that
        // had lists before stays open to show the retry panel.
        errorSubscription = stockService.stockListErrorSubject.subscribe(new CallAction<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                errorSubscription.unsubscribe();
                fetchSubscription.unsubscribe();

                showRetry();

                AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
                int numberOfStockLists = prefs.getStockListAmount(activity);
                updateRowHeight(numberOfStockLists);

                EntitlementPopUp entitlementPopUp = ServiceLocator.get(EntitlementPopUp.class);
                entitlementPopUp.dismiss();
            }
        });

        EntitlementPopUp entitlementPopUp = ServiceLocator.get(EntitlementPopUp.class);
        // The popup stays up until one of the two handlers above dismisses it.
        entitlementPopUp.show(activity);

        stockService.requestStockList();

    }


    /**
     * Each tap opens the stock list export screen with the given items parcelled under
     * "replenishmentStockListItem". The list is captured at bind time, so it holds the items from
     * the latest populateLists call.
     */
    public void bindReplenishLink(TextView linkText, final ArrayList<StockListItem> items) {

        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                Intent intent = navigationIntents.createStockListExportIntent(activity);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("replenishmentStockListItem", items);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("commonBundleForAllScanAndStockItems", bundle);

                activity.startActivity(intent);
            }
        });
    }


    /**
     * Opens the stock page with LandingType.STOCKS serialized into a nested bundle stored under
     * "bundleKey".
     */
    public void bindStocksLink(TextView tStocks) {
        tStocks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                Intent intent = navigationIntents.createStockPageIntent(activity);
                Bundle bundle = new Bundle();
                bundle.putSerializable("landingTypeKey", LandingType.STOCKS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bundleKey", bundle);
                activity.startActivity(intent);
            }
        });
    }
}
