/*
 * Retrofit interface that posts usage-tracking bodies to one endpoint in three forms, each
 * returning an RxJava Single that sends nothing until subscribed.
 */
package usage.api

import app.usagetracking.UsageTrackingForSalesforceCaseIdRequestBody
import app.usagetracking.UsageTrackingRequestBody
import io.reactivex.rxjava3.core.Single
import java.util.HashMap
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface UsageTrackingApi {
    @POST("/apps/contractor_assist/v1/UsageTracking")
    fun postUsage(@Body usageTrackingRequestBody: UsageTrackingRequestBody): Single<Any>

    @POST("/apps/contractor_assist/v1/UsageTracking")
    fun postUsageMap(@Body usageTrackingRequestBody: HashMap<String, Any>): Single<Any>

    /**
     * Wrapping in Response lets the caller read the HTTP status and headers alongside the body.
     */
    @POST("/apps/contractor_assist/v1/UsageTracking")
    fun postUsageResponse(@Body usageTrackingRequestBody: UsageTrackingForSalesforceCaseIdRequestBody) : Single<Response<Any>>
}
