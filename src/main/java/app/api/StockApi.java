/*
 * Retrofit endpoints for customer inventory lists, inventory jobs, manual picks and replenishment
 * orders (ROR). List calls use /api/v1/ecommerce/ or /api/v1/ecom/, and ROR calls use
 * /api/v1/dmi/ror. Every path starts with a slash, so all of them resolve from the base URL's host
 * root. The calls return RxJava 1 Observable or Single.
 */
package app.api;

import com.selveno.domain.models.stock.CustomerLocationResponse;
import com.selveno.domain.models.stock.ListItemResponse;
import com.selveno.domain.models.stock.ListItemStock;
import com.selveno.domain.models.stock.PickList;
import com.selveno.domain.models.stock.PickListResponse;
import com.selveno.domain.models.stock.ReplenishmentOrder;
import com.selveno.domain.models.stock.ReplenishmentRequest;
import com.selveno.domain.models.stock.RorCompletedDataResult;
import com.selveno.domain.models.stock.inventoryListItem.InventoryListItemResult;
import com.selveno.domain.models.stock.scanAndStockTruck.AvailableShoppingListResult;
import com.selveno.domain.models.stock.scanAndStockTruck.CombineListsFromJobsResults;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobResult;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJobsListResult;
import com.selveno.domain.models.stock.stockCardList.ShoppingListDetailsResult;
import com.selveno.domain.models.stock.stockCardList.StockListResult;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;
import rx.Single;

import stock.ManualPickResponse;
import stock.QuantityChange;
import stock.ReportRequest;
import stock.RorStatusUpdate;
import stock.StockSubmission;

public interface StockApi {
    @GET("/api/v1/ecommerce/customer/inventory-list")
    Observable<StockListResult> getStockLists(@QueryMap HashMap<String, Object> queryMap);

    /**
     * The int list id is always set, and includeManualPick is always sent as true or false.
     */
    @GET("/api/v1/ecommerce/customer/inventory-list/{list_id}/item")
    Observable<InventoryListItemResult> getInventoryListItems(@Path("list_id") int listId, @Query("include_manual_pick") boolean includeManualPick);

    /**
     * requestRor and createRor post to the same endpoint and differ only in body type:
     * ReplenishmentRequest versus ReplenishmentOrder.
     */
    @POST("/api/v1/dmi/ror")
    Observable<CustomerLocationResponse> requestRor(@Body ReplenishmentRequest body);

    @POST("/api/v1/dmi/ror")
    Observable<CustomerLocationResponse> createRor(@Body ReplenishmentOrder body);

    /**
     * Both ids are path segments, e.g. listId 7 and listItemId 42 give
     * /api/v1/ecommerce/customer/inventory-list/7/item/42. The ListItemStock body is sent as JSON.
     */
    @PUT("/api/v1/ecommerce/customer/inventory-list/{list_id}/item/{list_item_id}")
    Observable<ListItemResponse> updateListItem(@Path("list_id") int listId, @Path("list_item_id") int listItemId, @Body ListItemStock body);

    /**
     * The response is read as a plain Object, so callers get whatever structure the converter
     * produces.
     */
    @POST("/api/v1/dmi/ror/export")
    Observable<Object> exportRor(@Body ReportRequest body);

    /**
     * Uses ecom in the path, not ecommerce like the inventory-list calls above; Single replaces Observable
     * here.
     */
    @GET("/api/v1/ecom/customer/inventory-list/{list_id}/outstanding_jobs")
    Single<PendingJobsListResult> getOutstandingJobs(@Path("list_id") int listId);

    /**
     * Posts a StockSubmission to one job's items. The response has the same type as
     * combineJobsIntoList's.
     */
    @POST("/api/v1/ecom/customer/inventory-job/{job_id}/items")
    Observable<CombineListsFromJobsResults> addJobItems(@Path("job_id") int jobId, @Body StockSubmission body);

    @POST("/api/v1/ecom/customer/inventory-job")
    Observable<PendingJobResult> createJob(@Body PendingJob body);

    /**
     * jobId is a boxed Integer, and Retrofit rejects a null path value with an exception before
     * sending.
     */
    @PUT("/api/v1/ecom/customer/inventory-job/{job_id}")
    Observable<PendingJobResult> updateJob(@Path("job_id") Integer jobId, @Body PendingJob body);

    @GET("/api/v1/ecom/customer/inventory-job/{job_id}/list-items")
    Observable<PendingJobResult> getJobListItems(@Path("job_id") int jobId);

    /**
     * Both query values are nullable Integers, and a null one is left out. invite_cart_id is sent
     * under the name list_id.
     */
    @GET("/api/v1/ecommerce/customer/inventory-request")
    Single<AvailableShoppingListResult> getInventoryRequest(@Query("list_id") Integer invite_cart_id, @Query("version") Integer version);

    /**
     * No id appears in the path, so the QuantityChange body is the only input.
     */
    @PUT("/api/v1/ecom/customer/inventory-list/manual-pick")
    Observable<ManualPickResponse> manualPick(@Body QuantityChange body);

    /**
     * Sends no body, so the list id in the path is the only input.
     */
    @POST("/api/v1/ecom/customer/inventory-list/{list_id}/combine-jobs")
    Observable<CombineListsFromJobsResults> combineJobsIntoList(@Path("list_id") int listId);

    /**
     * The three path segments come in the order ror, list, supplier: ("R1", 5, "S9") gives
     * /api/v1/dmi/ror/R1/5/details/S9.
     */
    @GET("/api/v1/dmi/ror/{ror_id}/{list_id}/details/{supplier_id}")
    Observable<ShoppingListDetailsResult> getRorListDetails(
            @Path("ror_id") String ror_id,
            @Path("list_id") int list_id,
            @Path("supplier_id") String supplier_id);

    /**
     * request_id is a String path value, unlike the int list ids elsewhere in this interface.
     */
    @PUT("/api/v1/dmi/ror/request/{request_id}/items")
    Observable<PickListResponse> updateRorItems(@Path("request_id") String request_id, @Body PickList body);

    @PUT("/api/v1/dmi/ror/request/{request_id}/request-status")
    Observable<Object> updateRorRequestStatus(@Path("request_id") String request_id, @Body RorStatusUpdate body);

    /**
     * The supplier_id argument fills the supplier_ror_id segment, and any null query value, such
     * as location_id, is omitted.
     */
    @GET("/api/v1/dmi/ror/{supplier_ror_id}")
    Observable<RorCompletedDataResult> getRorDetails(
            @Path("supplier_ror_id") String supplier_id,
            @Query("customer_company_id") String customer_company_id,
            @Query("location_id") Integer location_id,
            @Query("supplier_code") String supplier_code);
}
