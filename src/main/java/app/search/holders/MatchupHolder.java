/*
 * RecyclerView row holder that draws a search result either as a product-search hit or as an AHRI
 * matchup made of outdoor, indoor and furnace units. bind cancels the subscriptions left from the
 * previous row, then picks one of two layouts inside the same item view. The AHRI path inflates a
 * detail row for each included unit. It zips the units' inventory subjects and pricing subjects,
 * so availability and the combined price appear only once every included unit has emitted. onClick
 * repeats bind's branch test and opens the product-details screen with either the product id or
 * the stored AHRI result.
 */
package app.search.holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriResultsData;
import com.selveno.domain.models.search.ahri.FurnaceUnitModelsPim;
import com.selveno.domain.models.search.ahri.IndoorUnitModelsPim;
import com.selveno.domain.models.search.ahri.OutdoorUnitModelsPim;

import java.util.ArrayList;
import java.util.List;

import com.selveno.presentation.R;
import koin.locator.ServiceLocator;
import logging.Logger;
import network.NetworkChecker;
import model.product.ProductRow;
import app.services.ProductDetailsController;
import app.services.SearchController;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;
import app.util.GlideImageLoader;

public class MatchupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set by bind and read by onClick to decide which details screen to open.
     */
    private ProductRow item;
    private Context context;

    public Typeface primaryTypeface;
    public Typeface secondaryTypeface;

    private AhriResultsData ahriResult;

    /**
     * Kept so the next bind can unsubscribe. Otherwise, callbacks from a recycled row would keep
     * writing status and price text into views that now show a different item.
     */
    private rx.Subscription inventorySubscription;
    private rx.Subscription pricingSubscription;

    public MatchupHolder(View itemView, Context activity, boolean animate) {
        super(itemView);

        new NetworkChecker();
        primaryTypeface = FontLoader.loadRobotoRegular(activity);
        secondaryTypeface = FontLoader.loadRobotoBoldAlt(activity);

        context = activity;

        SearchController searchController = ServiceLocator.get(SearchController.class);
        ProductDetailsController productDetailsController = ServiceLocator.get(ProductDetailsController.class);
        Logger logger = ServiceLocator.get(Logger.class);

    }

    public void bind(ProductRow item) {
        this.item = item;
        // The unsubscribe calls must come before the rebinding, because RecyclerView reuses this
        // holder for other rows.
        if (inventorySubscription != null) inventorySubscription.unsubscribe();
        if (pricingSubscription != null) pricingSubscription.unsubscribe();
        View v = this.itemView;
        Context activity = this.context;
        // The product-search layout is used only when inventoryLoaded is true and the item is not
        // an AhriResultsData. In every other case bindAhriResult runs, and it casts item.item to
        // AhriResultsData.
        if (item.inventoryLoaded && !(item.item instanceof AhriResultsData)) {
            bindProductSearch(v, item, activity);
        } else {
            bindAhriResult(v, item, activity);
        }
    }

    public void bindAhriResult(View v, final ProductRow item, Context activity) {
        // Both sub-layouts live in the same item view, so each bind path shows its own and hides
        // the other.
        v.findViewById(R.id.ahri_overview_layout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.loader_product_info).setVisibility(View.GONE);

        AhriResultsData data = (AhriResultsData) item.item;
        // Stored for onClick, which reads the last AHRI result bound here.
        ahriResult = data;

        TextView referenceNum = v.findViewById(R.id.ahri_matchup_order_num);
        referenceNum.setTypeface(primaryTypeface);
        String ahriNum = String.valueOf(data.ahriCertifiedReference);
        String ahriReferenceString = activity.getResources().getString(R.string.ahri_ref_num) + " " + ahriNum;
        referenceNum.setText(ahriReferenceString);

        TextView modelNumber = v.findViewById(R.id.ahri_matchup_model_num);
        modelNumber.setTypeface(primaryTypeface);
        String model = AppUtils.formatAhriTitle(data);
        modelNumber.setText(model);

        final TextView availabilityStatus = v.findViewById(R.id.ahri_matchup_status);
        availabilityStatus.setTypeface(primaryTypeface);

        final TextView extendedPrice = v.findViewById(R.id.ahri_price_view);
        extendedPrice.setTypeface(secondaryTypeface);
        // Stays hidden until the pricing callback finds a positive total, so a row never shows a
        // partial or zero price.
        extendedPrice.setVisibility(View.GONE);

        // One inventory subject and one pricing subject per included unit. The zips below need an
        // emission from each before they fire.
        final List inventoryList = new ArrayList<>();
        final List pricingList = new ArrayList<>();

        final LinearLayout amtLayout = v.findViewById(R.id.ahri_matchup_amt_layout);
        // Removes the unit rows added by an earlier bind of this reused holder, so units do not
        // pile up.
        amtLayout.removeAllViews();

        // The outdoor unit's subjects join the zip whenever its first entry is non-null. Its
        // detail row, however, is inflated only when the product name contains "Package", a
        // case-sensitive match.
        if (!data.outdoorUnitModelsPim.isEmpty() && data.outdoorUnitModelsPim.get(0) != null) {
            OutdoorUnitModelsPim dataModel = null;
            if (data.outdoorUnitModelsPim.get(0) != null) {
                dataModel = data.outdoorUnitModelsPim.get(0);
            }

            inventoryList.add(dataModel.inventorySubject);
            pricingList.add(dataModel.pricingSubject);

            if (data.outdoorUnitModelsPim.get(0).productName.contains("Package")) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.listitem_product_ahri_matchup_info, null, false);

                String msdNumber = dataModel.itemNum;
                TextView partNum = itemView.findViewById(R.id.matchup_part_num);
                partNum.setTypeface(primaryTypeface);
                partNum.setText(activity.getResources().getString(R.string.msd_number) + " " + msdNumber);

                String description = dataModel.productName;
                // Turns the HTML entity &quot; back into a literal double quote for display.
                description = description.replace("&quot;", "\"");
                TextView productDesc = itemView.findViewById(R.id.matchup_product_desc);
                productDesc.setTypeface(primaryTypeface);
                productDesc.setText(description);

                // The dimensions are unboxed here and passed to formatDimensions in the order
                // width, length, height.
                double width = dataModel.itemWidth.doubleValue();

                double length = dataModel.itemLength.doubleValue();

                double height = dataModel.itemHeight.doubleValue();

                TextView dimens = itemView.findViewById(R.id.matchup_dimension_info);
                dimens.setTypeface(primaryTypeface);
                String dimensions = AppUtils.formatDimensions(activity, width, length, height);
                dimens.setText(dimensions);

                amtLayout.addView(itemView);
            }
        }

        // Only the first indoor entry is used. Any further entries are ignored for both display
        // and the totals.
        if (data.indoorUnitModelsPim.size() > 0) {
            IndoorUnitModelsPim dataModel = data.indoorUnitModelsPim.get(0);
            inventoryList.add(dataModel.inventorySubject);
            pricingList.add(dataModel.pricingSubject);

            View itemView = LayoutInflater.from(activity).inflate(R.layout.listitem_product_ahri_matchup_info, null, false);

            String msdNumber = dataModel.itemNum;
            TextView partNum = itemView.findViewById(R.id.matchup_part_num);
            partNum.setTypeface(primaryTypeface);
            partNum.setText(activity.getResources().getString(R.string.msd_coil_number) + " " + msdNumber);

            String description = dataModel.productName;
            description = description.replace("&quot;", "\"");
            TextView productDesc = itemView.findViewById(R.id.matchup_product_desc);
            productDesc.setTypeface(primaryTypeface);
            productDesc.setText(description);

            double width = dataModel.itemWidth.doubleValue();

            double length = dataModel.itemLength.doubleValue();

            double height = dataModel.itemHeight.doubleValue();

            TextView dimens = itemView.findViewById(R.id.matchup_dimension_info);
            dimens.setTypeface(primaryTypeface);
            String dimensions = AppUtils.formatDimensions(activity, width, length, height);
            dimens.setText(dimensions);

            amtLayout.addView(itemView);
        }
        // The furnace counts only when its first entry has both an item number and a product name.
        // Otherwise its inventory and pricing are left out of the zips.
        if (data.furnaceUnitModelsPim.size() > 0 && data.furnaceUnitModelsPim.get(0).itemNum != null && data.furnaceUnitModelsPim.get(0).productName != null) {
            FurnaceUnitModelsPim dataModel = data.furnaceUnitModelsPim.get(0);
            inventoryList.add(dataModel.inventorySubject);
            pricingList.add(dataModel.pricingSubject);

            View itemView = LayoutInflater.from(activity).inflate(R.layout.listitem_product_ahri_matchup_info, null, false);

            String msdNumber = dataModel.itemNum;
            TextView partNum = itemView.findViewById(R.id.matchup_part_num);
            partNum.setTypeface(primaryTypeface);
            partNum.setText(activity.getResources().getString(R.string.msd_furnace_number) + " " + msdNumber);

            String description = dataModel.productName;
            description = description.replace("&quot;", "\"");
            TextView productDesc = itemView.findViewById(R.id.matchup_product_desc);
            productDesc.setTypeface(primaryTypeface);
            productDesc.setText(description);

            double width = dataModel.itemWidth.doubleValue();

            double length = dataModel.itemLength.doubleValue();

            double height = dataModel.itemHeight.doubleValue();

            TextView dimens = itemView.findViewById(R.id.matchup_dimension_info);
            dimens.setTypeface(primaryTypeface);
            String dimensions = AppUtils.formatDimensions(activity, width, length, height);
            dimens.setText(dimensions);

            amtLayout.addView(itemView);
        }

        // zip waits until every subject in inventoryList has emitted, then pairs their emissions
        // by order: first with first, and so on. Because the subjects are BehaviorSubjects, data
        // that arrived before this bind still counts. For example, with outdoor and indoor units
        // present, the status is set only after both have an inventory value.
        inventorySubscription = rx.Observable
                .zip(inventoryList, new rx.functions.FuncN<Object>() {
                    @Override
                    public Object call(Object... args) {
                        List<DataInventory> response = new ArrayList<>();
                        for (Object arg : args) {
                            DataInventory inventory = (DataInventory) arg;
                            response.add(inventory);
                        }
                        return response;
                    }
                }).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                ArrayList<DataInventory> inventory = (ArrayList<DataInventory>) o;
                // Writes into the availabilityStatus view captured when this row was bound. This
                // is why bind unsubscribes before rebinding.
                AvailabilityHelper.setInventoryStatus(activity, item, inventory, availabilityStatus, null, "");
            }
        });
        pricingSubscription = rx.Observable
                .zip(pricingList, new rx.functions.FuncN<Object>() {
                    @Override
                    public Object call(Object... args) {
                        List<DataPricing> response = new ArrayList<>();
                        for (Object arg : args) {
                            DataPricing pricing = (DataPricing) arg;
                            response.add(pricing);
                        }
                        return response;
                    }
                }).subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                List<DataPricing> pricing = (ArrayList<DataPricing>) o;
                // The unit prices are summed as a float; for example, 1200.50 and 450.25 give
                // 1650.75, which is shown once formatted as currency.
                float totalPrice = 0.0f;
                for (DataPricing price : pricing) {
                    totalPrice += price.price;
                }

                // A total of zero or less leaves the price hidden and leaves data.extra as it was.
                if (totalPrice > 0.0f) {
                    String totalCost = AppUtils.formatCurrency(totalPrice);
                    extendedPrice.setText(totalCost);
                    extendedPrice.setVisibility(View.VISIBLE);
                    // Stores the formatted total on the AHRI result object, which onClick later
                    // passes to the details screen.
                    data.extra = totalCost;
                }
            }
        });

        v.setOnClickListener(this);
    }

    public void bindProductSearch(View v, ProductRow item, Context activity) {
        v.findViewById(R.id.ahri_overview_layout).setVisibility(View.GONE);
        v.findViewById(R.id.loader_product_info).setVisibility(View.VISIBLE);
        DataProductSearch dataProductSearch = (DataProductSearch) item.item;

        TextView skuTextView = v.findViewById(R.id.matchup_item_sku);
        skuTextView.setTypeface(secondaryTypeface);
        // The SKU uses the bold typeface, and the description and brand use the regular one.
        skuTextView.setText(dataProductSearch.getDisplayId());

        ImageView imageView = v.findViewById(R.id.matchup_product_image);
        GlideImageLoader glideImageLoader = ServiceLocator.get(GlideImageLoader.class);
        glideImageLoader.loadUrlSafely(activity, dataProductSearch.getImageUrl(), imageView);

        TextView desc = v.findViewById(R.id.matchup_item_desc);
        desc.setTypeface(primaryTypeface);
        desc.setText(dataProductSearch.getTitle());

        TextView brand = v.findViewById(R.id.matchup_product_brand);
        brand.setTypeface(primaryTypeface);
        // Shows the fixed text_brand string resource; no field of dataProductSearch feeds this
        // label.
        String brandName = activity.getResources().getString(R.string.text_brand);
        brand.setText(brandName);

        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The same condition as in bind, so a click opens the screen that matches the layout that
        // was drawn.
        if (item.inventoryLoaded && !(item.item instanceof AhriResultsData)) {
            // If the item on this branch is not a DataProductSearch, the click does nothing.
            if (item.item instanceof DataProductSearch) {
                DataProductSearch dataProductSearch = (DataProductSearch) item.item;
                String productId = dataProductSearch.getProductId();
                Intent isProductDetails = new Intent(context, ProductDetailsFragmentActivity.class);
                isProductDetails.putExtra("productDetailsHeilerNum", productId);
                isProductDetails.putExtra("currentFragment", "productDetails");
                context.startActivity(isProductDetails);
            }

        } else {
            Intent isAhriDetails = new Intent(context, ProductDetailsFragmentActivity.class);
            // Passes the result stored by the most recent bindAhriResult, including any extra
            // price text set by the pricing callback.
            isAhriDetails.putExtra("productInfo2", ahriResult);
            isAhriDetails.putExtra("currentFragment", "productDetailsAhri");
            context.startActivity(isAhriDetails);
        }
    }

}
