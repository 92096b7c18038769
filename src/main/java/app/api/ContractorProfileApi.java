/*
 * One Retrofit GET for the profile endpoint, whose query comes entirely from the caller's map.
 */
package app.api;

import com.selveno.domain.models.brands.BrandsResult;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ContractorProfileApi {

    @GET("apps/contractor_assist/v1/profile")
    Observable<BrandsResult> getProfile(@QueryMap HashMap<String, Object> queryMap);
}
