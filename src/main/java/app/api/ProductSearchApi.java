/*
 * Retrofit endpoints for product, document, model, part-model, supersede and AHRI searches, plus
 * facets, typeahead, a geocoding lookup and a GET to an arbitrary URL. Each call returns an RxJava
 * 1 Observable. Primitive int and boolean parameters always appear in the URL, and null object
 * parameters are left out.
 */
package app.api;

import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.documents.SuccessTypeaheadDocuments;
import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

import app.productsearch.facet.FacetProductSearchBody;
import app.warranty3.ResponseEnvelope;
import data.models.GeocodeResponse;
import partmodels.PartModelsResult;
import partmodels.PartModelsTypeaheadResult;
import app.search.SupersededSearch;
import modelsearch.ModelTypeaheadResult;

public interface ProductSearchApi {

    /**
     * limit and performFallbackSearches are primitives, so they are always in the URL, e.g.
     * limit=20&perform_fallback_searches=false. A null regionCode, searchType or branchId is
     * omitted.
     */
    @GET("api/product/search")
    Observable<SuccessResultsProductSearch> searchProducts(
            @Query("q") String query,
            @Query("limit") int limit,
            @Query("region_code") String regionCode,
            @Query("search_type") String searchType,
            @Query("branch_id") String branchId,
            @Query("perform_fallback_searches") boolean performFallbackSearches
    );

    /**
     * Retrofit adds query parameters in declaration order, so the map's entries come before limit
     * and the fixed parameters. Unlike getFilteredFacets, no separate q is declared.
     */
    @GET("api/product/search/facets")
    Observable<FacetProductSearchBody> getFacets(
            @QueryMap Map<String, String> queryMap,
            @Query("limit") int limit,
            @Query("region_code") String regionCode,
            @Query("search_type") String searchType,
            @Query("branch_id") String branchId,
            @Query("perform_fallback_searches") boolean performFallbackSearches
    );

    /**
     * Takes the same parameters as searchProducts, except that ahri_usage replaces
     * perform_fallback_searches.
     */
    @GET("api/product/typeahead")
    Observable<SuccessResultsProductSearch> typeaheadProducts(
            @Query("q") String query,
            @Query("limit") int limit,
            @Query("region_code") String regionCode,
            @Query("search_type") String searchType,
            @Query("branch_id") String branchId,
            @Query("ahri_usage") String ahriUsage
    );

    /**
     * Every search option, q included, comes from the map, so the caller builds the whole query.
     */
    @GET("api/product/search")
    Observable<SuccessResultsProductSearch> searchProductsByQuery(@QueryMap HashMap<String, Object> queryMap);

    /**
     * Document typeahead and document search take only q and search_type, with no region or limit.
     */
    @GET("api/product/documents/typeahead/")
    Observable<SuccessTypeaheadDocuments> getDocumentTypeahead(@Query("q") String query, @Query("search_type") String searchType);

    @GET("api/product/documents/search/")
    Observable<SuccessSearchDocuments> searchDocuments(@Query("q") String q, @Query("search_type") String searchType);

    /**
     * The address and the API key both travel as query parameters, and Retrofit URL-encodes them.
     */
    @GET("/maps/api/geocode/json")
    Observable<GeocodeResponse> geocodeAddress(@Query("address") String address, @Query("key") String key);

    /**
     * Model search and model typeahead take the same three query parameters and differ only in
     * path and result type.
     */
    @GET("api/product/model/search/")
    Observable<PartsSearch> searchModels(
            @Query("q") String query,
            @Query("region_code") String regionCode,
            @Query("search_type") String searchType
    );

    @GET("api/product/model/typeahead/")
    Observable<ModelTypeaheadResult> typeaheadModels(
            @Query("q") String query,
            @Query("region_code") String regionCode,
            @Query("search_type") String searchType
    );

    /**
     * Each filter becomes its own efq parameter: passing "a" and "b" ends the query with
     * efq=a&efq=b, and passing no filters adds none. A null stockOnly drops stock_only.
     */
    @GET("api/product/search/facets")
    Observable<FacetProductSearchBody> getFilteredFacets(
            @Query("q") String query,
            @Query("stock_only") Boolean stockOnly,
            @Query("limit") int limit,
            @Query("region_code") String regionCode,
            @Query("search_type") String searchType,
            @Query("branch_id") String branchId,
            @Query("perform_fallback_searches") boolean performFallbackSearches,
            @Query("efq") String... filters
    );

    /**
     * A null model_start is omitted, and the part number is encoded into a single path segment.
     */
    @GET("api/product/{part_number}/part_models")
    Observable<PartModelsResult> getPartModels(
            @Path("part_number") String partNumber,
            @Query("model_start") String model_start
    );

    @GET("api/product/{part_number}/part_models_typeahead")
    Observable<PartModelsTypeaheadResult> getPartModelsTypeahead(
            @Path("part_number") String partNumber
    );

    @GET("api/product/supersedes_typeahead/")
    Observable<SupersededSearch> typeaheadSupersedes(
            @Query("part_number") String partNumber
    );

    @GET
    Observable<ResponseEnvelope> getByUrl(@Header("X-Service-Bench-Credentials") String bearer, @Url String authorizeUrl);

    /**
     * The map is the JSON body of a POST rather than a query, and the leading slash makes the path
     * resolve from the host root.
     */
    @POST("/api/enterprise-ahri/search")
    Observable<AhriSearchResults> searchAhri(@Body HashMap<String, Object> queryMap);

}
