/*
 * Loads express pickup orders, turns them into list rows and runs check-in, publishing every
 * result through LiveData. loadOrders stores the response in orderData and builds the rows. The
 * query helpers then read orderData and the shared walkInOrder. checkInDalratro first persists
 * session and notification settings, then sends the request. Branch and user fields are computed
 * once at construction. Every subscription joins one CompositeDisposable that is disposed in
 * onCleared.
 */
package app.velrotor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.orders.ExpressOrder
import app.alnerix.BranchInfoProvider
import app.alnerix.DalratroOrdersProvider
import app.alnerix.DalratroSessionController
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import alnerix.DalratroCheckInRequest
import alnerix.DalratroPickupModel
import alnerix.DalratroPickupResponse
import alnerix.DalratroRowType
import alnerix.VehicleSpecs
import com.selveno.presentation.R
import app.services.BranchInformationController
import app.account.usecase.CalendarProvider
import app.account.usecase.ExpressOrderSource
import app.account.usecase.LocaleProvider
import app.account.usecase.NameProvider
import app.account.usecase.RegionCodeProvider
import java.net.SocketTimeoutException
import java.util.Calendar
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * The injected schedulers are used by loadOrders and checkInDalratro only. podEnabled is only
 * exposed through isPodEnabled.
 */
class DalratroViewModel(private val context: Context,
                        private val getNameUseCase: NameProvider,
                        private val getDalratroOrdersUseCase: DalratroOrdersProvider,
                        private val getNearestBranchInformationUseCase: BranchInfoProvider,
                        private val getRegionCodeUseCase: RegionCodeProvider,
                        private val getUserEmailUseCase: LocaleProvider,
                        private val branchInformationController: BranchInformationController,
                        private val getOrderDetailsUseCase: ExpressOrderSource,
                        private val dalratroPageUseCases : DalratroSessionController,
                        private val getPreviewDateUseCase: CalendarProvider,
                        private val schedulerIo: Scheduler,
                        private val schedulerMain: Scheduler,
                        private val podEnabled: Boolean
) : ViewModel() {
    /**
     * Holds the rows from buildListItems. getSelectedItem reads the instructions row back from
     * here.
     */
    val itemsLiveData = MutableLiveData<List<DalratroPickupModel>>()
    val hasOrdersLiveData = MutableLiveData<Boolean>()
    val detailsLoadedLiveData = MutableLiveData<Boolean>()

    /**
     * Cached across calls. hasActiveNotification overwrites it, so with no notification list it
     * returns whatever the last call left.
     */
    private var notificationFlag = false
    private val disposables = CompositeDisposable()

    /**
     * The same instance is attached to the instructions row and read by sendDalratroNotifications,
     * isCheckInBlocked and getDalratroOrders.
     */
    private val walkInOrder = ExpressOrder()
    /**
     * Evaluated once. It may be null, which is why the branch fields below fall back to "" or
     * null.
     */
    private val branchInfo = getNearestBranchInformationUseCase()

    /**
     * Set only when loadOrders succeeds with a non-empty order list. Otherwise it stays null, or
     * keeps a previous successful response.
     */
    private var orderData: DalratroPickupResponse? = null
    private var hasDalratroOrder = false

    val selectedOrderLiveData = MutableLiveData<ExpressOrder?>()
    val emptyLiveData = MutableLiveData<Boolean>()
    val loadingLiveData = MutableLiveData<Boolean>()
    val enabledLiveData = MutableLiveData<Boolean>()
    val canCheckInLiveData = MutableLiveData<Boolean>()
    val errorMessageLiveData = MutableLiveData<String?>()

    val timeoutLiveData = MutableLiveData<Boolean>()

    val branchId = branchInfo?.branchId ?: ""
    val regionCode = getRegionCodeUseCase()
    /**
     * The space is always inserted, so missing names still leave it in place.
     */
    val fullName = getNameUseCase.firstName() + " " + getNameUseCase.lastName()

    val userEmail = getUserEmailUseCase.value()
    val branchName = branchInfo?.branchName ?: ""
    val branchPhoneNumber = branchInfo?.phone ?: ""

    private val previewDate = getPreviewDateUseCase()
    /**
     * Calendar.DAY_OF_WEEK yields 1 to 7. Without a preview date, 10 is used, which lies outside
     * that range, and it is passed to getDayName and formatAddressWithSeparator.
     */
    private val dayOfWeek = previewDate?.get(Calendar.DAY_OF_WEEK) ?: 10

    val branchDay = branchInfo?.getDayName(dayOfWeek)
    /**
     * Any formatting failure leaves branchHours null instead of failing the ViewModel's
     * construction.
     */
    val branchHours = try {
        branchInformationController.formatAddressWithSeparator(context, dayOfWeek, branchInfo,
        false, "to")
    } catch (e: Exception) {
        null
    }


    /**
     * Runs before the check-in request and whatever its outcome. It saves the first SMS type's
     * keyValue and the walk-in contactId when that order is flagged. It then clears the session
     * for the selected vehicle type and pushes the current notification types.
     */
    private fun sendDalratroNotifications() {
        val smsTypeMobile = orderData?.notificationTypes?.firstOrNull {
            it.isSms
        }
        val notificationMobile = smsTypeMobile?.keyValue ?: ""


        if (notificationMobile.isNotEmpty()) {
            dalratroPageUseCases.saveSession(context, notificationMobile)
        }
        if (walkInOrder.transientFlagS) {
            dalratroPageUseCases.saveSession(context, walkInOrder.contactId)
        }
        // When no rows are loaded, vehicleType is null and clearSession is skipped.
        getSelectedItem().vehicleType?.let {
            dalratroPageUseCases.clearSession(context, it)
        }

        // notificationTypes is null here if orders were never loaded.
        val notificationSettings = NotificationSettings()
        notificationSettings.notificationTypes = orderData?.notificationTypes
        dalratroPageUseCases.updateNotifications(notificationSettings)
    }

    /**
     * Returns false at the first invalid order. A null or empty list yields true.
     */
    private fun validateOrders(): Boolean {
        orderData?.expressOrders?.forEach {
            if (!it.dalratro.isValid()) return false
        }
        return true
    }

    /**
     * Rows follow a fixed layout: the reorder header, one row per order, the instructions header
     * carrying walkInOrder, the alerts header, then one row per notification type. Non-header rows
     * use -1 as title. For example, 2 orders and 1 notification type give 6 rows, and a null
     * response gives 3.
     */
    fun buildListItems(orderData: DalratroPickupResponse?): List<DalratroPickupModel> {
        val list = mutableListOf<DalratroPickupModel>()

        list.add(DalratroPickupModel(R.string.dalratro_pickups_header_reorder, DalratroRowType.HEADER))
        orderData?.expressOrders?.forEach {
            list.add(DalratroPickupModel(-1, rowType = DalratroRowType.DALRATRO_PICKUP_ORDER, expressOrder = it))
        }

        list.add(DalratroPickupModel(R.string.dalratro_pickups_instructions, DalratroRowType.HEADER, expressOrder = walkInOrder))
        list.add(DalratroPickupModel(R.string.dalratro_alerts_header, DalratroRowType.HEADER))

        orderData?.notificationTypes?.forEach {
            list.add(DalratroPickupModel(-1, rowType = DalratroRowType.DALRATRO_NOTIFICATION_TYPE, expressOrder = null, notificationType = it))
        }

        return list.toList()
    }


    /**
     * True when at least one order has a non-blank dalratro name. Null or empty lists give false.
     */
    fun areOrdersValid(orders: List<ExpressOrder>?) = orders?.any {
        !it.dalratro.name().isNullOrBlank()
    } ?: false

    /**
     * first throws when no order has a non-blank name, which returns the failure string. Null
     * orders give null. checkInDalratro calls this only after areOrdersValid is true.
     */
    fun getFirstLocation(orders: List<ExpressOrder>?): String? {
        return try {
            orders?.first { !it.dalratro.name().isNullOrBlank() }?.dalratro?.name()
        } catch (e: NoSuchElementException) {
            context.getString(R.string.dalratro_checkin_failed)
        }
    }


    /**
     * Returns true at the first flagged order. Otherwise the field ends holding the last order's
     * false. With no list, the previously stored value is returned.
     */
    fun hasDalratroOrders(): Boolean {
        orderData?.expressOrders?.forEach {  order ->
            hasDalratroOrder = order.transientFlagS
            if (hasDalratroOrder) return hasDalratroOrder
        }
        return hasDalratroOrder
    }

    fun hasActiveNotification(): Boolean {
        orderData?.notificationTypes?.forEach {
            notificationFlag = it.subscribed
            if (notificationFlag) return notificationFlag
        }
        return notificationFlag
    }

    fun isPodEnabled() = podEnabled

    fun getOrderData() = orderData
    /**
     * Looks only at flagged orders. The explicit comparisons mean a null isPaid or isCash never
     * counts as unpaid cash.
     */
    fun hasCashPayment() = orderData?.expressOrders?.filter {
            it.transientFlagS
    }?.any {
            (it.isPaid == false) && (it.isCash == true)
    } ?: false

    /**
     * The kept orders are the same objects held in orderData, so their checkInAction is set there
     * too. If orderData is null, the result is null even when walkInOrder is flagged.
     */
    fun getDalratroOrders() = orderData?.expressOrders?.filter {
        it.transientFlagS
    }?.toMutableList()?.apply {
        forEach { it.checkInAction = "dalratro" }
        if (walkInOrder.transientFlagS) add(walkInOrder)
    }?.toList()

    /**
     * If rows exist but none matches, first throws. buildListItems always adds the instructions
     * row, so this cannot happen with its rows. With no rows, both specs are null.
     */
    fun getSelectedItem() = itemsLiveData.value?.first {
        it.headerTitle == R.string.dalratro_pickups_instructions
    }.let {
        VehicleSpecs(it?.vehicleType, it?.vehicleLocation)
    }

    /**
     * If a subscribed SMS type exists, check-in is blocked when that type is unselected or the
     * walk-in lacks SMS. Otherwise only the walk-in condition counts. For example, a subscribed
     * and selected SMS type with a walk-in having both flags gives false.
     */
    fun isCheckInBlocked(): Boolean {
        val notificationTypes = orderData?.notificationTypes

        val isSmsMissing = walkInOrder.transientFlagS && !walkInOrder.transientFlagT

        val mobileNotificationEnabledAndRequired = notificationTypes?.firstOrNull {
            it.isSms && it.subscribed
        }?.let {
            !it.selected || isSmsMissing
        }

        return mobileNotificationEnabledAndRequired ?: isSmsMissing
    }

    /**
     * On success with at least one named order, errorMessageLiveData receives the first order name
     * rather than an error. Without one, emptyLiveData is true. Errors set emptyLiveData to false.
     */
    fun checkInDalratro(dalratroPickupSetRequest: DalratroCheckInRequest) {
        loadingLiveData.value = true
        sendDalratroNotifications()

        dalratroPageUseCases.checkIn(dalratroPickupSetRequest)
            .subscribeOn(schedulerIo)
            .observeOn(schedulerMain)
            .subscribeBy(onError = {
                loadingLiveData.value = false
                emptyLiveData.value = false
            }, onSuccess = {
                loadingLiveData.value = false
                if (areOrdersValid(it.data()?.expressOrders)) {
                    canCheckInLiveData.value = true
                    errorMessageLiveData.value = getFirstLocation(it.data()?.expressOrders)
                } else {
                    emptyLiveData.value = true
                    canCheckInLiveData.value = false
                }
            })
            .addTo(disposables)
    }

    /**
     * After 30 seconds, a timeout error sets timeoutLiveData. Any other error, or an empty or null
     * order list, sets hasOrdersLiveData to false and leaves orderData untouched.
     */
    fun loadOrders() {
        loadingLiveData.value = true
        getDalratroOrdersUseCase()
            .timeout(30, TimeUnit.SECONDS)
            .subscribeOn(schedulerIo)
            .observeOn(schedulerMain)
            .subscribeBy(onError = {
                loadingLiveData.value = false
                when (it) {
                    is TimeoutException, is SocketTimeoutException -> timeoutLiveData.value = true
                    else -> {
                        hasOrdersLiveData.value = false
                    }
                }
            }, onSuccess = {
                loadingLiveData.value = false
                val orders = it.data()?.expressOrders
                if (orders?.isEmpty() == false) {
                    hasOrdersLiveData.value = true
                    // Must be assigned before validateOrders and buildListItems, because
                    // validateOrders reads the field.
                    orderData = it.data()
                    enabledLiveData.value = validateOrders()
                    itemsLiveData.value = buildListItems(orderData)
                } else {
                    hasOrdersLiveData.value = false
                }
            })
            .addTo(disposables)
    }


    /**
     * Uses Schedulers.io and the Android main thread directly instead of the injected schedulers,
     * with a 20-second timeout. On success, the loaded order is published to
     * selectedOrderLiveData.
     */
    fun loadOrderDetails(orderId: String, isPodOrder: Boolean, customerId: Int?) {
        loadingLiveData.value = true
        getOrderDetailsUseCase(orderId, isPodOrder, customerId)
            .timeout(20, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                loadingLiveData.value = false
                detailsLoadedLiveData.value = false
            }, onSuccess = {
                loadingLiveData.value = false
                detailsLoadedLiveData.value = true
                selectedOrderLiveData.value = it
            })
            .addTo(disposables)
    }


    override fun onCleared() {
        super.onCleared()
        // Disposing stops pending callbacks from writing LiveData after the ViewModel is cleared.
        disposables.dispose()
    }
}
