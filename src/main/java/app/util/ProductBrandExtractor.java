/*
 * Picks a product's brand name from product detail or search models. For detail data, the model's
 * brandName is the default, and a non-empty "Brand" entry in the specs replaces it. For search
 * results, the model's own brand name is returned.
 */
package app.util;

import com.google.gson.internal.LinkedTreeMap;
import com.selveno.domain.models.productDetail.detailSuccess.DataProductDetail;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ProductBrandExtractor {

    /**
     * Extracts the brand from a DataProductDetail.
     * - Starts with dataProductDetail.brandName as default
     * - Scans dataProductDetail.specs for a "Brand" key and overrides if found and non-empty
     * - Returns the brand
     */
    public static String extractBrand(DataProductDetail data) {
        String brand = data.brandName;
        // specs is treated as a list of Gson LinkedTreeMap objects, one map per spec row; any
        // other element type fails the cast.
        ArrayList<Map> list = (ArrayList) data.specs;
        boolean foundBrand = false;
        for (int i = 0; i < list.size(); i++) {
            Map<String,String> item = (LinkedTreeMap) list.get(i);
            Set<Map.Entry<String, String>> entrySet = item.entrySet();
            for(Map.Entry<String, String> entry : entrySet) {
                // The first "Brand" entry with a non-empty value wins, and foundBrand stops the
                // outer loop as well; null or empty values are skipped.
                if (entry.getKey().equals("Brand")) {
                    String value = entry.getValue();
                    if(value != null && !value.isEmpty()) {
                        brand = value;
                        foundBrand = true;
                        break;
                    }
                }
            }
            if(foundBrand)
                break;
        }
        return brand;
    }

    public static String extractBrandFromResult(SuccessResultsProductDetail result) {
        String brand = result.getData().brandName;
        LinkedHashMap<String, String> specs = result.getData().getSpecMap();
        // A "Brand" key with an empty value keeps brandName as the result.
        if(specs.containsKey("Brand"))  {
            String temp = specs.get("Brand");
            if(!temp.isEmpty())
                brand = temp;
        }
        return brand;
    }

    public static String getSearchTitle(DataProductSearch result) {
        return result.getBrandName();
    }


    /**
     * Same result as getSearchTitle.
     */
    public static String getBrand(DataProductSearch result) {
        return getSearchTitle(result);
    }
}
