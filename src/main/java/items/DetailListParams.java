/*
 * A plain carrier with two public fields and no logic; the sender fills both before handing it
 * over.
 */
package items;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The full related-items list ("view all") handed from the product details page to its host, with
 * the inventory already loaded for those items, keyed by item id.
 */
public class DetailListParams {
    public List<DetailItem> items;
    /**
     * LinkedHashMap keeps its entries in insertion order.
     */
    public LinkedHashMap<String, DataInventory> inventoryByKey;
}
