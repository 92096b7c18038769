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

import rx.d_2;
import rx.h_2;

import stockrequests.ManualPickResult;
import stockrequests.QuantityChange;
import stockrequests.RorExportRequest;
import stockrequests.RorStatusRequest;
import stockrequests.StockSubmission;

public interface StockApi {
    /**
     * Filters come only from the map.
     */
    @GET("/api/v1/ecommerce/customer/inventory-list")
    d_2<StockListResult> getStockLists(@QueryMap HashMap<String, Object> queryMap);

    /**
     * include_manual_pick adds manually picked items to the result.
     */
    @GET("/api/v1/ecommerce/customer/inventory-list/{list_id}/item")
    d_2<InventoryListItemResult> getInventoryListItems(@Path("list_id") int listId, @Query("include_manual_pick") boolean includeManualPick);

    /**
     * requestRor and createRor post to the same endpoint with different body types.
     */
    @POST("/api/v1/dmi/ror")
    d_2<CustomerLocationResponse> requestRor(@Body ReplenishmentRequest body);

    @POST("/api/v1/dmi/ror")
    d_2<CustomerLocationResponse> createRor(@Body ReplenishmentOrder body);

    @PUT("/api/v1/ecommerce/customer/inventory-list/{list_id}/item/{list_item_id}")
    d_2<ListItemResponse> updateListItem(@Path("list_id") int listId, @Path("list_item_id") int listItemId, @Body ListItemStock body);

    @POST("/api/v1/dmi/ror/export")
    d_2<Object> exportRor(@Body RorExportRequest body);

    /**
     * Uses ecom in the path, not ecommerce like the inventory-list calls above; h_2 replaces d_2
     * here.
     */
    @GET("/api/v1/ecom/customer/inventory-list/{list_id}/outstanding_jobs")
    h_2<PendingJobsListResult> getOutstandingJobs(@Path("list_id") int listId);

    /**
     * Adds the submitted items to an existing job and returns the combined lists.
     */
    @POST("/api/v1/ecom/customer/inventory-job/{job_id}/items")
    d_2<CombineListsFromJobsResults> addJobItems(@Path("job_id") int jobId, @Body StockSubmission body);

    @POST("/api/v1/ecom/customer/inventory-job")
    d_2<PendingJobResult> createJob(@Body PendingJob body);

    /**
     * jobId is boxed; a null value fails when the request is built.
     */
    @PUT("/api/v1/ecom/customer/inventory-job/{job_id}")
    d_2<PendingJobResult> updateJob(@Path("job_id") Integer jobId, @Body PendingJob body);

    @GET("/api/v1/ecom/customer/inventory-job/{job_id}/list-items")
    d_2<PendingJobResult> getJobListItems(@Path("job_id") int jobId);

    /**
     * A null list_id or version is omitted from the query.
     */
    @GET("/api/v1/ecommerce/customer/inventory-request")
    h_2<AvailableShoppingListResult> getInventoryRequest(@Query("list_id") Integer invite_cart_id, @Query("version") Integer version);

    @PUT("/api/v1/ecom/customer/inventory-list/manual-pick")
    d_2<ManualPickResult> manualPick(@Body QuantityChange body);

    /**
     * Merges the list's outstanding jobs into the list itself.
     */
    @POST("/api/v1/ecom/customer/inventory-list/{list_id}/combine-jobs")
    d_2<CombineListsFromJobsResults> combineJobsIntoList(@Path("list_id") int listId);

    /**
     * All three values are path segments, so none may be null.
     */
    @GET("/api/v1/dmi/ror/{ror_id}/{list_id}/details/{supplier_id}")
    d_2<ShoppingListDetailsResult> getRorListDetails(
            @Path("ror_id") String ror_id,
            @Path("list_id") int list_id,
            @Path("supplier_id") String supplier_id);

    @PUT("/api/v1/dmi/ror/request/{request_id}/items")
    d_2<PickListResponse> updateRorItems(@Path("request_id") String request_id, @Body PickList body);

    @PUT("/api/v1/dmi/ror/request/{request_id}/request-status")
    d_2<Object> updateRorRequestStatus(@Path("request_id") String request_id, @Body RorStatusRequest body);

    /**
     * The supplier ROR id fills the path; a null query value is left out.
     */
    @GET("/api/v1/dmi/ror/{supplier_ror_id}")
    d_2<RorCompletedDataResult> getRorDetails(
            @Path("supplier_ror_id") String supplier_id,
            @Query("customer_company_id") String customer_company_id,
            @Query("location_id") Integer location_id,
            @Query("supplier_code") String supplier_code);
}
