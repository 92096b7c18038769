/*
 * Retrofit endpoints for the app's user record: registration, device updates, settings, preferred
 * branch, launch count, feedback, customer info, email validation and remote logging. On the
 * create and update calls, device data travels as query parameters rather than in a body.
 * updateUserInformation is a default method that forwards to updateUserInfo. Some paths are
 * relative and some start with a slash, so the two kinds resolve differently against the base URL.
 */
package app.api;

import com.selveno.domain.models.userInfo.ApplicationInfo;
import com.selveno.domain.models.userInfo.CustomerInfo;
import com.selveno.domain.models.userInfo.Feedback;
import com.selveno.domain.models.userInfo.UserInfo;
import com.selveno.domain.models.userInfo.UserInfoSettings;

import java.util.HashMap;
import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import data.validation.EmailValidationRequest;
import data.validation.EmailValidationResponse;
import launchcount.LaunchCountResult;

public interface UserInfoApi {

    /**
     * This relative path is added after the base URL's path. getUserSettings below uses a
     * slash-prefixed path that resolves from the host root instead.
     */
    @GET("apps/contractor_assist/v1/userinfo/{user_id}")
    Observable<ApplicationInfo> getApplicationInfo(@Path("user_id") String user_id, @Query("app_id") String app_id);

    /**
     * Along with submitFeedback, this is the only call here that sends a JSON body.
     */
    @POST("/api/v1/notification/validations/email")
    Observable<EmailValidationResponse> validateEmail(@Body EmailValidationRequest body);

    /**
     * All three values go in the query, user_id included as an int, and the path carries no id.
     */
    @PUT("apps/contractor_assist/v1/userinfo/preferred_branch")
    Observable<UserInfo> updatePreferredBranch(@Query("app_id") String app_id, @Query("branch_id") String branch_id, @Query("user_id") int user_id);

    /**
     * user_id is an int here, but a String in getApplicationInfo and incrementLaunchCount for the
     * same path segment name.
     */
    @GET("/apps/contractor_assist/v1/userinfo/{user_id}/settings")
    Observable<UserInfoSettings> getUserSettings(@Path("user_id") int user_id, @Query("app_id") String app_id);

    /**
     * Language and market are query parameters, and a null one is left out of the URL.
     */
    @PUT("/apps/contractor_assist/v1/userinfo/{user_id}/settings")
    Observable<Object> updateUserSettings(@Path("user_id") int user_id, @Query("app_id") String app_id, @Query("app_language") String app_language, @Query("app_market") String app_market);

    /**
     * A PUT with no body, so the increment is expressed by the path alone.
     */
    @PUT("apps/contractor_assist/v1/userinfo/{user_id}/launch-count/increment")
    Observable<LaunchCountResult> incrementLaunchCount(@Path("user_id") String user_id, @Query("app_id") String app_id);

    /**
     * Every device field is a query parameter, e.g. gps_enabled=true&push_enabled=false. The
     * booleans are always present, and null Strings are dropped.
     */
    @PUT("apps/contractor_assist/v1/userinfo")
    Observable<Object> updateUserInfo(@Query("app_id") String app_id, @Query("app_language") String app_language,
                                                  @Query("app_version") String app_version, @Query("device_type") String device_type,
                                                  @Query("device_os") String device_os,
                                                  @Query("gps_enabled") boolean gps_enabled, @Query("push_enabled") boolean push_enabled,
                                                  @Query("username") String username, @Query("user_id") String user_id);

    /**
     * Takes the same query as updateUserInfo without user_id, as a POST to the same path.
     */
    @POST("apps/contractor_assist/v1/userinfo")
    Observable<Object> createUserInfo(@Query("app_id") String app_id, @Query("app_language") String app_language,
                                                  @Query("app_version") String app_version, @Query("device_type") String device_type,
                                                  @Query("device_os") String device_os,
                                                  @Query("gps_enabled") boolean gps_enabled, @Query("push_enabled") boolean push_enabled,
                                                  @Query("username") String username);

    @POST("apps/contractor_assist/v1/userinfo/feedback")
    Observable<Object> submitFeedback(@Body Feedback body);

    /**
     * Every customer filter comes from the caller's map and is sent to the slash-prefixed
     * ecommerce path.
     */
    @GET("/api/v1/ecommerce/customer")
    Observable<CustomerInfo> getCustomerInfo(@QueryMap HashMap<String, Object> queryMap);

    /**
     * The message is sent as a query parameter, so Retrofit URL-encodes it into the query string,
     * and there is no body.
     */
    @POST("/apps/contractor_assist/v1/log")
    Observable<Object> postLog(@Query("level") String level, @Query("area") String area, @Query("message") String message);


    /**
     * Registers this device, like createUserInfo, with the answer read as a JSONObject (its
     * data.user_id is the new user id).
     */
    @POST("apps/contractor_assist/v1/userinfo")
    Observable<JSONObject> postNewUserInfo(@Query("app_id") String app_id, @Query("app_language") String app_language,
                                           @Query("app_version") String app_version, @Query("device_type") String device_type,
                                           @Query("device_os") String device_os,
                                           @Query("gps_enabled") boolean gps_enabled, @Query("push_enabled") boolean push_enabled,
                                           @Query("username") String username);

    /**
     * Updates the device record (updateUserInfo) under the name the session calls.
     */
    default Observable<Object> updateUserInformation(String app_id, String app_language, String app_version, String device_type,
                                                     String device_os, boolean gps_enabled, boolean push_enabled, String username,
                                                     String user_id) {
        // Arguments must keep updateUserInfo's order. Seven of the nine are Strings, so a swapped
        // pair would still compile and send the wrong values.
        return updateUserInfo(app_id, app_language, app_version, device_type, device_os, gps_enabled, push_enabled, username, user_id);
    }
}
