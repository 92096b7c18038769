/*
 * Retrofit endpoints for warranty claims: defect codes, fetching, listing, saving, submitting,
 * transferring, importing and authenticating. Manufacturer ids are Lists, so each element becomes
 * its own manufacturer_id query parameter. The fetch and submit calls carry credentials in a
 * request header.
 */
package app.api;

import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.ClaimModelData;
import com.selveno.domain.models.claims.ClaimsModelData;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyDefectCode;

import java.util.List;

import auth.AuthRequest;

import app.data.ClaimListResponse;
import app.data.SaveClaimResponse;
import app.data.TransferClaimResponse;
import app.data.TransferClaimRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface WarrantyClaimApi {
    /**
     * Both lists expand to repeated keys, e.g. [m1, m2] gives
     * manufacturer_id=m1&manufacturer_id=m2.
     */
    @GET("api/warranty/defectcodes")
    Observable<WarrantyDefectCode> getDefectCodes(
            @Query("manufacturer_id") List<String> manufacturerId,
            @Query("item_mpn") List<String> itemMpn);

    /**
     * The claim number is sent twice: claimNum fills the path and claimId the claim_num query, so
     * "A1","A1" gives /api/warranty/claim/A1?claim_num=A1.
     */
    @GET("/api/warranty/claim/{claim_num}")
    Observable<ClaimListResponse> getClaim(
            @Header("X-Service-Bench-Credentials") String bearer,
            @Path("claim_num") String claimNum,
            @Query("claim_num") String claimId,
            @Query("manufacturer_id") List<String> manufacturerId,
            @Query("username") String username);

    @GET("/api/warranty/claim/user_claim")
    Observable<ClaimsModelData> getUserClaims(
            @Query("manufacturer_id") List<String> manufacturerId,
            @Query("user_email_address") String emailAddress);

    @POST("/api/warranty/claim")
    Observable<SubmitClaimResult> submitClaim(
            @Header("X-Service-Bench-Credentials") String bearer,
            @Body ClaimBodyPostModel body);

    /**
     * Posts the same ClaimBodyPostModel as submitClaim, but without the credentials header and to
     * a relative path.
     */
    @POST("api/warranty/claim/save")
    Observable<SaveClaimResponse> saveClaim(@Body ClaimBodyPostModel body);

    @POST("/api/warranty/claim/generate_transfer_code")
    Observable<TransferClaimResponse> generateTransferCode(@Body TransferClaimRequest transferClaimRequest);

    @POST("api/warranty/authenticate")
    Observable<Object> authenticate(@Body AuthRequest authenticationModelBody);

    /**
     * Retrofit binds parameters by annotation, so the body may come before the path id. A null id
     * throws before the request is sent.
     */
    @PUT("/api/warranty/claim/user_claim/{id}")
    Observable<ClaimModelData> updateUserClaim(
            @Body ClaimBodyPostModel body, @Path("id") Integer id);

    @POST("/api/warranty/claim/import/{transfer_code}")
    Observable<ClaimModelData> importClaim(@Path("transfer_code") String transferCode);
}
