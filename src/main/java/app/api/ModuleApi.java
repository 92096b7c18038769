/*
 * Fetches the generic module layout with Retrofit, taking every query parameter from the caller's
 * map.
 */
package app.api;

import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ModuleApi {
    @GET("apps/contractor_assist/v1/module")
    Observable<SuccessGenericLayout> getModules(@QueryMap HashMap<String, Object> queryMap);
}
