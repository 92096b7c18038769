/*
 * Backs a branch check-in screen. At construction it builds a place order and a pickup order, then
 * reads branch information and a preview date to fix the branch name, id, day hours and address
 * summary. The loader methods fetch user details and notification types on the I/O scheduler and
 * hand results to the main scheduler, which stores them in mutable fields and LiveData.
 * checkAuthorization decides whether this flow applies, and checkIn pushes session details through
 * the notifier before sending a request built from the loaded fields. Callers should run
 * loadUserData and loadNotificationSettings before checkIn, and every subscription is released
 * through one CompositeDisposable in onCleared.
 */
package app.velrotor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.CalendarProvider
import app.account.usecase.CompanyNameProvider
import app.account.usecase.CustomerPhoneProvider
import app.account.usecase.FullNameSource
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCaseContract
import app.account.usecase.LocaleProvider
import app.account.usecase.NotificationSettingsProvider
import app.account.usecase.OrderActionsProvider
import app.account.usecase.RegionCodeProvider
import app.account.usecase.VehicleTypeSource
import app.account.usecase.UserIdProvider
import app.alnerix.DalratroCheckInSource
import app.alnerix.DalratroNotifier
import app.alnerix.DalratroOrdersProvider
import logging.Logger
import app.services.BranchInformationController
import app.util.AppUtils
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.notification.NotificationType
import com.selveno.domain.models.orders.ExpressOrder
import alnerix.DalratroCheckInRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.Singles
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.util.Calendar
import orders.express.ExpressOrderUtil
import app.rx.RelaySubject

/**
 * The loaders use the injected schedulerIoRx3 and schedulerMainRx3, while checkAuthorization and
 * checkIn use Schedulers.io() and the Android main thread directly.
 */
class DalratroUnauthorizedPageViewModel(
    private val context: Context,
    branchInformationController: BranchInformationController,
    private val dalratroUnauthorizedUserUseCases: DalratroNotifier,
    private val getOrderNotificationsUseCase: OrderActionsProvider,
    private val getDalratroCheckInUseCase: DalratroCheckInSource,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val getUserEmailUseCase: LocaleProvider,
    private val getUserIdUseCase: UserIdProvider,
    private val getUserFullNameUseCase: FullNameSource,
    private val getUserPhoneNumberUseCase: CustomerPhoneProvider,
    private val getUserVehicleTypeUseCase: VehicleTypeSource,
    private val getUserCompanyNameUseCase: CompanyNameProvider,
    private val getUserNotificationSettingsUseCase: NotificationSettingsProvider,
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract,
    private val getRegionCodeUseCase: RegionCodeProvider,
    private val getDalratroOrders: DalratroOrdersProvider,
    private val customLoggingHandler: Logger,
    private val getPreviewDateUseCase: CalendarProvider,
    private val schedulerIoRx3: Scheduler,
    private val schedulerMainRx3: Scheduler
) : ViewModel() {
    /**
     * Holds the list last stored by setNotificationTypes. It starts empty, so the notification
     * checks return their empty-list results and the check-in request carries an empty list until
     * a load succeeds.
     */
    private var notificationTypeList: List<NotificationType> = emptyList()
    /**
     * These nullable fields are set only by the loaders' success callbacks. The check-in request
     * reads them as they stand when it is built, so an unfinished or failed load sends null.
     */
    var userEmail: String? = null
    var userFullName: String? = null
    var vehicleType: String? = null
    var companyName: String? = null
    val branchName: String
    private val branchId: String
    /**
     * A single value feeds both dayHours and the address summary, so the two always describe the
     * same day.
     */
    private val dayOfWeek: Int
    val dayHours: String?
    val branchSummary: String?
    val notificationTypesLive = MutableLiveData<List<NotificationType>>()
    val fullNameLive = MutableLiveData<String>()
    val companyNameLive = MutableLiveData<String>()
    val phoneNumberLive = MutableLiveData<String>()
    val vehicleTypeLive = MutableLiveData<String>()
    val orderSubject: RelaySubject<String> = RelaySubject.create()
    val pickupSubject: RelaySubject<String> = RelaySubject.create()
    /**
     * notificationsLoadedLive is true once types are stored, and false when the order-notification
     * fallback finds none or fails. loadingLive spans notification loading and check-in, and
     * timeoutLive is only ever set to true.
     */
    val notificationsLoadedLive = MutableLiveData<Boolean>()
    val checkInSucceededLive = MutableLiveData<Boolean>()
    val loadingLive = MutableLiveData<Boolean>()
    val timeoutLive = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()
    /**
     * Written with postValue by checkAuthorization. The error LiveData receives the throwable on
     * every failure, including the not-authorized case.
     */
    var onIsAuthorizedUser = MutableLiveData<Boolean>()
    var onIsAuthorizedUserResponseError = MutableLiveData<Throwable?>()
    /**
     * Built in init with the place order first. getSelectedOrders filters this fixed two-element
     * list.
     */
    private val expressOrders: List<ExpressOrder>
    val placeOrder: ExpressOrder
    val pickupOrder: ExpressOrder
    private val branchInformation: DataBranchInformation?
    private val previewDate: Calendar?

    private fun getSelectedOrders(): List<ExpressOrder> {
        // Returns zero, one or both orders, keeping place-then-pickup order according to each
        // order's isSelected flag.
        return expressOrders
            .filter { order: ExpressOrder -> order.isSelected }
    }

    /**
     * Stores the phone number as the place order's contactId, which needsPickupNotice validates
     * and sendCheckInDetails passes to clearSession. Errors are only logged, so contactId keeps
     * its previous value.
     */
    private fun loadPhoneNumber() {
        disposables.add(
            getUserPhoneNumberUseCase.invoke()
                .subscribeOn(schedulerIoRx3)
                .observeOn(schedulerMainRx3)
                .subscribe(
                    { phoneNumber ->
                        placeOrder.contactId = phoneNumber
                        phoneNumberLive.value = placeOrder.contactId
                    }
                ) { throwable ->
                    customLoggingHandler.log(
                        TAG,
                        'e',
                        throwable.message, true
                    )
                }
        )
    }

    /**
     * Keeps the vehicle type for initSession and the check-in request, and mirrors it to
     * vehicleTypeLive. Failures are only logged.
     */
    private fun loadVehicleType() {
        disposables.add(
            getUserVehicleTypeUseCase.invoke()
                .subscribeOn(schedulerIoRx3)
                .observeOn(schedulerMainRx3)
                .subscribe(
                    { vehicleType ->
                        this.vehicleType = vehicleType
                        vehicleTypeLive.value = this.vehicleType
                    }
                ) { throwable -> customLoggingHandler.log(TAG, 'e', throwable.message, true) }
        )
    }

    /**
     * Both loaders call this only with a non-empty list. It stores the list for the checks and the
     * check-in request, then publishes it.
     */
    private fun setNotificationTypes(notificationTypes: List<NotificationType>) {
        notificationsLoadedLive.value = true
        notificationTypeList = notificationTypes
        notificationTypesLive.value = notificationTypes
    }

    /**
     * Publishes the provider's result to companyNameLive and keeps it in the userEmail field.
     * sendCheckInDetails passes that field to resetState, and the check-in request includes it.
     */
    private fun loadCompanyName() {
        disposables.add(
            getUserCompanyNameUseCase.invoke()
                .subscribeOn(schedulerIoRx3)
                .observeOn(schedulerMainRx3)
                .subscribe(
                    { userEmail ->
                        this.userEmail = userEmail
                        companyNameLive.value = this.userEmail
                    }
                ) { throwable ->
                    customLoggingHandler.log(
                        TAG,
                        'e',
                        throwable.message, true
                    )
                }
        )
    }

    /**
     * branchId holds the branch id taken from the branch information, not the display name.
     */
    private fun getDalratroCheckInRequest(userName: String): DalratroCheckInRequest {
        // Every argument is read at call time, and the region code is fetched synchronously on
        // whichever thread runs checkIn's flatMap.
        return DalratroCheckInRequest(
            branchId, userFullName, userName, userEmail, getRegionCodeUseCase.invoke(),
            vehicleType, companyName, getSelectedOrders(), notificationTypeList
        )
    }

    /**
     * Keeps the full name for saveSession and the check-in request, and mirrors it to
     * fullNameLive.
     */
    private fun loadFullName() {
        disposables.add(
            getUserFullNameUseCase.invoke()
                .subscribeOn(schedulerIoRx3)
                .observeOn(schedulerMainRx3)
                .subscribe(
                    { userFullName ->
                        this.userFullName = userFullName
                        fullNameLive.value = this.userFullName
                    }
                ) { throwable ->
                    customLoggingHandler.log(
                        TAG,
                        'e',
                        throwable.message, true
                    )
                }
        )
    }

    /**
     * Tries the stored settings first and falls back to loadOrderNotifications when they hold no
     * types or the call fails. In both fallback paths loadingLive stays true until
     * loadOrderNotifications clears it.
     */
    fun loadNotificationSettings() {
        loadingLive.value = true
        disposables.add(
            getUserNotificationSettingsUseCase.invoke()
                .subscribeOn(schedulerIoRx3)
                .observeOn(schedulerMainRx3)
                .subscribe(
                    { settings ->
                        if (settings.notificationTypes == null || settings.notificationTypes
                                .isEmpty()
                        ) {
                            loadOrderNotifications()
                            return@subscribe
                        }
                        loadingLive.value = false
                        setNotificationTypes(settings.notificationTypes)
                    },
                    { throwable ->
                        loadOrderNotifications()
                        customLoggingHandler.log(
                            TAG,
                            'e',
                            throwable.message, true
                        )
                    })
        )
    }

    /**
     * Only the first subscription's types are used: subscriptions [A, B] yield A's types. A null
     * or empty subscription list leaves the empty ArrayList, which reports not loaded and leaves
     * the stored list unchanged.
     */
    fun loadOrderNotifications() {
        disposables.add(
            getOrderNotificationsUseCase.invoke()
                .subscribeOn(schedulerIoRx3)
                .observeOn(schedulerMainRx3)
                .subscribe(
                    { result ->
                        loadingLive.value = false
                        var notificationTypes: List<NotificationType>? = ArrayList()
                        if (result.subscriptions != null && result.subscriptions!!
                                .isNotEmpty()
                        ) {
                            notificationTypes = result.subscriptions!!
                                .get(0)!!
                                .notificationTypes
                        }
                        if (notificationTypes == null || notificationTypes.isEmpty()) {
                            notificationsLoadedLive.value = false
                            return@subscribe
                        }
                        setNotificationTypes(notificationTypes)
                    }
                ) { throwable ->
                    loadingLive.value = false
                    notificationsLoadedLive.value = false
                    // A socket timeout is the only failure that raises timeoutLive; every other
                    // failure just reports not loaded.
                    if (throwable is SocketTimeoutException) {
                        timeoutLive.value = true
                    }
                    customLoggingHandler.log(
                        TAG,
                        'e',
                        throwable.message, true
                    )
                }
        )
    }

    /**
     * Starts four independent loads that can finish in any order. None of the fields is guaranteed
     * to be set when this method returns.
     */
    fun loadUserData() {
        loadFullName()
        loadCompanyName()
        loadPhoneNumber()
        loadVehicleType()
    }

    /**
     * Reads the state synchronously through value(), which sendCheckInDetails relies on. checkIn
     * and checkAuthorization use the Single from invoke() instead.
     */
    fun isUserAuthenticated(): Boolean {
        return isUserAuthenticatedUseCase.value()
    }

    fun hasNotificationEnabled(): Boolean {
        // Returns true when any stored type is subscribed, and false for an empty list.
        return notificationTypeList.any { it.subscribed }
    }

    fun hasPrimaryNotification(): Boolean {
        // Returns true only when the first subscribed email type exists and its selected flag is
        // false. When no such type exists, the null comparison yields false.
        return notificationTypeList.firstOrNull { it.isEmail && it.subscribed }?.selected == false
    }

    /**
     * smsTypeSelected is true when no subscribed SMS type exists (null != false) or when that type
     * is selected. contactIdValid is true unless the place order is selected with a contactId that
     * is not ten digits. For example, a subscribed SMS type with selected false gives true, and so
     * does a selected place order whose contactId is "12345".
     */
    fun needsPickupNotice(): Boolean {
        val smsTypeSelected =
            notificationTypeList.firstOrNull { it.isSms && it.subscribed }?.selected != false
        val contactIdValid =
            if (placeOrder.isSelected) AppUtils.isTenDigitNumber(placeOrder.contactId) else true
        return (!smsTypeSelected || !contactIdValid)
    }

    fun checkAuthorization() {
        disposables.add(
            Singles.zip(
                isUserAuthenticatedUseCase.invoke(),
                isUserECommerceUseCase.invoke()
            )
                .subscribeOn(Schedulers.io())
                .flatMap { (isUserAuthenticated, isUserECommerce) ->
                    if (isUserAuthenticated && isUserECommerce) {
                        // Orders are fetched only when the user is both authenticated and
                        // e-commerce. Any other combination fails with an error, which reaches the
                        // error callback below.
                        getDalratroOrders.invoke()
                    } else {
                        Single.error(Throwable("User is not authorized"))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { (dalratroOrders) ->
                        if (!dalratroOrders?.expressOrders.isNullOrEmpty()) {
                            // Reports true only when the first component of the orders result
                            // holds a non-null, non-empty express order list.
                            onIsAuthorizedUser.postValue(true)
                        } else {
                            onIsAuthorizedUser.postValue(false)
                        }
                    }) { throwable ->
                    onIsAuthorizedUser.postValue(false)
                    onIsAuthorizedUserResponseError.postValue(throwable)
                })
    }

    fun sendCheckInDetails() {
        val notificationType =
            notificationTypeList.firstOrNull { it.isSms }
        // The SMS type's key is cleared only when it is non-empty and that type is subscribed.
        if (notificationType?.keyValue?.isNotEmpty() == true && notificationType.subscribed) {
            dalratroUnauthorizedUserUseCases.clearSession(
                context,
                notificationType.keyValue
            )
        }
        // sendCheckInDetails runs synchronously on the caller's thread, and each null field below
        // simply skips its notifier call.
        if (placeOrder.isSelected) {
            dalratroUnauthorizedUserUseCases.clearSession(context, placeOrder.contactId)
        }
        vehicleType?.let { dalratroUnauthorizedUserUseCases.initSession(context, it) }
        userEmail?.let { dalratroUnauthorizedUserUseCases.resetState(context, it) }
        // saveSession is called only for authenticated users, using the synchronous check.
        if (isUserAuthenticated()) {
            userFullName?.let { dalratroUnauthorizedUserUseCases.saveSession(context, it) }
        }
        // Passes a fresh settings object that carries the current type list, so the notifier
        // receives the same types the check-in request will send.
        val notificationSettings = NotificationSettings()
        notificationSettings.notificationTypes = notificationTypeList
        dalratroUnauthorizedUserUseCases.updateNotifications(notificationSettings)
    }

    fun checkIn() {
        // The session details are sent before the request is subscribed to, so those notifier
        // calls happen even if the check-in itself fails.
        loadingLive.value = true
        sendCheckInDetails()
        val userNameSingle = Singles.zip(
            isUserAuthenticatedUseCase.invoke(),
            getUserIdUseCase.invoke()
        )
        disposables.add(
            userNameSingle
                .flatMap { (isAuthenticated, userId) ->
                    if (isAuthenticated) {
                        // Authenticated users are named by getUserEmailUseCase.value(). Everyone
                        // else is named by user id, so id 42 becomes "Guest: 42".
                        return@flatMap getDalratroCheckInUseCase.checkIn(
                            getDalratroCheckInRequest(getUserEmailUseCase.value())
                        )
                    }
                    getDalratroCheckInUseCase.checkIn(getDalratroCheckInRequest("Guest: $userId"))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // loadingLive is cleared on both success and failure, and
                        // checkInSucceededLive carries the outcome.
                        loadingLive.value = false
                        checkInSucceededLive.value = true
                    }
                ) { throwable ->
                    loadingLive.value = false
                    checkInSucceededLive.value = false
                    customLoggingHandler.log(
                        TAG,
                        'e',
                        throwable.message, true
                    )
                }
        )
    }

    /**
     * Disposes every loader, authorization and check-in subscription, because each one was added
     * to disposables.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        private const val TAG = "DalratroUnauthorizedPageViewModel"
        /**
         * Resets each order's fields through ExpressOrderUtil with its label, then returns the two
         * orders with place first and pickup second.
         */
        private fun buildOrders(
            placeOrder: ExpressOrder,
            pickupOrder: ExpressOrder
        ): List<ExpressOrder> {
            ExpressOrderUtil.resetOrderFields(placeOrder, "place order", "")
            ExpressOrderUtil.resetPickupOrderFields(pickupOrder, "pickup order", "", "")
            return listOf(placeOrder, pickupOrder)
        }
    }

    /**
     * This block runs after all property initializers declared above it, so the LiveData objects
     * and disposables already exist. It assigns every val field that has no initializer.
     */
    init {
        placeOrder = ExpressOrder()
        pickupOrder = ExpressOrder()
        expressOrders = buildOrders(placeOrder, pickupOrder)
        // Branch information is read once at construction, so later changes do not reach branchId,
        // branchName, dayHours or branchSummary.
        branchInformation = dalratroUnauthorizedUserUseCases.getBranchInformation()
        // branchId takes the branch id and branchName takes the branch name; both become
        // empty strings when no branch information is available.
        branchId = branchInformation?.branchId ?: ""
        branchName = branchInformation?.branchName ?: ""
        previewDate = getPreviewDateUseCase.invoke()
        // Without a preview date the day falls back to 10, outside Calendar's day-of-week range
        dayOfWeek = if (previewDate != null) previewDate.get(Calendar.DAY_OF_WEEK) else 10
        // getDayName receives dayOfWeek as computed, including its fallback value. When there is
        // no branch information, dayHours is null.
        dayHours =
            branchInformation?.getDayName(dayOfWeek)
        var summary: String?

        try {
            // Any exception from the formatter leaves branchSummary null instead of failing
            // construction.
            summary = branchInformationController.formatAddressWithSeparator(
                context, dayOfWeek, branchInformation, false,
                "to"
            )
        } catch (exception: Exception) {
            summary = null
        }
        branchSummary = summary
    }
}
