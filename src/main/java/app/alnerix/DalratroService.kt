/*
 * Gathers the whole dalratro surface into one interface. It covers session storage keyed by a
 * Context and a dalratro string, notification settings and branch lookup. It also covers the
 * network calls for orders, check-in, proximity, vehicle location and status. Some signatures here
 * differ from the narrower interfaces: for example, storeCredentials accepts a nullable string,
 * but DalratroSession's version does not.
 */
package app.alnerix

import android.content.Context
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings
import alnerix.CustomerOrder
import alnerix.DalratroCheckInRequest
import alnerix.DalratroPickUpGetRequest
import alnerix.DalratroProximityRequest
import alnerix.DalratroStatus
import alnerix.DalratroStatusRequest
import alnerix.DalratroVehicleUpdateRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import network.ApiResponse

interface DalratroService {
    /**
     * The dalratro string is nullable here, in storeCredentials and in clearCache, but not in
     * clearSession or resetState. Implementations must handle a null value in those three methods.
     */
    fun saveSession(context: Context, dalratro: String?)
    fun clearSession(context: Context, dalratro: String)
    fun fetchStatus(request: DalratroStatusRequest): Single<DalratroStatus>
    fun updateNotifications(dalratro: NotificationSettings)
    fun storeCredentials(context: Context, dalratro: String?)
    /**
     * Context-and-dalratro signature matches saveSession and clearSession, alongside clearCache.
     */
    fun resetState(context: Context, dalratro: String)
    /**
     * May return null when no branch information is available.
     */
    fun getBranchInformation(): DataBranchInformation?

    fun submitOrder(
        customerFirstName: String?,
        customerLastName: String?,
        orderNumber: Int?,
        items: List<CustomerOrder>,
        actionType: String?
    ): Completable

    fun fetchOrders(request: DalratroPickUpGetRequest): Single<ApiResponse>
    /**
     * Completable here, whereas DalratroApi returns Response<DataResponse>; the body is not
     * surfaced to callers.
     */
    fun updateVehicleLocation(request: DalratroVehicleUpdateRequest): Completable
    fun checkIn(request: DalratroCheckInRequest): Single<ApiResponse>
    /**
     * Only completion or an error reaches the caller; no response body is exposed.
     */
    fun submitProximity(request: DalratroProximityRequest): Completable
    fun clearCache(context: Context, dalratro: String?)
}
