/*
 * Renders a four-column grid of tool shortcuts inside a collapsible card and routes taps on each
 * tool to a screen, a web page or a device action. refresh builds the item list (from
 * toolsRepository when online, a fixed two-tool list offline), maps each raw name to a title and
 * icon by matching localized strings, installs a new adapter and listens to its clickSubject, then
 * posts a height update. The container height follows visibleRows, which updateHeight resets to
 * collapsedRows and the show-more toggle switches between that and rowsFor(itemCount). Each
 * emission of toolsRepository.startSubject triggers a full refresh.
 */
package app.genericmodule;

import app.navigation2.NavigationIntents;
import app.navigation2.ModuleViewProvider;
import com.selveno.presentation.R;
import app.services.AnalyticsController;
import app.services.ContractorAssistController;
import app.services.FlashlightHelper;
import app.util.AppLauncher;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.ToolIcons;
import app.data.BaseViewModel;
import kotlin.Lazy;
import rx.functions.Action1;
import app.domain.LandingType;
import koin.locator.ServiceLocator;
import network.NetworkChecker;
import ui.StockTypeItem;
import app.config.AppConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ToolsGridHolder extends RecyclerView.ViewHolder {

    /**
     * Pixel gap added to each row in heightForRows, read once from the shop_page_gap_width
     * dimension.
     */
    private final int gridSpacing;
    /**
     * Only assigned in the fallback branch of updateHeight, where no grid child exists yet.
     */
    private int collapsedHeight;
    /**
     * Holds the connectivity state last passed to updateHeight; applyGridHeight compares it with a
     * fresh check.
     */
    private boolean isExpanded = false;
    /**
     * Taken from the container whenever it is still zero or below, so it sticks at the first
     * positive height seen.
     */
    private int cachedHeight = 0;
    public Activity activity;
    private GridView grid;
    private ContractorAssistController toolsRepository;
    /**
     * Resolved on the first getValue call; supplies the extra module tool's view type string
     * resource, its icon and its fallback intent.
     */
    private Lazy<ModuleViewProvider> moduleProvider = ServiceLocator.inject(ModuleViewProvider.class);
    private LinearLayout container;
    /**
     * Replaced on every refresh; onToolClicked calls notifyDataSetChanged on whichever adapter is
     * current.
     */
    private LabeledStockAdapter adapter;

    public TextView headerView;

    public TextView toggleView;

    /**
     * Either collapsedRows or rowsFor(itemCount); the toggle compares it with collapsedRows to
     * decide which way to switch. It starts at 0, so a tap before updateHeight has run takes the
     * collapse branch.
     */
    private int visibleRows;

    private int itemCount;

    /**
     * Three rows of four columns hold 12 tools, the same limit refresh uses to hide the toggle.
     */
    int collapsedRows = 3;

    public ToolsGridHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        final BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);
        toolsRepository = ServiceLocator.get(ContractorAssistController.class);
        container = itemView.findViewById(R.id.tools);
        CardView punchOutCardView = itemView.findViewById(R.id.punch_out_tool);
        grid = itemView.findViewById(R.id.tools_grid);
        headerView = itemView.findViewById(R.id.tools_grid_header_item);
        headerView.setTypeface(FontLoader.getTypeface(activity));
        headerView.setText(activity.getString(R.string.tools));
        headerView.setContentDescription(activity.getString(R.string.tools_content_description));

        toggleView = itemView.findViewById(R.id.show_more_button);
        toggleView.setText(activity.getResources().getString(R.string.show_more));
        gridSpacing = activity.getResources().getDimensionPixelSize(R.dimen.shop_page_gap_width);

        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visibleRows == collapsedRows) {
                    // Example: 14 tools give rowsFor(14) = 4 rows, so the container animates to
                    // heightForRows(4) and the label changes to show less.
                    visibleRows = rowsFor(itemCount);
                    AppUtils.animateHeight(container, heightForRows(visibleRows));
                    toggleView.setText(activity.getResources().getString(R.string.show_less));
                } else {
                    // Collapsing always returns to three rows, whatever the item count.
                    visibleRows = collapsedRows;
                    AppUtils.animateHeight(container, heightForRows(visibleRows));
                    toggleView.setText(activity.getResources().getString(R.string.show_more));
                }
            }
        });


        /**
         * subscribe to start subject to refresh adapter list
         */
        toolsRepository.startSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object s) {
                // The label is reset because refresh ends in updateHeight, which puts visibleRows
                // back to collapsedRows.
                toggleView.setText(activity.getResources().getString(R.string.show_more));
                refresh();
            }
        });

        // render grid
        refresh();
    }

    /**
     * Every row is taken as tall as the first child plus gridSpacing. For example, a 200 px child
     * and a 16 px gap give 648 px for three rows. A laid-out first child is needed, since
     * getChildAt(0) returns null otherwise.
     */
    private int heightForRows(int rows) {
        int childHeight = grid.getChildAt(0).getHeight();
        return (childHeight + gridSpacing) * rows;
    }

    /**
     * Maps a raw tool name to its display title by comparing it with localized strings, so names
     * from the repository must match the current locale's text exactly. Unmatched names get an
     * empty title.
     */
    private String titleResourceFor(String itemTitle) {
        if (itemTitle.equals(activity.getResources().getString(R.string.inventory))) {
            return activity.getResources().getString(R.string.inventory_tool);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.find_part))) {
            return activity.getResources().getString(R.string.find_parts_title);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.parts_list))) {
            return activity.getResources().getString(R.string.view_parts_list);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.warranty))) {
            return activity.getResources().getString(R.string.warranty_content_description);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.tool_documents))) {
            return activity.getResources().getString(R.string.view_documents);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.tool_invoice))) {
            return activity.getResources().getString(R.string.measure_room);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.AHRI))) {
            return activity.getResources().getString(R.string.find_ahrisys);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.flashlight))) {
            return activity.getResources().getString(R.string.flashlight_content_description);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.tool_barcode))) {
            return activity.getResources().getString(R.string.barcode_scanner);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.calculator))) {
            return activity.getResources().getString(R.string.open_calculators);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.branch_lookup))) {
            return activity.getResources().getString(R.string.AddBranchConnection);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.quote_system))) {
            return activity.getResources().getString(R.string.compact_about_quoting_system);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.material_requisition))) {
            return activity.getResources().getString(R.string.tool_material_requisition_content_description);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.express_order))) {
            return activity.getResources().getString(R.string.tool_express_order_content_description);
        } else if (itemTitle.equals(activity.getResources().getString(R.string.punch_out_cxml_path))) {
            return activity.getResources().getString(R.string.Contractor);
        } else {
            return "";
        }
    }


    /**
     * Uses the same matching as titleResourceFor but returns a drawable. The punch-out tool uses
     * ToolIcons.getIcon, the module tool uses the provider's getLayoutResId, and an unmatched name
     * gets -1. Reaching the module branch resolves the lazy provider.
     */
    private int iconResourceFor(String itemTitle) {
        if (itemTitle.equals(activity.getResources().getString(R.string.inventory))) {
            return R.drawable.pdp_inventory_quantity;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.find_part))) {
            return R.drawable.ic_find_part;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.parts_list))) {
            return R.drawable.ic_partslist;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.warranty))) {
            return R.drawable.ic_warranty;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.tool_documents))) {
            return R.drawable.ic_cloud_upload_grey;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.tool_invoice))) {
            return R.drawable.ic_ph_rn_grey;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.AHRI))) {
            return R.drawable.ic_list_grey;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.flashlight))) {
            return R.drawable.ic_flashlight;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.tool_barcode))) {
            return R.drawable.ic_barcode_grey;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.calculator))) {
            return R.drawable.ic_calculator_grey;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.branch_lookup))) {
            return R.drawable.ic_branch_lookup;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.quote_system))) {
            return R.drawable.ic_document_grey;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.material_requisition))) {
            return R.drawable.ic_material_requisition_list;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.express_order))) {
            return R.drawable.ic_express_order;
        } else if (itemTitle.equals(activity.getResources().getString(R.string.punch_out_cxml_path))) {
            return ToolIcons.getIcon();
        } else if (itemTitle.equals(activity.getResources().getString(moduleProvider.getValue().getViewType()))) {
            return moduleProvider.getValue().getLayoutResId();
        } else {
            return -1;
        }
    }

    /*
        navigates to the corresponding menu after being clicked
     */
    private void onToolClicked(StockTypeItem item) {
        // Dispatch is by item.label, the raw tool name, not by the display title from
        // titleResourceFor. Renaming a string resource changes which branch matches.
        if (item.label.equals(activity.getResources().getString(R.string.inventory))) {
            // Most tools open a screen through launchLanding; the others start an intent, a web
            // page or a device action directly below.
            launchLanding(LandingType.STOCKS);
        } else if (item.label.equals(activity.getResources().getString(R.string.find_part))) {
            launchLanding(LandingType.PRODUCT);
        } else if (item.label.equals(activity.getResources().getString(R.string.parts_list))) {
            launchLanding(LandingType.PARTSLIST);
        } else if (item.label.equals(activity.getResources().getString(R.string.warranty))) {
            launchLanding(LandingType.WARRANTY);
        } else if (item.label.equals(activity.getResources().getString(R.string.tool_documents))) {
            launchLanding(LandingType.DOCUMENTS);
        } else if (item.label.equals(activity.getResources().getString(R.string.tool_invoice))) {
            // The invoice tool skips launchLanding and hands off to AppLauncher.
            AppLauncher.launch(activity);
        } else if (item.label.equals(activity.getResources().getString(R.string.AHRI))) {
            launchLanding(LandingType.AHRI);
        } else if (item.label.equals(activity.getResources().getString(R.string.flashlight))) {
            // Torch state lives in the FlashlightHelper from the locator. The clicked item's icon
            // is swapped, and notifyDataSetChanged redraws the grid so it shows on or off.
            final FlashlightHelper flashlight = ServiceLocator.get(FlashlightHelper.class);
            if (flashlight.hasFlashFeature()) {
                if (flashlight.torchOn) {
                    flashlight.setTorch(activity, false);
                    item.iconResId = R.drawable.ic_flashlight;
                    adapter.notifyDataSetChanged();
                } else {

                    flashlight.setTorch(activity, true);
                    item.iconResId = R.drawable.ic_flashlight_on;
                    adapter.notifyDataSetChanged();
                }
            } else
                Toast.makeText(activity, "No Flashlight available on this device", Toast.LENGTH_SHORT).show();
        } else if (item.label.equals(activity.getResources().getString(R.string.tool_barcode))) {
            Intent intent = ServiceLocator.get(NavigationIntents.class).createScannerIntent(activity);
            // Tags the scanner intent with where it was opened from.
            intent.putExtra("pageComingFromName", "Tools Card");
            activity.startActivity(intent);
        } else if (item.label.equals(activity.getResources().getString(R.string.calculator))) {
            launchLanding(LandingType.CALCULATORS);
        } else if (item.label.equals(activity.getResources().getString(R.string.quote_system))) {
            // The push is tracked before the support screen opens.
            ServiceLocator.get(AnalyticsController.class).trackPushTools();
            Intent intent = ServiceLocator.get(NavigationIntents.class).createSupportIntent(activity);
            activity.startActivity(intent);
        } else if (item.label.equals(activity.getResources().getString(R.string.tool_inactive))) {
            // no action for this tool
        } else if (item.label.equals(activity.getResources().getString(R.string.branch_lookup))) {
            Intent intent = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(activity);
            // Opens the branch information screen on its branchLookup fragment.
            intent.putExtra("currentFragment", "branchLookup");
            activity.startActivity(intent);
        } else if (item.label.equals(activity.getResources().getString(R.string.material_requisition))) {
            // The target path is appended to AppConfig.baseUrl, and the login path is passed
            // separately as the redirect for openWebView.
            String url = "" + AppConfig.baseUrl + "requisition_list/requisition/index/";
            String urlRedirection = "/customer/account/login/?referer=";
            openWebView(url, urlRedirection);
        } else if (item.label.equals(activity.getResources().getString(R.string.express_order))) {
            launchLanding(LandingType.EXPRESS_ORDER);
        } else if (item.label.equals(activity.getResources().getString(R.string.punch_out_cxml_path))) {
            // Punch-out opens the bare base URL with the same login redirect.
            String url = "" + AppConfig.baseUrl;
            String urlRedirection = "/customer/account/login/?referer=";
            openWebView(url, urlRedirection);
        } else if (item.label.equals(activity.getResources().getString(moduleProvider.getValue().getViewType()))) {
            // Matches the module's view type string and opens QR_PAYMENTS, which launchLanding
            // turns into the provider's fallback intent.
            launchLanding(LandingType.QR_PAYMENTS);
        }
    }

    private void launchLanding(LandingType landing) {
        // Defaults to the home page intent. Landing types with no branch below, including HOME, keep
        // this intent. The landing type is always passed in a nested bundle under "bundleKey".
        Intent intent = ServiceLocator.get(NavigationIntents.class).createHomePageIntent(activity);

        if (landing == LandingType.HOME) {
            intent = ServiceLocator.get(NavigationIntents.class).createHomePageIntent(activity);
        } else if (landing == LandingType.DOCUMENTS) {
            intent = ServiceLocator.get(NavigationIntents.class).createMapIntent(activity);
        } else if (landing == LandingType.WARRANTY) {
            intent = ServiceLocator.get(NavigationIntents.class).createEmailIntent(activity);
        } else if (landing == LandingType.PARTSLIST) {
            intent = ServiceLocator.get(NavigationIntents.class).createWelcomeIntent(activity);
        } else if (landing == LandingType.PRODUCT) {
            intent = ServiceLocator.get(NavigationIntents.class).createAboutIntent(activity);
        } else if (landing == LandingType.AHRI) {
            intent = ServiceLocator.get(NavigationIntents.class).createSurveyIntent(activity);
        } else if (landing == LandingType.STOCKS) {
            intent = ServiceLocator.get(NavigationIntents.class).createStockPageIntent(activity);
        } else if (landing == LandingType.CALCULATORS) {
            intent = ServiceLocator.get(NavigationIntents.class).createDashboardIntent(activity);
        } else if (landing == LandingType.EXPRESS_ORDER) {
            intent = ServiceLocator.get(NavigationIntents.class).createHelpIntent(activity);
        } else if (landing == LandingType.QR_PAYMENTS) {
            // This landing's intent comes from the module provider instead of NavigationIntents.
            intent = moduleProvider.getValue().createFallbackIntent();
        }

        Bundle args = new Bundle();
        args.putSerializable("landingTypeKey", landing);
        intent.putExtra("bundleKey", args);
        activity.startActivity(intent);
    }

    /**
     * Every web view opened from this card carries the same source extra, alongside the target URL
     * and the login redirect.
     */
    private void openWebView(String url, String UrlRedirection) {
        Intent intent = ServiceLocator.get(NavigationIntents.class).createWebViewIntent(activity);
        intent.putExtra("urlString", url);
        intent.putExtra("urlRedirect", UrlRedirection);
        intent.putExtra("source", "shop webview");
        activity.startActivity(intent);
    }

    /**
     * Posting defers the work until the view has been laid out, so container and grid report real
     * heights. updateHeight stores the connectivity it was given in isExpanded, so the second call
     * runs only when connectivity changed between the two checks.
     */
    private void applyGridHeight(View gridItem) {
        gridItem.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                updateHeight(layoutParams, ServiceLocator.get(NetworkChecker.class).isConnected(activity));
                if (isExpanded != ServiceLocator.get(NetworkChecker.class).isConnected(activity)) {
                    updateHeight(layoutParams, ServiceLocator.get(NetworkChecker.class).isConnected(activity));
                }
            }
        });
    }

    /**
     * Online, the tool names come from toolsRepository.readBranches and the toggle is shown;
     * offline, only flashlight and calculator are listed and the toggle is hidden. Each raw name
     * yields a title and an icon, and the raw name itself is kept in the item beside them.
     */
    private ArrayList<StockTypeItem> buildItems() {
        ArrayList<StockTypeItem> stockTypeItems = new ArrayList<StockTypeItem>();
        ArrayList<String> itemNames = new ArrayList<>();
        if (ServiceLocator.get(NetworkChecker.class).isConnected(activity)) {
            itemNames.addAll(toolsRepository.readBranches(activity));
            toggleView.setVisibility(View.VISIBLE);
        } else {
            itemNames.add(activity.getString(R.string.flashlight));
            itemNames.add(activity.getString(R.string.calculator));
            toggleView.setVisibility(View.GONE);
        }
        for (int i = 0; i < itemNames.size(); i++) {
            String itemTitle = titleResourceFor(itemNames.get(i));
            int iconId = iconResourceFor(itemNames.get(i));

            stockTypeItems.add(new StockTypeItem(itemTitle, iconId, itemNames.get(i)));
        }


        return stockTypeItems;
    }

    /**
     * Sets the container height for the collapsed view and resets visibleRows to collapsedRows.
     * With a laid-out child and state true, the height is heightForRows(3); with state false, the
     * current height is kept. The branch without a child estimates from cachedHeight instead.
     */
    private void updateHeight(ViewGroup.LayoutParams layoutParams, boolean state) {
        int currentHeight = container.getHeight();

        int updatedHeight = currentHeight;
        isExpanded = state;
        visibleRows = collapsedRows;

        View item = grid.getChildAt(0);
        if (cachedHeight <= 0) {
            cachedHeight = currentHeight;
        }
        if (item != null) {
            updatedHeight = state ? heightForRows(visibleRows) : currentHeight;
        } else {
            isExpanded = state;
            // Example with cachedHeight 500: heightUnits(3) is 28, so collapsedHeight is 28 * 500
            // / 100 = 140, and state true gives 500 * 3 - 140 = 1360, while state false keeps 500.
            // The product is evaluated before the division, so integer division does not drop it
            // to zero.
            collapsedHeight = ((heightUnits(visibleRows) * cachedHeight / 100));
            updatedHeight = state ? ((cachedHeight * visibleRows - collapsedHeight)) : cachedHeight;
        }

        layoutParams.height = updatedHeight;
        container.setLayoutParams(layoutParams);
    }

    /**
     * Rows needed for four columns, rounded up: 0 items give 0 rows, 12 give 3 and 13 give 4.
     */
    int rowsFor(int itemCount) {
        return (int) Math.ceil(itemCount / 4.0);
    }

    /**
     * Rebuilds everything on each call: a new item list, a new adapter with its own click
     * subscription, four columns, then a posted height update.
     */
    public void refresh() {
        final ArrayList<StockTypeItem> topRowItems = buildItems();

        itemCount = topRowItems.size();
        // Twelve or fewer tools fit in the three collapsed rows, so the toggle is hidden here even
        // if buildItems showed it.
        if (itemCount <= 12) {
            toggleView.setVisibility(View.GONE);
        }

        adapter = new LabeledStockAdapter(activity, R.layout.hm_stockitem, topRowItems);
        grid.setAdapter(adapter);

        // Clicks arrive as plain objects and are cast back to StockTypeItem before dispatch.
        adapter.clickSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                StockTypeItem item = (StockTypeItem) object;
                onToolClicked(item);
            }
        });
        // rowsFor and the twelve-item limit both assume this column count.
        grid.setNumColumns(4);
        applyGridHeight(itemView);
    }

    /**
     * Only reached from updateHeight with collapsedRows. Worked values: 2 gives 7, 3 gives 7 * (3
     * + 1) = 28, 4 gives 7 * (4 + 4) = 56, and each further row adds 3 to seq.
     */
    private int heightUnits(int visibleRows) {
        if (visibleRows == 2) {
            return 7;
        }
        int seq = 1;
        for (int i = 3; i < visibleRows; i++) {
            seq = seq + 3;
        }
        return (7 * (visibleRows + seq));
    }

}
