/*
 * Wraps one list model object with its expand flag and its inventory and pricing values.
 * setInventory and setPricing store a value and publish it to subscribers such as list views.
 */
package model.product;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

public class ProductRow {
    //the model object
    public Object item;
    public boolean expanded = false;

    public DataInventory inventory;
    public boolean inventoryLoaded;

    public DataPricing pricing;
    public boolean pricingLoaded;

    /**
     * A BehaviorSubject replays its latest value on subscribe, so a view bound after loading still
     * gets the data. Nothing is emitted before the first set call.
     */
    public rx.subjects.BehaviorSubject<Object> inventoryUpdates;
    public rx.subjects.BehaviorSubject<Object> pricingUpdates;

    public ProductRow(Object item) {
        this.item = item;
        this.inventoryUpdates = rx.subjects.BehaviorSubject.create();
        this.pricingUpdates = rx.subjects.BehaviorSubject.create();
    }

    public void setInventory(DataInventory inv) {
        this.inventory = inv;
        inventoryUpdates.onNext(inv);
    }

    public void setPricing(DataPricing price) {
        this.pricing = price;
        pricingUpdates.onNext(price);
    }

}
