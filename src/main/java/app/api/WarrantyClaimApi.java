package app.api;

import com.selveno.domain.models.claims.ClaimBodyPostModel;
import com.selveno.domain.models.claims.ClaimModelData;
import com.selveno.domain.models.claims.ClaimsModelData;
import com.selveno.domain.models.claims.SubmitClaimResult;
import com.selveno.domain.models.claims.WarrantyDefectCode;

import java.util.List;

import warrantyauth.AuthenticateRequest;

import app.data.ClaimDetailsResult;
import app.data.SaveClaimResult;
import app.data.TransferCodeResult;
import app.data.UserSession;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.d_2;

public interface WarrantyClaimApi {
    /**
     * Each list element becomes its own repeated manufacturer_id or item_mpn parameter.
     */
    @GET("api/warranty/defectcodes")
    d_2<WarrantyDefectCode> getDefectCodes(
            @Query("manufacturer_id") List<String> manufacturerId,
            @Query("item_mpn") List<String> itemMpn);

    /**
     * The claim number goes in both the path and the claim_num query; a null header or query value
     * is left out.
     */
    @GET("/api/warranty/claim/{claim_num}")
    d_2<ClaimDetailsResult> getClaim(
            @Header("X-Service-Bench-Credentials") String bearer,
            @Path("claim_num") String claimNum,
            @Query("claim_num") String claimId,
            @Query("manufacturer_id") List<String> manufacturerId,
            @Query("username") String username);

    /**
     * Returns the claims of the user identified by email, filtered to the listed manufacturers.
     */
    @GET("/api/warranty/claim/user_claim")
    d_2<ClaimsModelData> getUserClaims(
            @Query("manufacturer_id") List<String> manufacturerId,
            @Query("user_email_address") String emailAddress);

    /**
     * Absolute path, unlike saveClaim and authenticate, which resolve under the base URL's path.
     */
    @POST("/api/warranty/claim")
    d_2<SubmitClaimResult> submitClaim(
            @Header("X-Service-Bench-Credentials") String bearer,
            @Body ClaimBodyPostModel body);

    @POST("api/warranty/claim/save")
    d_2<SaveClaimResult> saveClaim(@Body ClaimBodyPostModel body);

    /**
     * The returned code is what importClaim takes to pull a claim onto another account.
     */
    @POST("/api/warranty/claim/generate_transfer_code")
    d_2<TransferCodeResult> generateTransferCode(@Body UserSession userSession);

    /**
     * The response type is Object, so the body is not mapped to a model.
     */
    @POST("api/warranty/authenticate")
    d_2<Object> authenticate(@Body AuthenticateRequest authenticationModelBody);

    /**
     * The id fills the path segment; a null id fails when the request is built.
     */
    @PUT("/api/warranty/claim/user_claim/{id}")
    d_2<ClaimModelData> updateUserClaim(
            @Body ClaimBodyPostModel body, @Path("id") Integer id);

    @POST("/api/warranty/claim/import/{transfer_code}")
    d_2<ClaimModelData> importClaim(@Path("transfer_code") String transferCode);
}
