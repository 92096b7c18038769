/*
 * Wraps one search product and holds the inventory and pricing fetched for it later. Each setter
 * stores the value in its field, then pushes it to a BehaviorSubject that replays the latest value
 * to any new subscriber. The inner Flags class reads the outer productDetail, so its answers
 * follow the product the row wraps.
 */
package items;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import rx.subjects.BehaviorSubject;

/**
 * One product row of the search results. The inventory and pricing that arrive for it later are
 * kept and published on availabilityUpdates and pricingUpdates, so a row bound before or after
 * they arrive shows them. state and config tell the row what the product allows.
 */
public class ProductSearchItem {
    public DataProductSearch productDetail;
    public DataInventory inventory;
    public DataPricing pricing;
    public final BehaviorSubject<Object> availabilityUpdates = BehaviorSubject.create();
    public final BehaviorSubject<Object> pricingUpdates = BehaviorSubject.create();
    public final Flags state = new Flags();
    /**
     * config is the same Flags object as state, not a copy, so both names always give the same
     * answers.
     */
    public final Flags config = state;

    public ProductSearchItem(DataProductSearch product) {
        this.productDetail = product;
    }

    public DataProductSearch getProduct() {
        return productDetail;
    }

    public void setInventory(DataInventory inventory) {
        // The field is set before onNext, so a subscriber that reads inventory from its callback
        // sees the new value.
        this.inventory = inventory;
        availabilityUpdates.onNext(inventory);
    }

    public void setPricing(DataPricing pricing) {
        this.pricing = pricing;
        pricingUpdates.onNext(pricing);
    }

    /**
     * What the product allows: a reference-only product cannot be added to the cart, an
     * online-only one carries a stock notice, and only a product that is neither shows branch
     * availability details.
     */
    public class Flags {
        public boolean isCartDisabled() {
            return productDetail != null && productDetail.isReferenceOnly();
        }

        public boolean hasStockNotice() {
            return productDetail != null && productDetail.isOnlineOnly();
        }

        public boolean hasAvailabilityOption() {
            // Example: a product that is both reference-only and online-only gets false here and
            // from showDetails, and true from the other two checks.
            return productDetail != null && !productDetail.isReferenceOnly() && !productDetail.isOnlineOnly();
        }

        public boolean showDetails() {
            return hasAvailabilityOption();
        }
    }
}
