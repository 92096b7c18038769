/*
 * Retrofit endpoints for product detail, bundles, specs, documents, supersede history, parts
 * lists, nearby inventory, pricing and cart calls. Most return RxJava 1 Observables, but getBundle
 * and getNearbyInventoryByBundle return RxJava 3 Singles, so the Retrofit instance needs call
 * adapters for both libraries. Paths without a leading slash are added after the base URL's path,
 * and slash-prefixed ones resolve from its host root. The three inventory calls share one
 * endpoint. Their primitive coordinates and flags are always sent, and each array element repeats
 * its query key.
 */
package app.api;

import com.selveno.domain.models.documents.SuccessResultsDocuments;
import com.selveno.domain.models.partsList.Parts;
import com.selveno.domain.models.productDetail.detailSuccess.DetailResults;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;
import com.selveno.domain.models.supersedes.Supersedes;

import io.reactivex.rxjava3.core.Single;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ProductApi {

    /**
     * Retrofit percent-encodes the path value, so a product id that contains a slash stays one
     * path segment.
     */
    @GET("api/product/{product_id}")
    Observable<SuccessResultsProductDetail> getProduct(@Path("product_id") String productId, @Query("region_code") String regionCode);

    /**
     * The fixed include query merges with the annotated one: getProductWithPartsList("123", "US")
     * requests api/product/123?include=has_parts_list&region_code=US.
     */
    @GET("api/product/{product_id}?include=has_parts_list")
    Observable<SuccessResultsProductDetail> getProductWithPartsList(@Path("product_id") String productId, @Query("region_code") String regionCode);

    /**
     * Bundles use the versioned api/v1 path while single products use api/product, and both send
     * the same region_code query.
     */
    @GET("api/v1/bundle/{product_id}")
    Single<SuccessResultsProductDetail> getBundle(@Path("product_id") String productId, @Query("region_code") String regionCode);

    /**
     * The body is delivered as an org.json JSONObject, so the converter in use must be able to
     * build one from the response.
     */
    @GET("api/product/{product_id}/specs")
    Observable<JSONObject> getSpecs(@Path("product_id") String productId, @Query("region_code") String regionCode);

    /**
     * Unlike the other product calls, this one sends no region_code. The product_num segment is
     * filled from productId.
     */
    @GET("api/product/{product_num}/documents_with_metadata")
    Observable<SuccessResultsDocuments> getDocuments(@Path("product_num") String productId);

    /**
     * The region code goes into a query parameter named region_code, and a null value leaves it
     * out of the URL.
     */
    @GET("api/product/{product_num}/supersedes_history")
    Observable<Supersedes> getSupersedesHistory(@Path("product_num") String productNum, @Query("region_code") String region_code);

    //inventory nearby
    @GET("apps/contractor_assist/v1/inventory/nearby")
    Observable<SuccessResultsInventory> getNearbyInventory(
            @Query("branch_id") String[] branchId,
            @Query("item_id") String[] itemId,
            @Query("bundle_id") String[] bundleId,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("quantity") String[] quantity,
            @Query("hide_zeros") boolean hide_zeros,
            @Query("include_total") boolean show_all_items,
            @Query("restrict_by_region") boolean restrict_by_region,
            @Query("inventory_level") String inventory_level
    );

    //inventory by bundle
    @GET("apps/contractor_assist/v1/inventory/nearby")
    Single<SuccessResultsInventory> getNearbyInventoryByBundle(
            @Query("branch_id") String[] branchId,
            @Query("item_id") String[] itemId,
            @Query("bundle_id") String bundleId,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("quantity") String[] quantity,
            @Query("hide_zeros") boolean hide_zeros,
            @Query("include_total") boolean show_all_items,
            @Query("restrict_by_region") boolean restrict_by_region,
            @Query("inventory_level") String inventory_level

    );

    //inventory within radius
    @GET("apps/contractor_assist/v1/inventory/nearby")
    Observable<SuccessResultsInventory> getInventoryWithinRadius(
            @Query("branch_id") String[] branchId,
            @Query("item_id") String[] itemId,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @Query("quantity") String[] quantity,
            @Query("hide_zeros") boolean hide_zeros,
            @Query("include_total") boolean show_all_items,
            @Query("restrict_by_region") boolean restrict_by_region,
            @Query("radius") long radius

    );

    /**
     * Item and bundle ids each repeat their key. For example, itemIds {"A","B"} and an empty
     * bundleIds give item_id=A&item_id=B with no bundle_id, followed by the map's entries.
     */
    @GET("api/v1/ecommerce/price")
    Observable<SuccessResultsPricing> getPricing(
            @Query("item_id") String[] itemIds,
            @Query("bundle_id") String[] bundleIds,
            @QueryMap HashMap<String, Object> queryMap);


    /**
     * The converter turns the map into the request body, and nothing is added to the query.
     */
    @POST("/api/v1/ecommerce/cart/item")
    Observable<Object> addToCart(@Body HashMap<String, Object> queryMap);

    //retrieve item quantity from cart
    @GET("/api/v1/ecommerce/cart/item/qty")
    Observable<Object> getCartItemQuantity(@QueryMap HashMap<String, Object> queryMap);

    /**
     * The leading slash makes this path resolve from the host root, unlike the relative product
     * calls above.
     */
    @GET("/api/product/{product_num}/parts_list")
    Observable<Parts> getPartsList(@Path("product_num") String productNum, @Query("region_code") String regionCode);

    /**
     * Every filter for associated products comes from the caller's map, and the result is read as
     * DetailResults.
     */
    @GET("api/product/associated")
    Observable<DetailResults> getAssociatedProducts(@QueryMap HashMap<String, Object> queryMap);

}
