package app.api;

import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.d_2;

public interface ModuleApi {
    /**
     * Query parameters come only from the map.
     */
    @GET("apps/contractor_assist/v1/module")
    d_2<SuccessGenericLayout> getModules(@QueryMap HashMap<String, Object> queryMap);
}
