/*
 * Feeds a RecyclerView of landing-page modules from the list in a SuccessGenericLayout, after
 * inserting a "firstTopItem" placeholder entry at index 0. getItemViewType maps each entry's
 * module name, matched without regard to case, to an integer view type. onCreateViewHolder builds
 * a holder for that type. onBindViewHolder then dispatches on the holder's own type to refresh,
 * load or bind it. The data list is shared, mutable state: the constructor, replaceLayout and the
 * index lookups all work on it in place. Binding the "config" entry also overwrites process-wide
 * AppConfig fields and saved preferences.
 */
package app.giveaway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import alerts.MessageAlert;
import app.api.GenericModuleApi;
import app.config.AppConfig;
import app.dashboard.ModuleBinder;
import app.dashboard.ModuleLayoutBinder;
import app.dashboard.Refreshable;
import app.genericmodule.ActionButtonsHolder;
import app.genericmodule.BlockCardViewHolder;
import app.genericmodule.CalloutViewHolder;
import app.genericmodule.ClaimsCardHolder;
import app.genericmodule.CustomerInfoViewHolder;
import app.genericmodule.MemberCardViewHolder;
import app.genericmodule.IconRowViewHolder;
import app.genericmodule.NavigationCard;
import app.genericmodule.NearestBranchViewHolder;
import app.genericmodule.StockItemHolder;
import app.genericmodule.StockListHolder;
import app.genericmodule.TitleButtonViewHolder;
import app.genericmodule.ToolsGridHolder;
import app.domain.LandingType;
import app.navigation2.FooterViewFactory;
import app.navigation2.HeaderViewFactory;
import app.navigation2.ModuleViewProvider;
import app.navigation2.NavigationIntents;
import com.selveno.presentation.R;
import app.services.ClaimsPresenter;
import app.util.AppPreferences;
import app.util.CardOptions;
import com.es.CEdev.activities.landingPages.LandingPageActivity;
import com.es.CEdev.adapters.cards.ExpressOrderViewHolder;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import java.util.List;
import rx.subjects.PublishSubject;
import subjects.BehaviorSubject2;
import koin.locator.ServiceLocator;

/**
 * Implements GenericModuleApi so the holders that receive this adapter (NavigationCard and the
 * holder made for type 169) can read module data by adapter position through getModuleData.
 */
public class LandingFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GenericModuleApi {

    /**
     * Used for inflation, resources, toasts and starting activities. Types 168, 171, 172 and 173
     * cast it to LandingPageActivity, so for those modules it must be one.
     */
    public Activity activity;
    /**
     * Receives the placeholder view each time a type-1 holder is created. A PublishSubject
     * delivers only to observers already subscribed, so subscribe before the RecyclerView first
     * lays out.
     */
    public PublishSubject viewSubject;
    /**
     * Its data list is the single backing store for positions, counts and view types, and this
     * class mutates it in place.
     */
    public SuccessGenericLayout layout;
    /**
     * Handed only to StockItemHolder (type 8, "RetryConnection"); this class never emits on it
     * itself.
     */
    private BehaviorSubject2 callback;
    /**
     * Passed only to PastWinnersViewHolder (type 158).
     */
    private View headerView;
    /**
     * Resolved through the service locator on the first getValue() call (types 169 and 170 and
     * openLinkedActivity), not at construction.
     */
    private kotlin.Lazy<ModuleViewProvider> landingProvider = ServiceLocator.lazyGet(ModuleViewProvider.class);
    /**
     * Passed only to ExpressOrderViewHolder (type 126).
     */
    private CardOptions cardOptions;

    /**
     * Stores the collaborators and then mutates myDataset's list by prepending the header entry.
     * The caller's list therefore grows by one, and every module's adapter position is one more
     * than its index before construction.
     */
    public LandingFeedAdapter(Activity activity, SuccessGenericLayout myDataset, BehaviorSubject2 callback, View headerView, CardOptions cardOptions) {
        this.activity = activity;
        this.layout = myDataset;
        this.headerView = headerView;
        this.callback = callback;
        this.cardOptions = cardOptions;
        // Created before addHeaderItem and before any holder exists, so the type-1 branch of
        // onCreateViewHolder always has a subject to emit to.
        viewSubject = PublishSubject.create();
        // Needs a non-null layout whose list accepts insertion at index 0.
        addHeaderItem();
    }

    /**
     * Returns the module payload at an adapter position, header included. Position 0 gives the
     * empty header entry's data, and a position outside the list throws.
     */
    @Override
    public GenericModuleData getModuleData(int position) {
        return layout.getData().get(position).getData();
    }

    /**
     * Returns the type the holder was created with, not a fresh lookup by position.
     * onBindViewHolder therefore dispatches on what the holder actually is.
     */
    public int getViewTypeOf(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType();
    }

    /**
     * Counts the header entry too, so a layout that had three modules reports 4. A null layout
     * reports 0.
     */
    @Override
    public int getItemCount() {
        return layout != null ? layout.getData().size() : 0;
    }

    /**
     * Uses the position itself as the id, so an id follows the slot rather than the module when
     * the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Tries the names in order with equalsIgnoreCase and returns the first match's type. For
     * example "BLOCKS" gives 11, and "home_feedback" shares type 9 with "Navigation". Names listed
     * here without a creation case, such as "Weather" (6) and "config" (99), get the default
     * placeholder holder.
     */
    @Override
    public int getItemViewType(int position) {
        GenericLayoutData layoutData = layout.getData().get(position);
        // Checked before the name, so any module reporting an error becomes type -1 whatever it is
        // called. It then gets the default placeholder holder and nothing is done on bind.
        if (layoutData.getModuleError().hasError()) return -1;
        String moduleName = layoutData.getModuleName();
        if (moduleName.equalsIgnoreCase("Greeting")) {
            return 2;
        } else if (moduleName.equalsIgnoreCase("Expressorders")) {
            return 126;
        } else if (moduleName.equalsIgnoreCase("firstTopItem")) {
            return 1;
        } else if (moduleName.equalsIgnoreCase("Nearest_branch")) {
            return 3;
        } else if (moduleName.equalsIgnoreCase("Guest_user")) {
            return 4;
        } else if (moduleName.equalsIgnoreCase("Unauth_user")) {
            return 5;
        } else if (moduleName.equalsIgnoreCase("Weather")) {
            return 6;
        } else if (moduleName.equalsIgnoreCase("Tools")) {
            return 7;
        } else if (moduleName.equalsIgnoreCase("blocks")) {
            return 11;
        }else if (moduleName.equalsIgnoreCase("daily_giveaway")) {
            return 140;
        }
        else if (moduleName.equalsIgnoreCase("Warranty_Entitlement")) {
            return 114;
        }
        else if (moduleName.equalsIgnoreCase("Warranty_Claims")) {
            // Looked up on every call. When access is refused, this branch returns nothing and
            // control drops to the final return, giving -1.
            if(ServiceLocator.get(ClaimsPresenter.class).canAccessClaims()) {
                return 115;
            }
        }
        else if (moduleName.equalsIgnoreCase("Warranty_Manufacturer")) {
            return 102;
        }
        else if (moduleName.equalsIgnoreCase("Parts_Search")) {
            return 106;
        }

        else if (moduleName.equalsIgnoreCase("Product_Search")) {
            return 103;
        }

        else if (moduleName.equalsIgnoreCase("Navigation")) {
            return 9;
        }
        else if (moduleName.equalsIgnoreCase("Media")) {
            return 10;
        }
        else if (moduleName.equalsIgnoreCase("home_feedback")) {
            // a navigation card: its title leads to its link (the feedback form)
            return 9;
        }

        else if (moduleName.equalsIgnoreCase("RetryConnection")) {
            return 8;
        }
        else if (moduleName.equalsIgnoreCase("config")) {
            return 99;
        }
        else if (moduleName.equalsIgnoreCase("startclaim")) {
            return 118;
        }
        else if (moduleName.equalsIgnoreCase("viewclaim")) {
            return 119;
        }
        else if (moduleName.equalsIgnoreCase("importclaim")) {
            return 120;
        }
        else if (moduleName.equalsIgnoreCase("claimsettings")) {
            return 121;
        }
        else if (moduleName.equalsIgnoreCase("stocking_lists")) {
            return 100;
        }
        else if (moduleName.equalsIgnoreCase("dg_register_card")) {
            return 154;
        }
        else if (moduleName.equalsIgnoreCase("dg_sponsor_card")) {
            return 155;
        }
        else if (moduleName.equalsIgnoreCase("dg_feature_card")) {
            return 156;
        }
        else if (moduleName.equalsIgnoreCase("dg_winners_card")) {
            return 158;
        }
        else if (moduleName.equalsIgnoreCase("dg_coming_soon_card")) {
            return 157;
        }
        else if (moduleName.equalsIgnoreCase("dg_leaderboard_card")) {
            return 159;
        }
        else if (moduleName.equalsIgnoreCase("dg_toaster_card")) {
            return 160;
        }
        else if (moduleName.equalsIgnoreCase("dg_invite_card")) {
            return 161;
        }
        else if (moduleName.equalsIgnoreCase("dg_prize_card")) {
            return 162;
        }
        else if (moduleName.equalsIgnoreCase("dg_statistics_card")) {
            return 163;
        }
        else if (moduleName.equalsIgnoreCase("dalratro")) {
            return 168;
        }
        else if (moduleName.equalsIgnoreCase("qrpay")) {
            return 169;
        }
        else if (moduleName.equalsIgnoreCase("qrscan")) {
            return 170;
        }
        else if (moduleName.equalsIgnoreCase("claims_dashboard")) {
            return 171;
        }
        else if (moduleName.equalsIgnoreCase("callout")) {
            return 172;
        }
        else if (moduleName.equalsIgnoreCase("raldalix_dashboard")) {
            return 173;
        }
        else{
            return -1;
        }

        // Reached only from the "Warranty_Claims" branch without access, because every other
        // branch returns.
        return -1;
    }

    /**
     * Inner (non-static) holder that shows toasts through the adapter's activity. It is also the
     * fallback holder for unmatched or errored types, inflated from the placeholder layout.
     */
    class ToastViewHolder extends RecyclerView.ViewHolder{
        protected FrameLayout frame;

        public ToastViewHolder(View view) {
            super(view);

            // Looked up from the placeholder layout but not read anywhere in this class.
            frame = (FrameLayout) view.findViewById(R.id.placeholder_container);
        }

        /**
         * Long-duration toast. For type 160 it is called on every bind, so each rebind of that
         * row, such as through refreshItem, shows the message again.
         */
        public void showToast(String message) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Inserts a bare entry whose only set field is the module name. getItemViewType maps that name
     * to 1, which produces the placeholder holder and the viewSubject emission.
     */
    public void addHeaderItem() {
        GenericLayoutData headerData = new GenericLayoutData();
        headerData.setModuleName("firstTopItem");
        // Index 0 shifts every existing entry down by one, so this must run once per list. Calling
        // it again adds a second header.
        layout.getData().add(0, headerData);
    }

    /**
     * Rebinds only the first entry whose module name matches without regard to case. For example,
     * refreshItem("tools") finds the Tools entry and rebinding calls ToolsGridHolder.refresh(). An
     * unknown name does nothing.
     */
    public  void refreshItem(String name){
        int indexItem = indexOfLayout(name);
        if(indexItem != -1)notifyItemChanged(indexItem);
    }

    /**
     * Copies the new entries into the existing list object, so anything else holding that list
     * sees the change too. The header entry from addHeaderItem is cleared along with the rest and
     * is present afterwards only if newLayout contains one.
     */
    public void replaceLayout(SuccessGenericLayout newLayout){
        layout.getData().clear();
        layout.getData().addAll(newLayout.getData());
        // A full reset: every holder is rebound and item animations are dropped.
        notifyDataSetChanged();
    }

    /**
     * Dispatches on the holder's creation type. Some cases call a holder refresh or load that
     * takes no position data, others pass the module data at this position, and empty cases do
     * nothing. Any type without a case, including 1 and -1, is left untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Each cast matches the class onCreateViewHolder builds for the same number. A new type
        // must be added in both switches and in getItemViewType, or the cast fails or the holder
        // falls to the default placeholder.
        switch (getViewTypeOf(holder)) {
            case 7:
                ((ToolsGridHolder) holder).refresh();
                break;
            case 3:
                ((NearestBranchViewHolder) holder).subscribeUpdates();
                break;
            // Reads cards and title from the same entry, so both come from the module at this
            // position.
            case 11:
                ((BlockCardViewHolder) holder).bind(layout.getData().get(position).getData().cards, layout.getData().get(position).getData().title);
                break;
            case 100:
                ((StockListHolder) holder).loadStocks();
                break;
            // The 168 holder got its data once at creation (see onCreateViewHolder), so binding
            // only refreshes it.
            case 168:
                ((Refreshable) holder).refresh();
                break;
            case 172:
                ((CalloutViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 171:
                ((ModuleBinder) holder).bind(layout.getData().get(position).getData());
                break;
            // Also passes the whole layout, so this holder can see every module and not only its
            // own.
            case 173:
                ((ModuleLayoutBinder) holder).bind(layout.getData().get(position).getData(), layout);
                break;
            // Has no holder of its own: "config" gets the default placeholder. Binding that row is
            // what applies the settings, so they are re-applied every time the row is bound or
            // rebound.
            case 99:
                applyModuleSettings(layout.getData().get(position).getData());
                break;
            case 118:

                break;
            case 119:
                ((ClaimsCardHolder) holder).loadClaims();
                break;
            case 120:

                break;
            // Re-reads the bench-token state on each bind, so the icon follows changes made since
            // the holder was created. The icon is INVISIBLE when a token is present and VISIBLE
            // otherwise.
            case 121:
                ClaimsPresenter manager = ServiceLocator.get(ClaimsPresenter.class);
                boolean isTradeControlEnabled = manager.hasBenchToken();
                View tradeIcon = ((IconRowViewHolder) holder).itemView.findViewById(R.id.tradeControlIcon);
                tradeIcon.setVisibility(isTradeControlEnabled ? View.INVISIBLE : View.VISIBLE);
                break;
            case 106:

                break;
            // Types 9 and 10 use the same holder class and bind without arguments. The card was
            // given this adapter at creation.
            case 9:
                ((NavigationCard) holder).bind();
                break;
            case 10:
                ((NavigationCard) holder).bind();
                break;
            case 102:

                break;
            case 114:

                break;
            case 115:

                break;
            case 103:

                break;
            // The order holder was given the "Order History" navigation data at creation, so
            // binding only triggers the load.
            case 126:
                ((ExpressOrderViewHolder)holder).loadOrders();
                break;
            case 140:

                break;
            case 154:
                ((ImageActionViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 155:
                ((GiveawayViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 156:
                ((GiveawayBonusViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 157:
                ((HomeLandingViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 158:
                ((PastWinnersViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 159:
                ((LeaderBoardViewHolder) holder).load();
                break;
            // A toast module puts nothing on screen beyond the placeholder row; its text is shown
            // as a toast instead.
            case 160:
                ((ToastViewHolder) holder).showToast(layout.getData().get(position).getData().message);
                break;
            case 161:

                break;
            case 162:
                ((GenericModuleViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 163:
                ((TextButtonViewHolder) holder).bind(layout.getData().get(position).getData());
                break;
            case 169:

                break;
            case 170:

                break;
            default:

                break;
        }
    }

    /**
     * Writes server-sent settings into static AppConfig fields and preferences, so the effect
     * reaches beyond this adapter and lasts after the row scrolls away.
     */
    private void applyModuleSettings(GenericModuleData data) {
        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        // These two fields are overwritten on every call, even with null or false. The fields
        // below keep their previous value when the payload leaves them null.
        AppConfig.apiBaseUrl  = data.commerceUrl;
        AppConfig.appSwitchEnabled = data.appSwitchEnabled;
        appPreferences.saveAppVersionInfo(activity, data.androidWarningVersion, data.androidRequiredVersion, data.androidTargetUrl);
        MessageAlert messageAlerts = data.messaging;
        // Version info is saved on every call, but a message alert only when present, so an
        // earlier saved alert survives a payload that lacks one.
        if (messageAlerts != null) appPreferences.saveMessageAlert(activity, messageAlerts);
        if (data.showAds != null) AppConfig.showAds = data.showAds;
        if (data.debugLogging != null) AppConfig.debugLogging = data.debugLogging;
        // An empty string is treated like null here, so it never clears a value set earlier.
        if (data.extraConfigValue != null && !data.extraConfigValue.equals("")) AppConfig.extraConfigValue = data.extraConfigValue;
        if (data.analyticsEnabled != null) AppConfig.analyticsEnabled = data.analyticsEnabled;
    }

    /**
     * Linear scan that returns the position of the first entry whose name matches without regard
     * to case, header included, or -1 if none does.
     */
    private int indexOfLayout(String name){
        List<GenericLayoutData> modulesList = layout.getData();
        for(GenericLayoutData layoutData: modulesList){
            if(layoutData.getModuleName().equalsIgnoreCase(name)){
                // indexOf rescans from the start, so the result is the first element equal to this
                // entry.
                return modulesList.indexOf(layoutData);
            }
        }
        return -1;
    }

    /**
     * Needs both the name and the title to match, each without regard to case. For example
     * ("navigation", "Order History") matches an entry named "Navigation" titled "order history".
     * Each checked entry with a matching name must have a non-null title.
     */
    private int indexOfNavigationLayout(String name, String title) {
        List<GenericLayoutData> modulesList = layout.getData();
        for (GenericLayoutData layoutData: modulesList) {
            if (layoutData.getModuleName().equalsIgnoreCase(name) && layoutData.getData().title.equalsIgnoreCase(title)) {
                return modulesList.indexOf(layoutData);
            }
        }
        return -1;
    }

    /**
     * Starts whatever default intent the provider builds; the clicked view does not affect it.
     */
    private void openLinkedActivity(View v) {
        Intent intent = landingProvider.getValue().createDefaultIntent();
        activity.startActivity(intent);
    }

    /**
     * Builds one holder per view type, mostly by inflating a layout with attachToRoot false so the
     * RecyclerView can attach it. Several types wire click listeners that start activities with
     * extras. Anything unmatched falls to the placeholder ToastViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Create a new view.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            // Delegates both inflation and holder construction to the injected header factory.
            case 171:
                HeaderViewFactory headerFactory = ServiceLocator.get(HeaderViewFactory.class);
                viewHolder = headerFactory.createViewHolder(
                        inflater,
                        parent,
                        (LandingPageActivity) activity,
                        activity);
                break;
            case 2:
                View customerInfoView = inflater.inflate(R.layout.module_customer_info, parent, false);
                viewHolder = new CustomerInfoViewHolder(customerInfoView, activity);
                break;
            case 172:

                viewHolder = CalloutViewHolder.create(activity, (LandingPageActivity) activity, inflater, parent);

                break;
            case 7:
                View toolsView = inflater.inflate(R.layout.module_tools_grid, parent, false);
                viewHolder = new ToolsGridHolder(toolsView, activity);
                break;
            case 11:
                View blocksView = inflater.inflate(R.layout.module_blocks, parent, false);
                viewHolder = new BlockCardViewHolder(blocksView, activity);
                break;

            // The header entry's holder. Its view is pushed to viewSubject so observers can fill
            // or measure the top slot.
            case 1:
                View placeHolderView = inflater.inflate(R.layout.item_place_holder, parent, false);
                viewHolder = new PlaceholderViewHolder(placeHolderView);
                // Emits on every creation of a type-1 holder, so a recreated header sends a new
                // view.
                viewSubject.onNext(placeHolderView);
                break;

            case 4:
                View guestActionView = inflater.inflate(R.layout.button_action, parent, false);
                viewHolder = new TitleButtonViewHolder(guestActionView, activity);
                break;
            case 5:
                View unauthView = inflater.inflate(R.layout.module_action_buttons, parent, false);
                viewHolder = new ActionButtonsHolder(unauthView, activity);
                break;
            case 100:
                View stockListView = inflater.inflate(R.layout.module_tracker_view, parent, false);
                viewHolder = new StockListHolder(stockListView, activity);
                break;
            // The click only shows a fixed short toast, and 0 is passed where the other icon rows
            // pass a drawable id.
            case 102:

                View.OnClickListener policiesListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, "POLICIES_SEARCH", Toast.LENGTH_SHORT).show();
                    }
                };

                View policiesSearchView = inflater.inflate(R.layout.module_icon_row, parent, false);
                viewHolder = new IconRowViewHolder(policiesSearchView, activity, 0, activity.getResources().getString(R.string.title_policiesSearch), activity.getResources().getString(R.string.description_policiesSearch), policiesListener);
                break;
            // Opens the legal-intent screen in BOM search mode through the "searchModeKey" extra.
            case 106:

                View.OnClickListener bomSearchListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ServiceLocator.get(NavigationIntents.class).createLegalIntent(activity);
                        intent.putExtra("searchModeKey", "searchBom");
                        activity.startActivity(intent);
                    }
                };

                View bomSearchView = inflater.inflate(R.layout.module_icon_row, parent, false);


                viewHolder = new IconRowViewHolder(bomSearchView, activity, R.drawable.ic_bigbom, activity.getResources().getString(R.string.title_bomSearch), activity.getResources().getString(R.string.description_bomSearch), bomSearchListener);
                break;

            case 126:
                // layout info of the "Order History" navigation module
                int indexSearchNavigationModule = indexOfNavigationLayout("navigation", "Order History");
                GenericModuleData searchLayoutData = null;
                // Stays null when no navigation entry has that title, and the holder is then built
                // with null layout data.
                if (!(indexSearchNavigationModule == -1)) searchLayoutData = layout.getData().get(indexSearchNavigationModule).getData();
                View orderHistoryView = inflater.inflate(R.layout.module_ordering, parent, false);
                viewHolder = new ExpressOrderViewHolder(orderHistoryView, activity, searchLayoutData, cardOptions);
                break;



            case 114:

                // Uses the longer IconRowViewHolder constructor with three description strings
                // plus a title and image string for the linked search.
                View.OnClickListener shareListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ServiceLocator.get(NavigationIntents.class).createShareIntent(activity);
                        intent.putExtra("currentFragment", "entitlementSearch");
                        activity.startActivity(intent);
                    }
                };

                View shareView = inflater.inflate(R.layout.module_icon_row, parent, false);

                viewHolder = new IconRowViewHolder(shareView, activity, R.drawable.ic_bigshare, activity.getResources().getString(R.string.title_share),
                        activity.getResources().getString(R.string.description_share_first), activity.getResources().getString(R.string.description_share_middle),
                        activity.getResources().getString(R.string.title_entitlementsSearch),
                        activity.getResources().getString(R.string.img_entitlementsSearch), shareListener);
                break;
            // Reachable only when ClaimsPresenter granted access while getItemViewType ran. The
            // click opens the camera intent with LandingType.CLAIMS nested in a bundle under
            // "bundleKey".
            case 115:
                View.OnClickListener adventureListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ServiceLocator.get(NavigationIntents.class).createCameraIntent(activity);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("landingTypeKey", LandingType.CLAIMS);
                        intent.putExtra("bundleKey", bundle);
                        activity.startActivity(intent);
                    }
                };

                View adventureView = inflater.inflate(R.layout.module_icon_row, parent, false);

                viewHolder = new IconRowViewHolder(adventureView, activity, R.drawable.ic_noun_adventure, activity.getResources().getString(R.string.title_advenutre),
                        activity.getResources().getString(R.string.description_adventure), adventureListener);
                break;
            // Opens the claims screen on its forms tab.
            case 118:

                View.OnClickListener newClaimListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ServiceLocator.get(NavigationIntents.class).createClaimsIntent(activity);
                        intent.putExtra("currentFragment", "claimsTabForms");
                        // Request code 100 goes back to the activity's onActivityResult, not to
                        // this adapter. Claim settings (121) use the same code.
                        activity.startActivityForResult(intent, 100);
                    }
                };

                View newClaimView = inflater.inflate(R.layout.module_icon_row, parent, false);

                viewHolder = new IconRowViewHolder(newClaimView, activity, R.drawable.ic_new_claim, activity.getResources().getString(R.string.title_newClaim),
                        activity.getResources().getString(R.string.description_newClaim), newClaimListener);
                break;
            // Not recyclable, so this row always gets its own holder and loads its claims on each
            // bind.
            case 119:
                View allClaimsView = inflater.inflate(R.layout.module_icon_row, parent, false);

                viewHolder = new ClaimsCardHolder(allClaimsView, activity, R.id.claimsIcon, R.drawable.ic_add_claim, activity.getResources().getString(R.string.title_allClaims));
                // Must be called after construction because it is a property of the holder
                // instance.
                viewHolder.setIsRecyclable(false);
                break;
            case 120:

                View.OnClickListener importClaimListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ServiceLocator.get(NavigationIntents.class).createClaimsIntent(activity);
                        intent.putExtra("currentFragment", "claimsRetrievalCode");
                        activity.startActivity(intent);
                    }
                };

                View importClaimView = inflater.inflate(R.layout.module_icon_row, parent, false);

                viewHolder = new IconRowViewHolder(importClaimView, activity, R.drawable.ic_import_claim, activity.getResources().getString(R.string.title_importClaim),
                        activity.getResources().getString(R.string.description_importClaim), importClaimListener);
                break;
            // Inflates a row variant that contains the trade-control icon, then sets that icon
            // before the holder exists. onBindViewHolder sets it again later.
            case 121:

                View.OnClickListener claimSettingsListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ServiceLocator.get(NavigationIntents.class).createClaimsIntent(activity);
                        intent.putExtra("currentFragment", "claimsSetting");
                        activity.startActivityForResult(intent, 100);
                    }
                };

                View claimSettingsView = inflater.inflate(R.layout.module_icon_row_trade_control, parent, false);

                ImageView tradeIcon = (ImageView) claimSettingsView.findViewById(R.id.tradeControlIcon);
                ClaimsPresenter manager = ServiceLocator.get(ClaimsPresenter.class);
                // INVISIBLE keeps the icon's space in the row, so the row's layout does not shift
                // when the token state changes.
                tradeIcon.setVisibility(manager.hasBenchToken() ? View.INVISIBLE : View.VISIBLE);
                viewHolder = new IconRowViewHolder(claimSettingsView, activity, R.drawable.icon_settings, activity.getResources().getString(R.string.title_claimSettings),
                        activity.getResources().getString(R.string.description_claimSettings), claimSettingsListener);
                // Keeps this row from being reused, so the visibility set here and on bind always
                // applies to this row alone.
                viewHolder.setIsRecyclable(false);
                break;
            // The "RetryConnection" row, given the shared callback subject.
            case 8:
                View stockItemView = inflater.inflate(R.layout.module_stock_item, parent, false);
                viewHolder = new StockItemHolder(stockItemView, activity, callback);
                break;
            // The type number is passed in, so NavigationCard can tell the plain icon card (9)
            // from the featured card (10), which shares its class.
            case 9:

                View genericModuleView = inflater.inflate(R.layout.module_icon_base_layout, parent, false);
                viewHolder = new NavigationCard(9, genericModuleView, activity, this);

                break;
            // Same holder class as 9, built on the featured-card layout.
            case 10:
                View featuredView = inflater.inflate(R.layout.module_featured_card, parent, false);
                viewHolder = new NavigationCard(10, featuredView, activity, this);
                break;
            case 3:
                View nearestBranchview = inflater.inflate(R.layout.module_nearest_branch, parent, false);
                viewHolder = new NearestBranchViewHolder(nearestBranchview, activity);
                break;

            case 140:
                View dailyGiveawayView = inflater.inflate(R.layout.module_dg_card_holder, parent, false);
                viewHolder = new MemberCardViewHolder(dailyGiveawayView, activity);
                break;
            case 154:
                View cardView = inflater.inflate(R.layout.module_dg_image_action, parent, false);
                viewHolder = new ImageActionViewHolder(cardView, activity);
                break;
            case 155:
                View sponsorView = inflater.inflate(R.layout.module_dg_image_action_sponsor, parent, false);
                viewHolder = new GiveawayViewHolder(sponsorView, activity);
                break;
            case 156:
                View featureView = inflater.inflate(R.layout.module_dg_bonus_card, parent, false);
                viewHolder = new GiveawayBonusViewHolder(featureView, activity);
                break;
            case 157:
                View comingSoonView = inflater.inflate(R.layout.module_dg_banner_view, parent, false);
                viewHolder = new HomeLandingViewHolder(comingSoonView, activity);
                break;
            // The only holder that receives the headerView given to the constructor.
            case 158:
                View pastWinnersView = inflater.inflate(R.layout.module_dg_table_view, parent, false);
                viewHolder = new PastWinnersViewHolder(pastWinnersView, activity, headerView);
                break;
            case 159:
                // The daily-giveaway-page check happens once, when the holder is created. Off that
                // page the no-network layout is used.
                View leaderBoardView = inflater.inflate(ServiceLocator.get(NavigationIntents.class).isDailyGiveawayPage(activity) ? R.layout.module_dg_list_view : R.layout.module_dg_list_view_no_network, parent, false);
                viewHolder = new LeaderBoardViewHolder(leaderBoardView, activity);
                break;
            case 160:
                View toastView = inflater.inflate(R.layout.module_place_holder, parent, false);
                viewHolder = new ToastViewHolder(toastView);
                break;
            case 161:
                View referAFriendView = inflater.inflate(R.layout.module_dg_clickable_image, parent, false);
                viewHolder = new ClickableImageViewHolder(referAFriendView, activity);
                break;
            case 162:
                View prizeView = inflater.inflate(R.layout.module_dg_generic_card, parent, false);
                viewHolder = new GenericModuleViewHolder(prizeView, activity);
                break;
            case 163:
                View statisticsView = inflater.inflate(R.layout.module_dg_text_button, parent, false);
                viewHolder = new TextButtonViewHolder(statisticsView, activity);
                break;
            case 168:
                GenericModuleData moduleData = null;
                // Data is taken from the first "dalratro" entry when the holder is created, not
                // from the bound position. It is null if there is no such entry. On bind, the
                // holder is only refreshed.
                int hiddenModuleIndex = indexOfLayout("dalratro");
                if (!(hiddenModuleIndex == -1))
                    moduleData = layout.getData().get(hiddenModuleIndex).getData();
                View dalratroView = inflater.inflate(R.layout.module_hidden, parent, false);
                // Needs the activity to be a LandingPageActivity; the holder is built by
                // NavigationIntents and not by this class.
                viewHolder = ServiceLocator.get(NavigationIntents.class).createModuleViewHolder(dalratroView, (LandingPageActivity) activity, activity, moduleData);
                break;
            // Built by the lazily resolved provider and given this adapter as its
            // GenericModuleApi.
            case 169:
                View qrbuttonView = inflater.inflate(R.layout.module_icon_base_layout, parent, false);
                viewHolder = landingProvider.getValue().createViewHolder(qrbuttonView, this);
                break;
            // The click only starts the provider's default intent through openLinkedActivity.
            case 170:
                View.OnClickListener buttonEvent = (v) -> {
                    openLinkedActivity(v);
                };

                View qrButtonView = inflater.inflate(R.layout.module_icon_row, parent, false);
                viewHolder = landingProvider.getValue().createClickableViewHolder(qrButtonView, buttonEvent);
                break;
            // Delegates to the footer factory, mirroring the header case for 171.
            case 173:

                FooterViewFactory footerFactory = ServiceLocator.get(FooterViewFactory.class);
                viewHolder = footerFactory.createViewHolder(
                        inflater,
                        parent,
                        (LandingPageActivity) activity,
                        activity);
                break;
            // Covers -1 (errored or denied modules) and every type without its own case, such as 6
            // and 99. Binding does nothing for these types except 99.
            default:
                View toast = inflater.inflate(R.layout.module_place_holder, parent, false);
                viewHolder = new ToastViewHolder(toast);
                break;
        }

        return viewHolder;
    }


    /**
     * Holder for the header entry (type 1). It keeps only the inflated view, and onBindViewHolder
     * has no case for it.
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View v) {
            super(v);
            LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_placeholder);
        }
    }


}
