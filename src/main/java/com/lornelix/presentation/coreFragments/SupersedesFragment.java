/*
 * Shows a product's supersession chain as a list: the entries that supersede it, the product
 * itself, then the entries it supersedes, each wrapped in a ProductRow. On resume it subscribes to
 * the shared supersedes stream, and each result rebuilds the rows and the adapter, then starts
 * inventory and pricing requests whose results are merged back into the rows by item id. Inventory
 * and pricing subscriptions are replaced before each load and dropped after their first result or
 * error, while the add-to-cart handlers remove themselves after one event. A header spacer in the
 * list keeps a sticky header and toolbar pinned while scrolling, and an error banner with a retry
 * link re-runs the inventory and pricing load.
 */
package com.lornelix.presentation.coreFragments;

import app.services.EntitlementPopUp;
import app.services.PartsListController;
import app.services.ProductDetailsController;
import app.services.BranchInformationController;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.supersedes.PrecededBy;
import com.selveno.domain.models.supersedes.SupersededBy;
import com.selveno.domain.models.supersedes.Supersedes;
import com.selveno.domain.models.supersedes.SupersedesData;
import com.selveno.domain.models.supersedes.SupersedesProduct;

import rx.functions.Action1;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.util.MaterialDialogs;
import app.util.ProductKeyBuilder;
import app.util.FontLoader;
import app.util.AvailabilityHelper;
import app.util.GlideImageLoader;
import app.util.AppPreferences;
import network.NetworkChecker;
import app.util.LocationTracker;
import app.util.ParamsBuilder;
import app.util.AppUtils;

import app.data.BaseViewModel;

import resources.ColorRes;
import resources.IdRes;
import app.resources.ViewIds;
import resources.StringRes;

import app.ui.adapters.SupersedesAdapter;

import model.product.ProductRow;

import app.account.usecase.IsUserAuthenticatedUseCase;

import app.navigation2.NavigationIntents;

import app.api.StringEventListener;

import koin.locator.ServiceLocator;

import rx.android.schedulers.AndroidSchedulers;

import analytics.Analytics;

import app.domain.InventoryStatus;

import rx.Subscription;

/**
 * Shows the parts that supersede, or are superseded by, a product,
 * as a list of {@link ProductRow} items.
 */
public class SupersedesFragment extends BaseFragment {
    // Class parameters
    private Logger logger;
    /**
     * Set in onCreate to the host activity and used for dialogs and string lookups.
     */
    private Context context;
    private Supersedes supersedes;
    /**
     * Null until the first supersedes result; applyInventory and applyPricing set data on these
     * same row objects, and the load methods read item names from them.
     */
    private ArrayList<ProductRow> items;
    /**
     * Rebuilt on every supersedes result, together with the click subscriptions below.
     */
    SupersedesAdapter adapter;
    /**
     * Set in onCreate by casting the host activity, so a host that does not implement
     * StringEventListener fails there with a ClassCastException.
     */
    private StringEventListener listener;

    // Subscriptions
    Subscription supersedesSubscription;
    /**
     * Created together with supersedesSubscription in subscribeToSupersedes; unsubscribeAll calls
     * both without null checks, so it relies on onResume having run first.
     */
    Subscription supersedesErrorSubscription;
    /**
     * Both are subscriptions to the current adapter's click streams, replaced in
     * onSupersedesLoaded.
     */
    Subscription itemClickSubscription;
    Subscription addToCartSubscription;
    /**
     * The four inventory and pricing subscriptions are made only by subscribeInventoryAndPricing,
     * and the result handlers release them after the first event.
     */
    private Subscription inventorySubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription pricingSubscription;
    private Subscription pricingErrorSubscription;
    /**
     * Each cart handler unsubscribes its own subscription after one event; onDestroyView releases
     * any that are still open.
     */
    private Subscription cartErrorSubscription;
    private Subscription cartSuccessSubscription;
    private Subscription cartFailureSubscription;

    // Set when data is ready
    private ProductDetailsController presenter;
    /**
     * Last inventory result, kept so requestInventory can re-emit it when there are no parts to
     * ask for.
     */
    private SuccessResultsInventory inventory;
    /**
     * Last pricing result, kept for the same re-emit in requestPricing.
     */
    private SuccessResultsPricing pricing;
    /**
     * The menu bar, assigned in bindProductHeader and moved by the scroll listener so it sits
     * directly above the sticky header.
     */
    private LinearLayout toolbarLayout;
    private Space spacer;
    // Product details result
    public SuccessResultsProductDetail productDetail;


    /**
     * Inflated in onCreateView; every view lookup in this class goes through it.
     */
    private View rootView;
    private TextView productNameText;
    private TextView productSubtitleText;
    private ImageView productImage;
    private TextView branchText;
    private TextView changeBranchText;
    private LinearLayout messageLayout;
    private ImageView messageIcon;
    private ImageButton messageClose;
    private TextView messageText;
    /**
     * listHeader is the spacer inside the list's header view. updateSpacerHeights gives it the
     * sticky header's height, so the first real row starts just below the pinned header.
     */
    private ListView listView;
    private View listHeader;
    private RelativeLayout stickyHeader;

    /**
     * Subscribed to the adapter's actionClicks; each emitted value must be a ProductRow, otherwise
     * the cast throws.
     */
    private Action1 itemClickAction = new Action1() {
        @Override
        public void call(Object arg) {
            ProductRow pr = (ProductRow) arg;
            openProductDetails(pr);
        }
    };

    /**
     * Subscribed to the adapter's rowSelections. Sign-in is checked before connectivity, and
     * either failure shows a dialog without sending anything.
     */
    private Action1 addToCartAction = new Action1() {
        @Override
        public void call(Object arg) {
            if (ServiceLocator.get(IsUserAuthenticatedUseCase.class).value()) { // If the user is signed in...
                if (NetworkChecker.isConnected()) {
                    ProductRow pr = (ProductRow) arg;

                    // The three result handlers are subscribed before the request is sent so that
                    // a result the presenter emits afterwards reaches them.
                    subscribeAddToCartSuccess();
                    subscribeAddToCartErrors();
                    subscribeAddToCartFailure();

                    // This popup is dismissed again by whichever cart handler fires first.
                    ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());


                    // The new map is replaced by buildDetailParams' return value; for a row whose
                    // item is none of the three known types, this empty map is what gets sent.
                    HashMap<String, String> detailParams = new HashMap<>();
                    detailParams = buildDetailParams(pr, detailParams);
                    presenter.addItemToCart(detailParams);
                } else {
                    // Offline, so show a message
                    MaterialDialogs.showTitledMessage(context, StringRes.no_network_message, android.R.string.ok);
                }
            } else {
                // Not signed in, so show a message
                MaterialDialogs.showTitledMessage(context, StringRes.login_required_message, android.R.string.ok);
            }
        }
    };

    /**
     * Open the product details from the supersedes fragment.
     *
     * @param pr an {@link ProductRow}
     */
    private void openProductDetails(ProductRow pr) {
        // The product id extra is put only for the three known item types; any other row opens
        // details with only the currentFragment extra.
        Intent i = new Intent(getHostActivity(), ProductDetailsFragmentActivity.class);
        if (pr.item instanceof SupersededBy) {
            SupersededBy selectedItem = (SupersededBy) pr.item;
            i.putExtra("productDetailsHeilerNum", selectedItem.productId);
        } else if(pr.item instanceof PrecededBy) {
            PrecededBy selectedItem = (PrecededBy) pr.item;
            i.putExtra("productDetailsHeilerNum", selectedItem.productId);
        } else if (pr.item instanceof SupersedesProduct) {
            SupersedesProduct selectedItem = (SupersedesProduct) pr.item;
            i.putExtra("productDetailsHeilerNum", selectedItem.productId);
        }
        i.putExtra("currentFragment", "productDetails");

        // Finish the Supersedes Details before opening the product
        getHostActivity().finish();
        // The host has just been asked to finish, so the details screen takes its place and back
        // navigation does not return to this list.
        startActivity(i);

    }

    /**
     * While the header is still the first visible position, the sticky header's y becomes the
     * larger of computeStickyOffset() and the header's scrolled top. For example, a listHeader 400
     * px tall and a sticky header 250 px tall give a floor of 150, so with the first child
     * scrolled to -100 the result is max(150, -100) = 150. Once row 0 has scrolled out of view
     * nothing is updated, so both headers keep their last position.
     */
    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                   // While the list header is visible, keep the sticky header pinned
                if (SupersedesFragment.this.listView.getFirstVisiblePosition() == 0) {

                    View firstChild = SupersedesFragment.this.listView.getChildAt(0);
                    int topY = 0;
                    if (firstChild != null) {
                        topY = firstChild.getTop();
                    }
                    int headerTop = listHeader.getTop();
                    int y = Math.max(computeStickyOffset(), headerTop + topY);
                    stickyHeader.setY(y);

                    // The toolbar is placed its measured height above the sticky header, so the
                    // two move together.
                    toolbarLayout.setY(stickyHeader.getY() - toolbarLayout.getMeasuredHeight());
                }

            }
        });
    }

    private void loadInventory() {
        // A null name array skips both the subscription and the request. The false flag is the
        // only difference from the call in loadPricing.
        String[] parts = AvailabilityHelper.getSupersessionNames(items, false);
        if (parts != null) {
            // Subscribing comes first so the handlers are in place before any result is emitted.
            subscribeInventoryAndPricing();
            requestInventory(parts);
        }
    }

    private void requestInventory(String[] parts) {
        // This local array shadows the pricing field; its one status string is passed as the
        // pricing argument of requestInventoryByLevel.
        String[] pricing = { InventoryStatus.AVAILABLE.toString() };

        if (parts.length > 0) {
            // The request uses the tracker's last location and a one-element branch array taken
            // from the "my_branch_id" preference.
            Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();
            String[] branchNumbers = new String[1];
            java.util.Map<String, Object> branchPreferences = ServiceLocator.get(BranchInformationController.class).getBranchPreferences();
            branchNumbers[0] = (String) branchPreferences.get("my_branch_id");
            presenter.requestInventoryByLevel(location, branchNumbers, parts, null, pricing, false, true, ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_LIST);
        } else {
            // No parts - simply send back the current inventory
            // so the list doesn't remain in the 'loading' state
            if (inventory != null) presenter.inventorySubject.onNext(inventory);
        }
    }
    /**
     * Requests inventory and pricing for the list items
     */
    private void loadInventoryAndPricing() {
        // Each of the two loads calls subscribeInventoryAndPricing, which first drops all four
        // subscriptions, so after both calls each handler is subscribed exactly once.
        loadInventory();
        loadPricing();
    }

    private void loadPricing() {
        String[] parts = AvailabilityHelper.getSupersessionNames(items, true);
        // Subscriptions are made even when the user is signed out, but the pricing request is sent
        // only when isLoggedIn() is true.
        if (parts != null) {
            // We are initiating new calls
            subscribeInventoryAndPricing();
            // Get the account number from the ViewModel
            int accountNumber = ServiceLocator.get(BaseViewModel.class).getAccountId();
            // The int account id is widened to the long parameter of requestPricing.
            if (ServiceLocator.get(BaseViewModel.class).isLoggedIn()) requestPricing(parts, accountNumber);
        }
    }

    private void requestPricing(String[] parts, long accountNumber) {
        // Get the branch number from branch preferences
        java.util.Map<String, Object> branchPreferences = ServiceLocator.get(BranchInformationController.class).getBranchPreferences();
        // The branch is read before the length check, although only the non-empty path uses it.
        String branchNumber = (String) branchPreferences.get("my_branch_id");

        if (parts.length > 0) {
            // An empty parts array re-emits the saved pricing to the subscribed handler instead;
            // if nothing has been saved, nothing is emitted.
            presenter.requestPricingIfLoggedIn(branchNumber, parts, null, accountNumber);
        } else {
            // No parts - simply send back the current pricing
            // so the list doesn't remain in the 'loading' state
            if (pricing != null) presenter.pricingSubject.onNext(pricing);
        }
    }

    /**
     * Reads rendered heights, so it must run after layout; before that getHeight returns 0 and
     * both spacers would collapse. The top margin is zeroed, the spacer takes the toolbar's
     * height, and listHeader takes the sticky header's height.
     */
    private void updateSpacerHeights () {
        // This local has the same name as the toolbarLayout field but looks up toolbar_container,
        // a different view from the menu_bar held in the field.
        LinearLayout toolbarLayout = (LinearLayout) rootView.findViewById(IdRes.toolbar_container);
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams) toolbarLayout.getLayoutParams();
        topParams.setMargins(topParams.leftMargin, 0, topParams.rightMargin, topParams.bottomMargin);
        toolbarLayout.setLayoutParams(topParams);
        int offset = 0;
        int toolbarHeight = toolbarLayout.getHeight();
        offset += toolbarHeight;

        spacer = (Space) rootView.findViewById(IdRes.toolbar_spacer);
        ViewGroup.LayoutParams params = spacer.getLayoutParams();

        params.height = offset;
        spacer.setLayoutParams(params);


        // Set the list view header to the size of the sticky header
        int stickyHeaderHeight = stickyHeader.getHeight();
        ViewGroup.LayoutParams listHeaderParams = listHeader.getLayoutParams();
        listHeaderParams.height = stickyHeaderHeight;
        listHeader.setLayoutParams(listHeaderParams);
    }

    /**
     * View.post queues the resize on the UI thread after work already queued, including pending
     * layout, so updateSpacerHeights reads laid-out sizes.
     */
    private void postSpacerUpdate() {
        rootView.post(new Runnable() {
            public void run() {
                updateSpacerHeights();
            }
        });
    }

/**
 * Does nothing while productDetail is null. The header text fields and toolbarLayout are assigned
 * only here, so bindProductName and the scroll listener need productDetail set before onCreateView
 * runs.
 */
private void bindProductHeader() {
    if (productDetail != null) {
        productNameText = (TextView) rootView.findViewById(IdRes.product_name);
        productNameText.setTypeface(FontLoader.load(getHostActivity()));
        productNameText.setText(productDetail.getData().productName);
        productNameText.setContentDescription(context.getString(StringRes.product_name_description));
        productSubtitleText = (TextView) rootView.findViewById(IdRes.product_number);
        productSubtitleText.setTypeface(FontLoader.load(getHostActivity()));

        // Product image
        productImage = (ImageView) rootView.findViewById(IdRes.product_image);
        productImage.setVisibility(View.VISIBLE);
        // The image view is made visible in every case, but a URL is loaded only when it is
        // non-null and non-empty.
        if (productDetail.getData().imageUrl != null && !productDetail.getData().imageUrl.equals("")) {
            ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(getHostActivity(), productDetail.getData().imageUrl, productImage);
        }

        branchText = (TextView) rootView.findViewById(IdRes.branch_name);
        branchText.setTypeface(FontLoader.load(getHostActivity()));
        branchText.setContentDescription(context.getString(StringRes.branch_name_description));
        setBranchName();
        changeBranchText = (TextView) rootView.findViewById(IdRes.change_branch);
        changeBranchText.setTypeface(FontLoader.load(getHostActivity()));
        changeBranchText.setContentDescription(context.getString(StringRes.change_branch_description));
        // Opens branch lookup in change-branch mode; onResume calls setBranchName again, so the
        // label reflects the choice when the user returns.
        changeBranchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(context);
                intent.putExtra("currentFragment", "branchLookup");
                intent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");

                getHostActivity().startActivity(intent);

            }
        });

        // Bring the menu bar to the front
        toolbarLayout = (LinearLayout) rootView.findViewById(IdRes.menu_bar);
        // bringToFront puts the menu bar above the list and sticky header that it overlaps.
        toolbarLayout.bringToFront();

        ServiceLocator.get(EntitlementPopUp.class).dismiss();
    }
}

  /**
   * Uses only the first row, which is the first superseding entry when there is one and the
   * product itself otherwise; the caller makes sure the list is non-empty. The label comes from
   * getItemName, which returns product numbers, and itemNumber comes from getItemNumber, which
   * returns descriptions.
   */
  private void showAddToCartDialog(ArrayList<ProductRow> prs) {
        // Show the Add to Cart dialog for the first item of the results
        ProductRow sCell = prs.get(0);

        String sLabel = getItemName(sCell);
        String itemNumber = getItemNumber(sCell);

        DialogFragment newDialog = AddToCartDialogFragment.newInstance(sLabel, itemNumber, "addToCartSupersedesSearch");
        newDialog.show(getHostActivity().getSupportFragmentManager(), "addToCartSupersedesSearch");
    }

    private void subscribeToSupersedes() {
        // Subscribe to the supersedes result
        supersedesSubscription = ServiceLocator.get(PartsListController.class).supersedesSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object arg) {
                // When data is null, only the popup is dismissed and the list is left unchanged.
                supersedes = (Supersedes) arg;

                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                if (supersedes.data != null) {
                    onSupersedesLoaded(supersedes.data);

                    // Resize the header spacers once the list has been filled
                    postSpacerUpdate();
                }
            }
        });

        // Subscribe to the error
        supersedesErrorSubscription = ServiceLocator.get(PartsListController.class).supersedesErrorSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object arg) {
                // On error the fragment shows a toast on the UI thread whatever thread delivered
                // it, navigates back through the host, and logs the message.
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                String error = ((String) arg);
                getHostActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getHostActivity(), "No parts found", Toast.LENGTH_SHORT).show();
                    }
                });
                getHostActivity().onBackPressed();
                ServiceLocator.get(Logger.class).log("SupersedesFragment", 'e', "failureSupersedesSubscription: Errors not being handled here = " + error);
            }
        });
    }

    /**
     * Releases only the supersedes and adapter subscriptions; inventory, pricing and cart
     * subscriptions are released in onDestroyView.
     */
    private void unsubscribeAll() {
       supersedesSubscription.unsubscribe();
       supersedesErrorSubscription.unsubscribe();
        if (itemClickSubscription != null) itemClickSubscription.unsubscribe();
        if (addToCartSubscription != null) addToCartSubscription.unsubscribe();
    }

    private void setBranchName() {
        String branchName = ServiceLocator.get(BranchInformationController.class).getBranchDisplayName();
        branchText.setText(branchName);
    }

    /**
     * Handle inventory results for this list
     */
    private Action1<Object> inventorySuccessAction = new Action1<Object>() {
        @Override
        public void call(Object arg) {
            // Save the inventory
            inventory = (SuccessResultsInventory) arg;

            // After applying, the handler unsubscribes so that later emissions on the presenter's
            // shared subject no longer touch this list, then resizes the spacers directly.
            applyInventory(inventory);

            // Always unsubscribe
            unsubscribeInventory();

            updateSpacerHeights();
        }
    };

    /**
     * Handle failed inventory request for this result set
     */
    private Action1<Object> inventoryFailureAction = new Action1<Object>() {
        @Override
        public void call(Object arg) {
            Exception e = (Exception) arg;
            logger.log("SupersedesFragment", 'e', "InventoryFailureHandler: " + e.getMessage());
            // A fresh result object is stored and applied, so the field is non-null and
            // requestInventory has something to re-emit later.
            inventory = new SuccessResultsInventory();  // Have something to pass to other subscriber
            // Shows the banner whose retry link re-runs both the inventory and pricing loads.
            showErrorMessage(getResources().getString(StringRes.inventory_error_message));
            postSpacerUpdate();
            applyInventory(inventory);

            // Always unsubscribe
            unsubscribeInventory();
        }
    };

    /**
     * Handle failed pricing request for this result set
     */
    private Action1<Object> pricingFailureAction = new Action1<Object>() {
        @Override
        public void call(Object arg) {
            // Unlike the inventory failure, this handler stores and applies no placeholder
            // pricing; it only logs, shows the banner and unsubscribes.
            Exception e = (Exception) arg;
            logger.log("SupersedesFragment", 'e', "PricingFailureHandler: " + e.getMessage());
            showErrorMessage(getResources().getString(StringRes.pricing_error_message));
            unsubscribePricing();
        }
    };

    /**
     * Handle pricing results for this list
     */
    private Action1<Object> pricingSuccessAction = new Action1<Object>() {
        @Override
        public void call(Object arg) {
            // Save the pricing
            pricing = (SuccessResultsPricing) arg;

            applyPricing(pricing);

            // Always unsubscribe
            unsubscribePricing();
        }
    };

    /**
     * Indexes the results by itemId, where a later duplicate id overwrites an earlier one, then
     * gives each row the entry matching its item's itemId. Rows with no match get an empty
     * DataInventory carrying only that itemId. For example, results for A and C with rows A, B, C
     * give A and C their own data and B a placeholder. Rows whose item is none of the three types
     * are left untouched.
     */
    private void applyInventory(SuccessResultsInventory inventory) {
        // For lookup efficiency
        LinkedHashMap<String, DataInventory> inventories = new LinkedHashMap<String, DataInventory>();
        int invCount = inventory.inventories.size();
        for (int i = 0; i < invCount; i++) {
            inventories.put(inventory.inventories.get(i).itemId, inventory.inventories.get(i));
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item instanceof SupersededBy) {
                SupersededBy supercededBy = (SupersededBy) items.get(i).item;
                if (inventories.get(supercededBy.itemId) != null)
                    ( items.get(i)).setInventory(inventories.get(supercededBy.itemId));
                else {  // Where there isn't inventory, set an empty DataInventory
                    DataInventory defaultInventory = new DataInventory();
                    defaultInventory.itemId = supercededBy.itemId;
                    ( items.get(i)).setInventory(defaultInventory);
                }
            } else if (items.get(i).item instanceof PrecededBy) {
                PrecededBy precededBy = (PrecededBy) items.get(i).item;
                if (inventories.get(precededBy.itemId) != null)
                    ( items.get(i)).setInventory(inventories.get(precededBy.itemId));
                else {  // Where there isn't inventory, set an empty DataInventory
                    DataInventory defaultInventory = new DataInventory();
                    defaultInventory.itemId = precededBy.itemId;
                    ( items.get(i)).setInventory(defaultInventory);
                }

            } else if (items.get(i).item instanceof SupersedesProduct) {
                SupersedesProduct supersedesProduct = (SupersedesProduct) items.get(i).item;
                if (inventories.get(supersedesProduct.itemId) != null)
                    ( items.get(i)).setInventory(inventories.get(supersedesProduct.itemId));
                else {  // Where there isn't inventory, set an empty DataInventory
                    DataInventory defaultInventory = new DataInventory();
                    defaultInventory.itemId = supersedesProduct.itemId;
                    ( items.get(i)).setInventory(defaultInventory);
                }
            }
        }
    }
    /**
     * Same matching as applyInventory but for prices: a matching DataPricing by itemId, otherwise
     * an empty one carrying only the row's itemId.
     */
    private void applyPricing(SuccessResultsPricing pricing) {
        // For lookup efficiency
        LinkedHashMap<String, DataPricing> prices = new LinkedHashMap<String, DataPricing>();
        for (int i = 0; i < pricing.prices.size(); i++) {
            prices.put(pricing.prices.get(i).itemId, pricing.prices.get(i));
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).item instanceof SupersededBy) {
                SupersededBy supercededBy = (SupersededBy) items.get(i).item;
                if (prices.get(supercededBy.itemId) != null)
                    (items.get(i)).setPricing(prices.get(supercededBy.itemId));
                else {  // Where there isn't pricing, set an empty dataPricing
                    DataPricing defaultPricing = new DataPricing();
                    defaultPricing.itemId = supercededBy.itemId;
                    (items.get(i)).setPricing(defaultPricing);
                }
            } else if (items.get(i).item instanceof PrecededBy) {
                PrecededBy precededBy = (PrecededBy) items.get(i).item;
                if (prices.get(precededBy.itemId) != null)
                    (items.get(i)).setPricing(prices.get(precededBy.itemId));
                else {  // Where there isn't pricing, set an empty dataPricing
                    DataPricing defaultPricing = new DataPricing();
                    defaultPricing.itemId = precededBy.itemId;
                    (items.get(i)).setPricing(defaultPricing);
                }
            } else if (items.get(i).item instanceof SupersedesProduct) {
                SupersedesProduct supersedesProduct = (SupersedesProduct) items.get(i).item;
                if (prices.get(supersedesProduct.itemId) != null)
                    (items.get(i)).setPricing(prices.get(supersedesProduct.itemId));
                else {  // Where there isn't pricing, set an empty dataPricing
                    DataPricing defaultPricing = new DataPricing();
                    defaultPricing.itemId = supersedesProduct.itemId;
                    (items.get(i)).setPricing(defaultPricing);
                }
            }
        }
    }

    /**
     * Replaces the header name with the supersedes product description. The subtitle appears only
     * when productNum is non-empty, and productNum must not be null because isEmpty is called on
     * it.
     */
    private void bindProductName(SupersedesData data) {
            productNameText.setText(data.product.productDescription);
            if (!data.product.productNum.isEmpty()) {
                productSubtitleText.setText(data.product.productNum);
                productSubtitleText.setVisibility(View.VISIBLE);
                productSubtitleText.setContentDescription(context.getString(StringRes.product_number_description));
            }
    }

    /**
     * Method to subscribe to Add to cart errors.
     */
    private void subscribeAddToCartErrors () {
        // Handle add to cart error calls
        cartErrorSubscription = presenter.addToCartError.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Throwable>() {
            @Override
            public void call(Throwable arg0) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                cartErrorSubscription.unsubscribe();
                Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(StringRes.add_to_cart_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Method to subscribe to successful Add to cart calls.
     */
    private void subscribeAddToCartSuccess() {
        // Handle add to cart success calls
        cartSuccessSubscription = presenter.addToCartSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object arg) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(StringRes.added_to_cart), Toast.LENGTH_SHORT).show();
                cartSuccessSubscription.unsubscribe();
                // After a successful add, the presenter is asked to refresh the cart item count.
                presenter.refreshCartItemCount();
            }
        });
    }

    /**
     * Method to subscriber to Add to cart failures
     */
    private void subscribeAddToCartFailure() {
        // Handle add to cart failure calls
        cartFailureSubscription = presenter.cartSessionError.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Throwable>() {
            @Override
            public void call(Throwable arg0) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                cartFailureSubscription.unsubscribe();
                Toast.makeText(getHostActivity(), getHostActivity().getResources().getString(StringRes.cart_session_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Method to run when {@link Supersedes} results are returned from the API.
     * @param data
     */
    private void onSupersedesLoaded(SupersedesData data) {
        // Steps run in order: build rows, optionally show the dialog, attach a new adapter and its
        // click streams, fill the header, then load inventory and pricing for the new rows.
        items = buildItemList(data);

        // Load user preferences for showing the search dialog or not
        AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);
        // A stored preference decides whether the add-to-cart dialog opens automatically for the
        // first row.
        boolean shouldShowSearchDialog = appPreferences.getShowSupersedesSearchDialog(getHostActivity());

        if (shouldShowSearchDialog && !items.isEmpty()) showAddToCartDialog(items);

        adapter = new SupersedesAdapter(getHostActivity(), items);
        itemClickSubscription = adapter.actionClicks.subscribe(itemClickAction);
        addToCartSubscription = adapter.rowSelections.subscribe(addToCartAction);
        listView.setAdapter(adapter);

        // Load the main product into the top layout
        bindProductName(data);

        // Load list inventory+pricing by series of calls
        loadInventoryAndPricing();
    }

    /**
     * add items of PrecededBy to the items array list
     * @param precededBy list
     * @param items existing list
     * @return combined items
     */
    private ArrayList<ProductRow> addPrecededBy (List<PrecededBy> precededBy, ArrayList<ProductRow> items) {
        // Appends rows in list order to the given list and returns the same list.
        for (PrecededBy state : precededBy) items.add(new ProductRow(state));
        return items;
    }

    /**
     * add more items of SupersededBy to the items array list
     * @param supersededBy list
     * @param items existing list
     * @return combined items
     */
    private ArrayList<ProductRow> addSupersededBy (List<SupersededBy> supersededBy, ArrayList<ProductRow> items) {
        for (SupersededBy state : supersededBy) items.add(new ProductRow(state));
        return items;
    }

    /**
     * Build array list from data passed in
     * @param data containing all our items in the list
     * @return an array list usable in an adapter
     */
    private ArrayList<ProductRow> buildItemList(SupersedesData data) {
       // Row order is superseding entries, the product, then preceded entries. For example, two
       // superseding and one preceded entry give [S1, S2, product, P1], and rows 0 and 3 are
       // marked collapsed.
       ArrayList<ProductRow> items = new ArrayList<ProductRow>();
        items = addSupersededBy(data.supersededBy, items);

        // This parent record
        items.add(new ProductRow(data.product));

        items = addPrecededBy(data.precededBy, items);
        // If we actually have some elements...
        if (items.size() > 0) {
            // Collapse first & last items
             items.get(0).expanded = false;
             items.get(items.size() - 1).expanded = false;
        }

        return items;
	}

    /**
     * Zero once updateSpacerHeights has matched the two heights; before that, it is the floor that
     * the scroll listener keeps the sticky header's y above.
     */
    private int computeStickyOffset() {
        return listHeader.getHeight() - stickyHeader.getHeight();
    }

    /**
     * Returns productDescription for each known type, which showAddToCartDialog passes as the item
     * number; an unknown type gives "".
     */
    private String getItemNumber(ProductRow pr) {
        if (pr.item instanceof SupersededBy) {
            return ((SupersededBy) pr.item).productDescription;
        } else if (pr.item instanceof PrecededBy) {
            return ((PrecededBy) pr.item).productDescription;
        } else if (pr.item instanceof SupersedesProduct) {
            return ((SupersedesProduct) pr.item).productDescription;
        } else return "";
    }

    /**
     * Returns the replacement number for superseding entries, the original number for preceded
     * ones and the product number for the product itself; an unknown type gives "".
     */
    private String getItemName(ProductRow pr) {
        if (pr.item instanceof SupersededBy) {
            return ((SupersededBy) pr.item).replacementProductNum;
        } else if (pr.item instanceof PrecededBy) {
            return ((PrecededBy) pr.item).originalProductNum;
        } else if (pr.item instanceof SupersedesProduct) {
            return ((SupersedesProduct) pr.item).productNum;
        } else return "";
    }

    /**
     * The map passed in is returned unchanged only when the item is none of the three types;
     * otherwise it is replaced by ParamsBuilder's map built from the item's key with the fixed
     * string "1".
     */
    private HashMap<String, String> buildDetailParams(ProductRow pr, HashMap<String, String> detailParams) {
        if (pr.item instanceof SupersededBy) {
            SupersededBy selectedItem = (SupersededBy) pr.item;
            detailParams = ParamsBuilder.build(ProductKeyBuilder.fromSupersededBy(selectedItem), "1");
        } else if (pr.item instanceof PrecededBy) {
            PrecededBy selectedItem = (PrecededBy) pr.item;
            detailParams = ParamsBuilder.build(ProductKeyBuilder.fromPrecededBy(selectedItem), "1");
        } else if (pr.item instanceof SupersedesProduct) {
            SupersedesProduct selectedItem = (SupersedesProduct) pr.item;
            detailParams = ParamsBuilder.build(ProductKeyBuilder.fromSupersedesProduct(selectedItem), "1");
        }
        return detailParams;
    }

    /**
     * Hide unused views.
     */
    private void hideUnusedViews()  {
        rootView.findViewById(IdRes.unused_section).setVisibility(View.GONE);
        // product_number starts hidden; bindProductName shows it again only when the product
        // number is non-empty.
        rootView.findViewById(IdRes.product_number).setVisibility(View.GONE);
    }


    /**
     * This prevents additional calls from occurring AFTER an active call has
     * been made to the inventory service
     */
    public void unsubscribeInventory() {
        // Null checks let this run before any subscription exists, as onDestroyView may call it.
        if (inventorySubscription != null) inventorySubscription.unsubscribe();
        if (inventoryErrorSubscription != null) inventoryErrorSubscription.unsubscribe();
    }

    /**
     * This prevents additional calls from occurring AFTER an active call has
     * been made to the pricing service
     */
    public void unsubscribePricing() {
        if (pricingSubscription != null) pricingSubscription.unsubscribe();
        if (pricingErrorSubscription != null) pricingErrorSubscription.unsubscribe();
    }
    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_supersedes;
    }

    /**
     * A message that appears when there is a data retrieval error in this fragment
     */
    public void showErrorMessage(String messageText) {
        // Set the message layout
        messageLayout.setVisibility(View.VISIBLE);
        // The banner switches from its default colors, set in onCreateView, to the message colors.
        messageLayout.setBackgroundColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.message_background));

        // The warning icon
        messageIcon.setVisibility(View.VISIBLE);
        messageIcon.setColorFilter(AppUtils.getColorCompat(getHostActivity(), ColorRes.message_foreground));

        // Close the message
        messageClose.setVisibility(View.VISIBLE);
        messageClose.setColorFilter(AppUtils.getColorCompat(getHostActivity(), ColorRes.message_foreground));
        // Closing the banner changes the layout height above the list, so the spacers are resized.
        messageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setVisibility(View.GONE);
                postSpacerUpdate();
            }
        });

        // Inside this method messageText names the String parameter; the TextView field is reached
        // through this.messageText.
        this.messageText.setTextColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.message_foreground));
        getResources().getString(StringRes.inventory_error_message);

        // Set the text
        messageText = messageText + " ";
        // Appends a bold retry word in the link color as an HTML font tag, which setTextWithHtml
        // renders into the view.
        messageText += ("<font color=\"" + getResources().getString(StringRes.link_color) + "\"><b>" + getResources().getString(StringRes.retry) + "</b></font> ");
        AppUtils.setTextWithHtml(this.messageText, messageText);        // The message text
        // The whole message text is the retry target: it hides the banner and reloads both
        // inventory and pricing, whichever one failed.
        this.messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageLayout.setVisibility(View.GONE);
                postSpacerUpdate();
                loadInventoryAndPricing();
            }
        });
    }

    /**
     * Subscribes to the inventory and pricing results and errors.
     */
    public void subscribeInventoryAndPricing() {
        // Dropping the old subscriptions first keeps repeated calls from stacking duplicate
        // handlers on the presenter's subjects.
        unsubscribeInventory();
        unsubscribePricing();
        inventorySubscription = presenter.inventorySubject.subscribe(inventorySuccessAction);
        inventoryErrorSubscription = presenter.inventoryError.subscribe(inventoryFailureAction);
        pricingSubscription = presenter.pricingSubject.subscribe(pricingSuccessAction);
        pricingErrorSubscription = presenter.pricingError.subscribe(pricingFailureAction);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context, logger, presenter and listener are resolved once here, before any view code
        // uses them.
        context = getHostActivity();
        logger = ServiceLocator.get(Logger.class);
        presenter = ServiceLocator.get(ProductDetailsController.class);
        listener = (StringEventListener) getHostActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Runs before bindProductHeader so the product_number view starts hidden.
        hideUnusedViews();

        bindProductHeader();

        messageLayout = (LinearLayout) rootView.findViewById(IdRes.message_layout);
        messageLayout.setBackgroundColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.message_default_background));
        // The banner starts gone and takes no space until showErrorMessage is called.
        messageLayout.setVisibility(View.GONE);            // Set it up (but make it gone until we need it)

        messageIcon = (ImageView) rootView.findViewById(IdRes.message_icon);
        messageText = (TextView) rootView.findViewById(IdRes.message_text);
        messageText.setTextColor(AppUtils.getColorCompat(getHostActivity(), ColorRes.message_default_text));
        messageClose = (ImageButton) rootView.findViewById(IdRes.message_close);
        messageClose.setVisibility(View.INVISIBLE);     // Hidden until a message is needed


        // Get list view & setup sticky header
        listView = (ListView)rootView.findViewById(IdRes.supersedes_list);
        stickyHeader = (RelativeLayout) rootView.findViewById(IdRes.sticky_header);
        stickyHeader.setClickable(true);
        LayoutInflater inflater2 = (LayoutInflater) getHostActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and added to the list; only its header_spacer
        // child is kept for resizing.
        View header = inflater2.inflate(ViewIds.supersedes_list_header, null);
        listHeader = header.findViewById(IdRes.header_spacer);
        listView.addHeaderView(header);


            // The scroll listener and the first spacer resize are set up before any rows exist,
            // and the rows are attached later in onSupersedesLoaded.
            setupScrollListener();
            postSpacerUpdate();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the subscriptions made in onResume, so each pause and resume cycle leaves one
        // live supersedes subscription.
        unsubscribeAll();
    }

    @Override
    public void onDestroyView() {
        // Releases whatever inventory, pricing and cart subscriptions are still open before the
        // views they update go away.
        unsubscribeInventory();
        unsubscribePricing();
        if (cartErrorSubscription != null) cartErrorSubscription.unsubscribe();
        if (cartSuccessSubscription != null) cartSuccessSubscription.unsubscribe();
        if (cartFailureSubscription != null) cartFailureSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes this fragment's tag to the host through onSecond on every resume.
        listener.onSecond(getTag());
        // Subscribing here rather than in onCreateView means a new supersedes result rebuilds the
        // list each time the fragment returns to the foreground.
        subscribeToSupersedes();
        setBranchName();
        Analytics.trackScreen("Supersedes Details");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // No list state is saved, so rows come back only through a new supersedes emission.
        super.onSaveInstanceState(outState);
    }
}
