/*
 * Shows one BomItem part as a row and keeps its stock line and price view in step with two Rx
 * streams on that item. bind writes the brand and description text, releases any subscriptions
 * left from an earlier item and subscribes to partsSubject and pricingSubject. Their callbacks
 * render the stock line through showInventory and reveal the price view through showExtraView.
 * When the row is tapped while online, the PartsListController subjects are reset, the part list
 * for the model number is requested and SearchDetailFragmentActivity is opened.
 */
package app.search.holders;

import app.services.BranchInformationController;
import app.services.PartsListController;
import app.services.ContractorAssistController;
import app.services.ProductDetailsController;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.presentation.activity.SearchDetailFragmentActivity;

import rx.functions.Action1;

import app.productdetail.model.BomItem;

import network.NetworkChecker;

import app.util.AppUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;

import koin.locator.ServiceLocator;

import rx.Subscription;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;

public class PartsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public BomItem item;
    /**
     * Last value received from partsSubject, stored even when it is null.
     */
    Object pendingInventory;
    /**
     * Branch id read in showInventory and used as the key for the local quantity.
     */
    String partCriteria;
    DataInventory inventory;
    private Context context;
    private Subscription inventorySubscription;
    private Subscription availabilitySubscription;
    TextView stockView, brandView, extraView, partNumberView;
    private ContractorAssistController networkErrorHandler;
    /**
     * Runs once for each partsSubject emission and stores the value before rendering it, so the
     * holder always keeps the latest one.
     */
    private Action1<Object> inventoryCallback = new Action1<Object>() {
        @Override
        public void call(Object data) {
            pendingInventory = data;
            showInventory(data);
        }
    };

    /**
     * Can only reveal the price view: a null emission leaves it as it is, and only bind hides it
     * again.
     */
    private Action1<Object> visibilityCallback = new Action1<Object>() {
        @Override
        public void call(Object trade) {

            showExtraView(trade);
        }
    };

    /**
     * The partsItem argument is stored but is replaced by bind. The stock and price views start
     * hidden. The click listener is set once here, so a tap uses whichever item was stored last.
     */
    public PartsViewHolder(View itemView, BomItem partsItem, String partSearch, Context context) {
        super(itemView);
        this.context = context;
        item = partsItem;
        GlideImageLoader imageLoader = ServiceLocator.get(GlideImageLoader.class);
        networkErrorHandler = ServiceLocator.get(ContractorAssistController.class);

        partNumberView = itemView.findViewById(IdRes.itemTitle);
        brandView = itemView.findViewById(IdRes.itemSubtitle);
        stockView = itemView.findViewById(IdRes.itemStatus);
        stockView.setVisibility(View.GONE);
        extraView = itemView.findViewById(IdRes.itemPrice);
        extraView.setVisibility(View.GONE);
        brandView.setTypeface(FontLoader.getPrimaryTypeface(context));
        partNumberView.setTypeface(FontLoader.getSecondaryTypeface(context));
        stockView.setTypeface(FontLoader.getSecondaryTypeface(context));
        stockView.setVisibility(View.GONE);
        extraView.setTypeface(FontLoader.getPrimaryTypeface(context));
        extraView.setVisibility(View.GONE);

        itemView.setOnClickListener(this);
    }

    /**
     * Picks one quantity by preference, local, then nearby, then total, and writes it with the
     * matching label and color. For example, local 0, nearby 3 and total 12 give "3 " plus the
     * nearby label in the nearby color. A null value changes nothing. A non-null value must be a
     * DataInventory, or the cast throws ClassCastException.
     */
    private void showInventory(Object data) {
        if (data != null) {
            inventory = (DataInventory) data;
            ProductDetailsController productDetailsService = ServiceLocator.get(ProductDetailsController.class);
            // The local level is the one of the user's branch, read on each emission so that a
            // branch changed meanwhile is the one looked up.
            partCriteria = ServiceLocator.get(BranchInformationController.class).getBranchId();
            // The local quantity comes from ProductDetailsController for that branch, while nearby
            // and total are read straight from the inventory fields.
            int localQty = productDetailsService.getBranchInventoryQty(partCriteria, inventory);
            int nearbyQty = inventory.nearbyQtyAvailable;
            int totalQty = inventory.totalQtyAvailable;

            if (localQty > 0) {
                stockView.setText(localQty + " " + context.getResources().getText(StringRes.stockLocal));
                stockView.setTextColor(AppUtils.getColor(context, ColorRes.stockLocal));
            } else if (nearbyQty > 0) {
                stockView.setText(nearbyQty + " " + context.getResources().getText(StringRes.stockNearby));
                stockView.setTextColor(AppUtils.getColor(context, ColorRes.stockNearby));
            } else if (totalQty > 0) {
                stockView.setText(totalQty + " " + context.getResources().getText(StringRes.stockTotal));
                stockView.setTextColor(AppUtils.getColor(context, ColorRes.stockTotal));
            } else {
                // Flagged parts get a colored warning appended to the out-of-stock text.
                if (item.getPartsData().isCriticalPart) {
                    stockView.setText("0 " +
                            context.getResources().getText(StringRes.stockNone) +
                            " - <font color=" + context.getResources().getString(StringRes.warningColor) + ">" +
                            context.getResources().getString(StringRes.stockWarning) + "</font>");
                } else {
                    stockView.setText("0 " + context.getResources().getText(StringRes.stockNone));
                }
                stockView.setTextColor(AppUtils.getColor(context, ColorRes.stockNone));
            }

            // The view becomes visible only after its text is set, so it stays hidden until the
            // first non-null inventory arrives.
            stockView.setVisibility(View.VISIBLE);
        }
    }

    private void showExtraView(Object trade) {
        if (trade != null) {
            extraView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The title is the description, prefixed with the brand unless the description already
     * contains it. With brand X, the description "X fan" stays "X fan", while "fan" becomes "X
     * fan".
     */
    public void bind(BomItem item) {
        this.item = item;
        brandView.setText(item.getPartsData().modelNum);
        if (item.getPartsData().modelDescription.contains(item.getPartsData().brand)) {
            partNumberView.setText(item.getPartsData().modelDescription);
        } else {

            partNumberView.setText(item.getPartsData().brand + " " + item.getPartsData().modelDescription);
        }

        // Earlier subscriptions are released before new ones are made, so a recycled holder
        // does not receive an old item's updates.
        if (inventorySubscription != null) {
            inventorySubscription.unsubscribe();
        }
        if (availabilitySubscription != null) {
            availabilitySubscription.unsubscribe();
        }
        // The price view is hidden again before subscribing, so it shows only if this item's
        // pricingSubject emits a non-null value.
        extraView.setVisibility(View.GONE);
        inventorySubscription = item.partsSubject.subscribe(inventoryCallback);
        availabilitySubscription = item.pricingSubject.subscribe(visibilityCallback);
    }


    @Override
    public void onClick(View v) {

        if (new NetworkChecker().isConnected(context)) {
            PartsListController partsListService = ServiceLocator.get(PartsListController.class);

            // The subjects are reset before the list for this model number is requested, and both
            // steps happen before the detail screen starts.
            partsListService.resetSubjects();
            partsListService.requestPartList(item.getPartsData().modelNum);

            //create activity intent
            Intent i = new Intent(context, SearchDetailFragmentActivity.class);
            i.putExtra("currentFragment", "productDetailsParts");
            i.putExtra("partsListBrandKey", item.getPartsData().brand);
            i.putExtra("partsListModelDescription", item.getPartsData().modelDescription);
            i.putExtra("partsListCriteriaKey", item.getPartsData().modelNum);

            context.startActivity(i);
        } else {
            // Offline, no screen opens and only clearLogoutFlag is called.
            networkErrorHandler.clearLogoutFlag();
        }
    }
}
