package app.productdetail.model;

import com.selveno.domain.models.partsList.PartsList;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

import app.domain.ItemType;

public class ProductItem extends ListItem {

    public PartsList partsList;
    public DataInventory inventory;
    public DataPricing pricing;

    public no.a_2<Object> inventorySubject;
    public no.a_2<Object> pricingSubject;

    public ProductItem(ItemType source, PartsList partsList) {
        super(source);
        // Starts with empty inventory and pricing objects, so neither field is null before data
        // arrives.
        initialize(source, partsList, new DataInventory(), new DataPricing());
    }

    public do_.b_2 enabledToggle = new do_.b_2() {
        @Override
        public void call(Object o) {
            // Flips on every call; the argument is ignored.
            enabled = !enabled;
        }
    };

    private void initialize(ItemType source, PartsList partsList, DataInventory inventory, DataPricing pricing) {

        this.partsList = partsList;
        this.inventory = inventory;
        this.pricing = pricing;

        inventorySubject = no.a_2.P();
        pricingSubject = no.a_2.P();
    }

    public void setInventory(DataInventory inventory) {
        // The field is assigned before the emission so subscribers reading it see the new value.
        this.inventory = inventory;
        inventorySubject.onNext(inventory);
    }

    public void setPricing(DataPricing pricing) {
        this.pricing = pricing;
        pricingSubject.onNext(pricing);
    }
}
