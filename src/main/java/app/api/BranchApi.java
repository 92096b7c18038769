/*
 * Retrofit endpoints for branch lookups: one takes the id as a path segment, and two share the
 * /api/v1.1/branch query endpoint.
 */
package app.api;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import app.branch.BranchDetailsResponse;
import app.branch.BranchInformation;

public interface BranchApi {

    @GET("/api/v1.1/branch/{branch_id}")
    Observable<BranchDetailsResponse> getBranchById(@Path("branch_id") String branchId);

    @GET("/api/v1.1/branch")
    Observable<BranchInformation> getBranchByLocation(
            @Query("branch_id") String branchId,
            @Query("latitude") double latitude,
            @Query("longitude") double longitude);

    /**
     * Latitude and longitude are always sent, and the map's entries are added after them as extra
     * query parameters.
     */
    @GET("/api/v1.1/branch")
    Observable<BranchInformation> getNearbyBranches(
            @Query("latitude") double latitude,
            @Query("longitude") double longitude,
            @QueryMap HashMap<String, Object> queryMap);
}
