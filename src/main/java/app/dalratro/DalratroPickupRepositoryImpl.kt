/*
 * Wraps the Dalratro network calls in RxJava streams, logs each outcome through the logger under
 * one tag, and reads and writes a few values through the app preferences. Order fetching checks
 * its arguments first, then copies the stored notification types onto the response before handing
 * it on. A stored check-in flag links two flows: an error-free check-in response sets it, and
 * proximity updates reach the service only while it is set, clearing it after a successful
 * response. So a check-in must come before any proximity call that should go to the network.
 * Several overrides only write a single value into the preferences.
 */
package app.dalratro

import android.content.Context
import app.alnerix.DalratroApi
import app.alnerix.DalratroService
import app.util.AppPreferences
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.orders.ExpressOrder
import alnerix.CancelDalratroOrdersRequest
import alnerix.CustomerOrder
import alnerix.DataResponse
import alnerix.DalratroCheckInRequest
import alnerix.DalratroPickUpGetRequest
import alnerix.DalratroProximityRequest
import alnerix.DalratroStatus
import alnerix.DalratroStatusRequest
import alnerix.DalratroVehicleUpdateRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import logging.Logger
import network.ApiResponse
import retrofit2.Response

/**
 * The constructor context is used for preference reads and writes made by this class's own
 * methods, while the overrides that take a context parameter pass that one instead.
 */
class DalratroPickupRepositoryImpl(
    private val context: Context,
    private val dalratroOrderService: DalratroApi,
    private val customLoggingHandler: Logger,
    private val sharedPreferencesWrapper: AppPreferences,
) : DalratroService {

    /**
     * Validation runs before any network call, so its failure is logged here directly and never
     * reaches the doOnError below. For example, a request with an email but an empty branchId
     * returns an error at once.
     */
    override fun fetchOrders(dalratroPickUpGetRequest: DalratroPickUpGetRequest): Single<ApiResponse> {

        if (dalratroPickUpGetRequest.customerEmail.isEmpty() || dalratroPickUpGetRequest.customerIds.isEmpty() || dalratroPickUpGetRequest.branchId.isEmpty()) {
            customLoggingHandler.sendLogToHandler(
                TAG,
                'e',
                "Customer email, accounts, or branchId arguments cannot be empty",
                true,
            )
            // The cause is an IllegalArgumentException with no message; the outer Throwable
            // carries the same text that was logged.
            return Single.error(
                Throwable(
                    "Customer email, accounts, or branchId arguments cannot be empty",
                    IllegalArgumentException(),
                ),
            )
        }

        // doOnError sits after flatMap, so it logs failures from both the service call and the
        // notification step; doOnSuccess sees the response after notification types are attached.
        return dalratroOrderService.getDalraTroOrder(dalratroPickUpGetRequest)
            .flatMap { attachNotificationTypes(it) }.doOnError { onGetOrdersError(it) }
            .doOnSuccess { onGetOrdersSuccess(it) }
    }

    /**
     * NOTIFY : This method is setting notification Settings on the object fields.
     */
    private fun attachNotificationTypes(result: ApiResponse): Single<ApiResponse> {
        // Stored settings may be absent, in which case the response passes through unchanged.
        val notificationSettings: NotificationSettings? =
            sharedPreferencesWrapper.getNotificationSettings(context)
        val dalraTroNotificationTypes = notificationSettings?.notificationTypes
        // Only a non-null list of types is written, and only when the response has a pickup part.
        // The same response object is changed in place and emitted again.
        dalraTroNotificationTypes?.let { result.dalratroPickupResponse?.notificationTypes = dalraTroNotificationTypes }
        return Single.just(result)
    }

    private fun onGetOrdersSuccess(result: ApiResponse) {
        customLoggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/getDalraTroOrders")
    }

    /**
     * This handler and the other error handlers below all log the throwable's message at level 'e'
     * with the extra flag set to true.
     */
    private fun onGetOrdersError(e: Throwable) {
        customLoggingHandler.sendLogToHandler(
            TAG,
            'e',
            e.message,
            true,
        )
    }

    private fun onPickupError(e: Throwable) {
        customLoggingHandler.sendLogToHandler(
            TAG,
            'e',
            e.message,
            true,
        )
    }

    /**
     * Despite the name, this only stores the given company name.
     */
    override fun resetState(
        context: Context,
        companyName: String,
    ) {
        sharedPreferencesWrapper.setUserCompanyName(context, companyName)
    }

    /**
     * Stores the given full name, which may be null.
     */
    override fun clearCache(
        context: Context,
        fullName: String?,
    ) {
        sharedPreferencesWrapper.setUserFullName(context, fullName)
    }

    /**
     * Returns whatever nearest branch the preferences hold, or null if they hold none.
     */
    override fun getBranchInformation(): DataBranchInformation? =
        sharedPreferencesWrapper.getDalratroNearestBranch(context)

    /**
     * Cancels the given dalratro orders; fails right away when any of the arguments is null.
     */
    override fun submitOrder(
        branchId: String?,
        customerUniqueId: String?,
        customerId: Int?,
        customerOrders: List<CustomerOrder>,
        regionCode: String?,
    ): Completable {
        // customerOrders has a non-null type and is not checked, so an empty list still goes to
        // the service.
        if (branchId == null || customerUniqueId == null || customerId == null || regionCode == null) {
            return Completable.error(Throwable("Arguments are null"))
        }

        val cancelDalratroOrdersRequest = CancelDalratroOrdersRequest(
            branchId,
            customerUniqueId,
            customerOrders,
            regionCode = regionCode,
        )
        // doOnError here only sees failures from the service Single itself. doOnSuccess logs every
        // response, including unsuccessful HTTP codes, which are turned into errors only
        // afterwards and so are not logged as errors.
        return dalratroOrderService.cancelDalratroOrder(cancelDalratroOrdersRequest)
            .doOnError { onPickupError(it) }
            .doOnSuccess { onCancelSuccess(it) }
            .flatMapCompletable { cancelResponseToCompletable(it) }
    }

    private fun onCancelSuccess(response: Response<*>) {
        customLoggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/cancelDalratroOrder")
    }

    /**
     * A non-2xx response becomes an error carrying the HTTP status message. For example, a 404
     * fails with that response's message text.
     */
    private fun cancelResponseToCompletable(response: Response<*>): Completable {
        return if (response.isSuccessful) {
            Completable.complete()
        } else {
            return Completable.error(Throwable(response.message().toString()))
        }
    }

    override fun submitProximity(dalratroProximityRequest: DalratroProximityRequest): Completable {
        /*
         * Only reach out to the service when the user has checked in, otherwise complete
         * right away.
         */

        if (isCheckedInToDalratro()) {
            return dalratroOrderService.getDalratroProximity(dalratroProximityRequest)
                .doOnError { onProximityError(it) }
                .doOnSuccess { onProximitySuccess(it) }.flatMapCompletable {
                    // The stream completes whether or not the response was successful; only the
                    // flag update depends on it.
                    clearRestartFlagOnSuccess(it)
                }
        }

        customLoggingHandler.sendLogToHandler(
            TAG,
            'v',
            "No need to make call. App already restarted and user has not checked into Dalratro again.",
        )
        return Completable.complete()
    }

    /**
     * On an unsuccessful response the flag stays set, so the next proximity call goes to the
     * service again.
     */
    private fun clearRestartFlagOnSuccess(response: Response<*>): Completable {
        if (response.isSuccessful) {
            setAppRestartOrCheckIn(appRestartOrDalratroCheckIn = false)
        }

        return Completable.complete()
    }

    private fun onProximitySuccess(response: Response<*>) {
        customLoggingHandler.sendLogToHandler(TAG, 'v', "oSuccess/GetDalratroStatus")
    }

    private fun onProximityError(e: Throwable) {
        customLoggingHandler.sendLogToHandler(
            TAG,
            'e',
            e.message,
            true,
        )
    }

    /**
     * Unlike the other calls, the conversion runs before doOnError, so both transport failures and
     * rejected responses are logged. doOnComplete fires only when the conversion completes.
     */
    override fun updateVehicleLocation(dalratroVehicleUpdateRequest: DalratroVehicleUpdateRequest): Completable {
        return dalratroOrderService.dalratroUpdateVehicleLocation(dalratroVehicleUpdateRequest)
            .flatMapCompletable {
                vehicleUpdateResponseToCompletable(it)
            }.doOnError {
                onVehicleUpdateError(it)
            }.doOnComplete {
                onVehicleUpdateSuccess()
            }
    }

    private fun onVehicleUpdateSuccess() {
        customLoggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/updateVehicleLocation")
    }

    private fun onVehicleUpdateError(e: Throwable) {
        customLoggingHandler.sendLogToHandler(
            TAG,
            'e',
            e.message,
            true,
        )
    }

    private fun vehicleUpdateResponseToCompletable(responseBody: Response<DataResponse>): Completable {
        // Both conditions must hold. A 200 response whose body has null data still fails, and its
        // message includes the body's string form (or "null" when there is no body).
        return if (responseBody.isSuccessful && responseBody.body()?.data != null) {
            Completable.complete()
        } else {
            Completable.error(Throwable("There was an error in the dalratro update vehicle location. ${responseBody.body()}"))
        }
    }

    /**
     * The status object is passed through untouched; the two hooks only log.
     */
    override fun fetchStatus(dalratroStatusRequest: DalratroStatusRequest): Single<DalratroStatus> {
        return dalratroOrderService.getDalratroStatus(dalratroStatusRequest).doOnError { onStatusError(it) }
            .doOnSuccess { onStatusSuccess(it) }
    }

    private fun onStatusSuccess(getDalratroStatusResponse: DalratroStatus) {
        customLoggingHandler.sendLogToHandler(TAG, 'v', "oSuccess/GetDalratroStatus")
    }

    private fun onStatusError(e: Throwable) {
        customLoggingHandler.sendLogToHandler(
            TAG,
            'e',
            e.message,
            true,
        )
    }

    override fun checkIn(
        dalratroCheckInRequest: DalratroCheckInRequest,
    ): Single<ApiResponse> {
        // doOnSuccess runs before the caller receives the response, so the check-in flag is
        // already updated when the Single emits.
        return dalratroOrderService.dalratroCheckIn(dalratroCheckInRequest)
            .doOnError { onCheckInError(it) }
            .doOnSuccess { onCheckInSuccess(it) }
    }

    private fun onCheckInSuccess(result: ApiResponse) {
        customLoggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/setDalraTroOrders")

        val dalraTroOrdersEntity = result.dalratroPickupResponse
        val expressOrderInfo = dalraTroOrdersEntity?.expressOrders

        // The check-in flag is set only when no express order carries a non-blank dalratro error
        // message. A null or empty order list counts as error-free, so the flag is still set.
        if (!isThereAnyDalratroErrorsInsideTheOrders(expressOrderInfo)) {
            setAppRestartOrCheckIn(true)
        }
    }

    /**
     * Returns true at the first order whose error message is neither null nor blank. For example,
     * orders with messages [" ", "late"] give true at the second order.
     */
    private fun isThereAnyDalratroErrorsInsideTheOrders(orders: List<ExpressOrder>?): Boolean {
        if (orders.isNullOrEmpty()) return false
        orders.forEach {
            if (!it.dalratro.errorMessage.isNullOrBlank()) {
                return true
            }
        }
        return false
    }

    private fun onCheckInError(e: Throwable) {
        customLoggingHandler.sendLogToHandler(
            TAG,
            'e',
            e.message,
            true,
        )
    }

    /**
     * Stores the given phone number, which may be null.
     */
    override fun saveSession(
        context: Context,
        userPhoneNumber: String?,
    ) {
        sharedPreferencesWrapper.setUserPhoneNumber(context, userPhoneNumber)
    }

    /**
     * Despite the name, this stores the given vehicle type.
     */
    override fun clearSession(
        context: Context,
        vehicleType: String,
    ) {
        sharedPreferencesWrapper.setVehicleType(context, vehicleType)
    }

    /**
     * Unlike the other writes, this one takes no context; the result is what
     * attachNotificationTypes later reads back.
     */
    override fun updateNotifications(notificationSettings: NotificationSettings) {
        sharedPreferencesWrapper.saveNotificationSettings(notificationSettings)
    }

    /**
     * The given value is stored through setDalratroTitle.
     */
    override fun storeCredentials(context: Context, authTokenFrameworks: String?) {
        sharedPreferencesWrapper.setDalratroTitle(context, authTokenFrameworks)
    }

    /**
     * This is the gate checked by submitProximity.
     */
    fun isCheckedInToDalratro(): Boolean =
        sharedPreferencesWrapper.isAppRestartOrDalratroCheckIn(context)

    /**
     * This is set to true after an error-free check-in and to false after a successful proximity
     * response.
     */
    fun setAppRestartOrCheckIn(appRestartOrDalratroCheckIn: Boolean) {
        sharedPreferencesWrapper.setAppRestartOrDalratroCheckIn(
            context,
            appRestartOrDalratroCheckIn,
        )
    }

    companion object {
        /**
         * Every log line in this class uses this tag.
         */
        private const val TAG = "DalratroPickupRepository"
    }
}
