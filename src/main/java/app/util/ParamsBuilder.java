/*
 * Static factory for a two-entry string map, returning a new HashMap on each call.
 */
package app.util;

import java.util.HashMap;

/**
 * Builds one cart item for ProductDetailsController.addItemToCart: the product key under
 * "product_id" and the quantity under "qty", as the other add-to-cart screens send it.
 */
public final class ParamsBuilder {

    private ParamsBuilder() {
    }

    public static HashMap<String, String> build(String productId, String quantity) {
        HashMap<String, String> params = new HashMap<>();
        // Null arguments are stored as null values, which HashMap accepts.
        params.put("qty", quantity);
        params.put("product_id", productId);
        return params;
    }
}
