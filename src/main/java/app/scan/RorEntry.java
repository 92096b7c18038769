/*
 * Holds one scanned item with its inventory and pricing data, and pushes each new inventory or
 * pricing value to a BehaviorSubject, so observers get the latest value. The defaults created in
 * the constructor are stored but never emitted, so subscribers see nothing until the matching
 * setter runs.
 */
package app.scan;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import rx.subjects.BehaviorSubject;

public class RorEntry {
    private ScanListItem scanItem;
    private DataInventory inventory;
    private DataPricing pricing;
    public BehaviorSubject<Object> inventorySubject;
    public BehaviorSubject<Object> pricingSubject;


    public RorEntry(ScanListItem scanItem) {
        init(scanItem, new DataInventory(), new DataPricing());
    }

    private void init(ScanListItem scanItem, DataInventory inventory, DataPricing pricing) {
        this.scanItem = scanItem;
        this.inventory = inventory;
        this.pricing = pricing;

        inventorySubject = BehaviorSubject.create();
        pricingSubject = BehaviorSubject.create();
    }

    public DataPricing getPricing() {
        return pricing;
    }

    public ScanListItem getScanItem() {
        return scanItem;
    }

    /** The scanned item, as the stock adapters name it. */
    public ScanListItem getLabel() {
        return scanItem;
    }

    public ScanListItem getScanListItem() {
        return scanItem;
    }

    /**
     * Stores the value before emitting it, so an observer that reads the entry during emission
     * sees the same object; emission runs on the caller's thread.
     */
    public void setInventory(DataInventory inventory) {
        this.inventory = inventory;
        inventorySubject.onNext(inventory);
    }

    public void setPricing(DataPricing pricing) {
        this.pricing = pricing;
        pricingSubject.onNext(pricing);
    }
}
