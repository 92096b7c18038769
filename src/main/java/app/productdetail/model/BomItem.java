/*
 * Holds one parts entry together with two BehaviorSubjects that are created fresh for each
 * instance. Both constructors go through initialize. initialize stores only partsData and creates
 * the two subjects; the inventory and pricing objects handed to it are not kept.
 */
package app.productdetail.model;

import com.selveno.domain.models.partsList.PartsData;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

public class BomItem {
    public PartsData partsData;
    /**
     * Starts with no value, so subscribers receive nothing until some code calls onNext on this
     * subject.
     */
    public rx.subjects.BehaviorSubject<Object> partsSubject;
    public rx.subjects.BehaviorSubject<Object> pricingSubject;

    public BomItem() {
        initialize(new PartsData(), new DataInventory(), new DataPricing());
    }

    private void initialize(PartsData partsData, DataInventory inventory, DataPricing pricing) {
        this.partsData = partsData;
        partsSubject = rx.subjects.BehaviorSubject.create();
        pricingSubject = rx.subjects.BehaviorSubject.create();
    }

    public PartsData getPartsData() {
        return partsData;
    }

    /**
     * partsData is stored as given, without being copied or checked.
     */
    public BomItem(PartsData partsData) {
        initialize(partsData, new DataInventory(), new DataPricing());
    }
}
