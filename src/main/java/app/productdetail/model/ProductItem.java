/*
 * List row for one part that carries the part's latest inventory and pricing and republishes each
 * update through a BehaviorSubject. Because these are BehaviorSubjects, a subscriber that arrives
 * after an update still receives the most recent value. The constructor fills the inventory and
 * pricing fields with empty placeholders. setInventory and setPricing then replace a field and
 * emit the new value, in that order.
 */
package app.productdetail.model;

import com.selveno.domain.models.partsList.PartsList;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

import app.domain.ItemType;

public class ProductItem extends ListItem {

    public PartsList part;
    public DataInventory inventory;
    public DataPricing pricing;
    /**
     * Rows inside a category are drawn without the divider line.
     */
    public boolean hasDivider = true;

    public rx.subjects.BehaviorSubject<Object> inventorySubject;
    public rx.subjects.BehaviorSubject<Object> pricingSubject;

    public ProductItem(ItemType source, PartsList partsList) {
        super(source);
        initialize(source, partsList, new DataInventory(), new DataPricing());
    }

    /**
     * Each call flips the inherited enabled flag and ignores its argument, so two calls bring the
     * flag back to its starting value.
     */
    public rx.functions.Action1 enabledToggle = new rx.functions.Action1() {
        @Override
        public void call(Object o) {
            enabled = !enabled;
        }
    };

    private void initialize(ItemType source, PartsList partsList, DataInventory inventory, DataPricing pricing) {

        this.part = partsList;
        this.inventory = inventory;
        this.pricing = pricing;

        // Created with no initial value, so the fresh placeholders are never emitted. Subscribers
        // wait for the first setter call.
        inventorySubject = rx.subjects.BehaviorSubject.create();
        pricingSubject = rx.subjects.BehaviorSubject.create();
    }

    public void setInventory(DataInventory inventory) {
        this.inventory = inventory;
        // The field is assigned before onNext, so a subscriber that reads the inventory field from
        // inside its callback sees the new value.
        inventorySubject.onNext(inventory);
    }

    public void setPricing(DataPricing pricing) {
        this.pricing = pricing;
        pricingSubject.onNext(pricing);
    }
}
