/*
 * Declares the Retrofit endpoints for dalratro orders: fetch, check-in, proximity, vehicle
 * location, status and cancellation. Every call is a POST that takes a request body and returns an
 * RxJava Single, so nothing is sent until something subscribes. The return shapes differ: some
 * calls give a parsed body, while others give a raw Response whose status code the caller must
 * check.
 */
package app.alnerix

import alnerix.CancelDalratroOrdersRequest
import alnerix.DataResponse
import alnerix.DalratroCheckInRequest
import alnerix.DalratroPickUpGetRequest
import alnerix.DalratroProximityRequest
import alnerix.DalratroStatus
import alnerix.DalratroStatusRequest
import alnerix.DalratroVehicleUpdateRequest
import io.reactivex.rxjava3.core.Single
import network.ApiResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface DalratroApi {
    /**
     * In Retrofit, a path that starts with a slash resolves from the host root and ignores any
     * path in the base URL. A path without the slash resolves relative to the base URL's path.
     */
    @POST("/apps/contractor_assist/v1/order/getdocksideorders")
    fun getDalraTroOrder(
        @Body dalratroPickUpGetRequest: DalratroPickUpGetRequest
    ): Single<ApiResponse>

    @POST("/apps/contractor_assist/v1/order/docksidecheckin")
    fun dalratroCheckIn(
        @Body dalratroCheckInRequest: DalratroCheckInRequest
    ): Single<ApiResponse>

    /**
     * Response<Void> has no body, so the caller can only judge success by the HTTP status code.
     */
    @POST("apps/contractor_assist/v1/order/docksideproximity")
    fun getDalratroProximity(
        @Body dalratroProximityRequest: DalratroProximityRequest
    ): Single<Response<Void>>

    @POST("apps/contractor_assist/v1/order/docksidevehiclelocation")
    fun dalratroUpdateVehicleLocation(
        @Body dalratroVehicleUpdateRequest: DalratroVehicleUpdateRequest
    ): Single<Response<DataResponse>>

    @POST("apps/contractor_assist/v1/order/docksidecheckinstatus")
    fun getDalratroStatus(
        @Body dalratroStatusRequest: DalratroStatusRequest
    ): Single<DalratroStatus>

    @POST("/apps/contractor_assist/v1/order/docksideordercancel")
    fun cancelDalratroOrder(
        @Body cancelDalratroOrdersRequest: CancelDalratroOrdersRequest,
    ): Single<Response<Void?>>
}
