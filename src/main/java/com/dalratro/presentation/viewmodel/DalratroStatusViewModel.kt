/*
 * Loads a pickup status for the signed-in user's accounts and the current branch, publishes it
 * through LiveData, and polls it again every minute while the observed lifecycle is resumed.
 * Branch id and "has orders" state are pushed into two subjects, and combineLatest starts the
 * polling timer only when both are valid. Each poll builds a request off the main thread, fetches
 * the status, and handleStatus either reports proximity or cancels every subscription when the
 * order list is empty. Three CompositeDisposables separate one-off requests, listener and polling
 * work, and payment lookups. The same object also opens dialogs and activities through its
 * context, which must be a FragmentActivity.
 */
package com.dalratro.presentation.viewmodel

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.account.usecase.ContractorAssistCheck
import app.account.usecase.ECommerceStatus
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCaseContract
import app.account.usecase.LocaleProvider
import app.account.usecase.ProductLookup
import app.account.usecase.RegionCodeProvider
import app.config.AppConfig
import app.data.BranchLocator
import app.data.UserSession as SessionManager
import app.alnerix.BooleanProvider
import app.alnerix.BranchEligibilityChecker
import app.alnerix.BranchScorer
import app.alnerix.DalratroProximityUseCase
import app.alnerix.DalratroSession
import app.telmevio.DalratroVehicleUpdater
import app.services.OrdersController
import app.util.AppPreferences
import app.util.AppUtils
import app.util.PhoneNumberFormatter
import com.dalratro.presentation.activities.DalratroPickupActivity
import com.dalratro.presentation.activities.DalratroUnauthorizedPickupActivity
import com.dalratro.presentation.dialogs.MakeCallDialogFragment
import com.dalratro.presentation.dialogs.QRCodeDialogFragment
import com.dalratro.presentation.fragments.CheckInValidationFragment
import com.dalratro.presentation.fragments.DalratroOptionsFragment
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.orders.ExpressOrder
import com.selveno.domain.models.userInfo.Account
import alnerix.DalratroCardOrder
import alnerix.DalratroCheckIn
import alnerix.DalratroProximityRequest
import alnerix.DalratroStatus
import alnerix.DalratroStatusRequest
import alnerix.DalratroVehicleUpdateRequest
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.Observables
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.kotlin.subscribeBy
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import logging.Logger
import org.koin.java.KoinJavaComponent.get
import payment.qr.CreateQrPaymentRequest
import com.selveno.presentation.R
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

class DalratroStatusViewModel(
    private val context: Context,
    private val userController: SessionManager = get(SessionManager::class.java),
    private val ordersController: OrdersController = get(OrdersController::class.java),
    private val branchInformationRepository: BranchLocator = get(BranchLocator::class.java),
    private val customLoggingHandler: Logger = get(Logger::class.java),
    private val dalratroCardUseCases: DalratroSession = get(DalratroSession::class.java),
    private val isUserAtNearestBranchUseCase: BranchEligibilityChecker = get(BranchEligibilityChecker::class.java),
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase = get(IsUserAuthenticatedUseCase::class.java),
    private val getUserEmailUseCase: LocaleProvider = get(LocaleProvider::class.java),
    private val isUserECommerceUseCase: IsUserECommerceUseCaseContract = get(IsUserECommerceUseCaseContract::class.java),
    private val getRegionCodeUseCase: RegionCodeProvider = get(RegionCodeProvider::class.java),
    private val isDalratroStatusRequestRequiredUseCase: BooleanProvider = get(BooleanProvider::class.java),
    private val getDalratroProximityRequest: DalratroProximityUseCase = get(DalratroProximityUseCase::class.java),
    private val getDistanceToNearestBranchUseCase: BranchScorer = get(BranchScorer::class.java),
    private val getDebugModuleActiveUseCase: ContractorAssistCheck = get(ContractorAssistCheck::class.java),
    private val isUserAWebOnlyCustomerUseCase: ECommerceStatus = get(ECommerceStatus::class.java),
    private val createQrPaymentUseCase: ProductLookup = get(ProductLookup::class.java),
    private val updateVehicleLocationUseCase: DalratroVehicleUpdater = get(DalratroVehicleUpdater::class.java)
) : ViewModel(), LifecycleObserver {

    // Log tag passed to the logger for proximity and call-dialog errors.
    private val tag: String = DalratroStatusViewModel::class.java.simpleName

    // Stays null until setBranchInformation is called; distance, eligibility, region and
    // card-payment branch id all fall back to empty or false while it is null.
    private var branchInformation: DataBranchInformation? = null

    // Set to true only in handleStatus. Polling starts only after an earlier load, usually from
    // refreshIfNeeded, has returned at least one order.
    private var hasOrders = false
    // Guards against starting a second polling timer; reset whenever listenerDisposables is
    // cleared.
    private var workerStarted = false

    // Used for both the initial delay and the period, so the first poll fires one minute after
    // polling starts, not immediately.
    private val refreshIntervalMillis = 60000L

    // The cast runs at construction and throws ClassCastException if the context is not a
    // FragmentActivity.
    private val fragmentManager = (context as FragmentActivity).supportFragmentManager

    // Holds one-shot work: status loads from refreshIfNeeded, proximity reports, vehicle updates
    // and dialog subscriptions.
    private val requestDisposables = CompositeDisposable()
    // Holds the combineLatest subscription, the polling timer and every status load started by a
    // poll, so clearing it stops all three.
    private val listenerDisposables = CompositeDisposable()
    // Holds payment lookups started by sendRequest.
    private val branchDisposables = CompositeDisposable()

    private val dalratroStatus = MutableLiveData<DalratroStatus>()
    private val branchIdLiveData = MutableLiveData<String>()
    private val statusError = MutableLiveData<Throwable>()
    private val vehicleUpdatedLiveData = MutableLiveData<Boolean>()
    private val vehicleUpdateError = MutableLiveData<Throwable>()

    // PublishSubjects do not replay values to new subscribers, so connectListener republishes
    // current state right after it subscribes.
    private val branchIdSubject = PublishSubject.create<String>()
    private val ordersSubject = PublishSubject.create<Boolean>()

    // Empty means no branch selected yet; isBranchIdValid rejects both "" and "-1".
    private var branchId: String = ""

    // True only when the config flag is on, no order needs a handshake and the user is at the
    // nearest branch. An empty order list passes the handshake check.
    fun shouldShowPickup(dalratroCardOrders: List<DalratroCardOrder>): Boolean {
        return AppConfig.analyticsEnabled &&
                dalratroCardOrders.none { it.dalratroDetails.isHandshakeRequired } &&
                isUserAtNearestBranch()
    }

    // When the flag is false the authorized pickup screen always opens. When it is true, that
    // screen needs both authentication and e-commerce status, and anything else opens the
    // unauthorized screen.
    private fun startPickup(shouldContinueWithPickup: Boolean) {
        if (shouldContinueWithPickup) {
            if (isUserAuthenticated() && isUserECommerce()) {
                val intent = DalratroPickupActivity.createIntent(context)
                context.startActivity(intent)
            } else {
                val intent = DalratroUnauthorizedPickupActivity.createIntent(context)
                context.startActivity(intent)
            }
        } else {
            val intent = DalratroPickupActivity.createIntent(context)
            context.startActivity(intent)
        }
    }

    // Emits both current values so that combineLatest, which waits for one value from each
    // subject, can produce a decision.
    private fun publishState() {
        branchIdSubject.onNext(branchId)
        ordersSubject.onNext(hasOrders)
    }

    // Reloads the dalratro status periodically while the listener is connected
    private fun startPolling() {

        // Each tick starts a new load into listenerDisposables, so a pause cancels in-flight poll
        // loads together with the timer.
        val pollingDisposable =
            Observable.interval(
                refreshIntervalMillis,
                refreshIntervalMillis,
                TimeUnit.MILLISECONDS
            )

                .subscribeOn(Schedulers.io())

                .observeOn(AndroidSchedulers.mainThread())

                .subscribe { loadStatus(listenerDisposables) }

        listenerDisposables.add(pollingDisposable)
    }

    // Runs on the io scheduler through fromCallable in loadStatus. Missing customer info yields an
    // empty account list rather than an error.
    private fun buildStatusRequest(): DalratroStatusRequest {

        val accounts: List<Account> =
            userController.getCustomerInfo()
                ?.accounts ?: ArrayList()

        val accountNumbers =
            ordersController.getAccountIds(accounts)

        val email =
            resolveUserEmail()

        // The region comes from the branch by default. When the debug module is active, the region
        // code provider replaces it, and a null result from either source becomes "".
        var region = branchInformation?.regionCode ?: ""

        if (getDebugModuleActiveUseCase()) {
            region = getRegionCodeUseCase() ?: ""
        }

        return DalratroStatusRequest(
            branchId,
            accountNumbers,
            region,
            email
        )
    }

    private fun loadStatus(
        compositeDisposable: CompositeDisposable
    ) {
        // Building the request inside fromCallable keeps session and preference reads off the main
        // thread. Any exception there or in fetchStatus reaches postLoadError on the main thread.
        val statusRequest =
            Single.fromCallable { buildStatusRequest() }.flatMap { request ->
                dalratroCardUseCases.fetchStatus(request)
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ status ->
                handleStatus(status)
            }) { error ->
                postLoadError(error)
            }

        compositeDisposable.add(statusRequest)
    }

    // Example: a status with two orders stores the status, sets hasOrders and calls
    // connectListener, which republishes state, then reports proximity if branch info is set. A
    // status with zero orders cancels all pending work instead.
    private fun handleStatus(status: DalratroStatus) {

        dalratroStatus.value = status

        if (status.orders.orders.isNotEmpty()) {

            hasOrders = true

            // If polling is already running, this only republishes state; otherwise it can
            // subscribe combineLatest and start the timer.
            connectListener()

            branchInformation

                ?.let {
                    maybeRequestProximity(status, it)
                }

        } else {

            // Clearing all three containers stops polling, including the timer that may have
            // triggered this load. It also cancels pending vehicle updates, payment lookups and
            // dialog subscriptions.
            requestDisposables.clear()
            listenerDisposables.clear()
            branchDisposables.clear()

            // Allows a later connectListener or resume to start polling again.
            workerStarted = false
        }
    }

    private fun buildProximityRequests(status: DalratroStatus): List<DalratroCheckIn> {
        // Orders without a dalratro position are skipped, so the proximity request can be empty;
        // maybeRequestProximity then sends nothing.
        return status.orders.orders.mapNotNull { order ->
            order.dalratroDetails
                .dalratroPosition
                ?.let { position ->

                    DalratroCheckIn(position)
                }
        }
    }

    private fun maybeRequestProximity(
        status: DalratroStatus,
        branchInformation: DataBranchInformation
    ) {
        val proximityRequests = buildProximityRequests(status)

        // Proximity is reported only when the user is at the nearest branch and at least one order
        // has a position; errors from this call are logged.
        if (isUserAtNearestBranchUseCase.isEligible(branchInformation) &&
            proximityRequests.isNotEmpty()
        ) {
            val requestInformation = DalratroProximityRequest(
                branchId,
                proximityRequests
            )

            // Only failures are observed, so a successful report has no visible effect. Without
            // observeOn, the log call runs on the io thread.
            getDalratroProximityRequest
                .reportProximity(requestInformation)
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onError = { error ->
                        customLoggingHandler.log(tag, 'e', error.message, true)
                    })
                .addTo(requestDisposables)
        }
    }

    // Expects a date-time without a zone in the given pattern; parsing and output format are left
    // to AppUtils.
    fun formatApiDate(apiDateString: String): String {
        return AppUtils.formatDateWithPattern(
            context,
            apiDateString,
            "yyyy-MM-dd'T'HH:mm:ss"
        )
    }

    // Example: orders at positions 2, null, 2 give {2: [first, third], 0: [second]}. Keys keep
    // first-seen order because mutableMapOf preserves insertion order.
    fun groupOrdersByPosition(
        dalratroStatus: DalratroStatus
    ): Map<Int, List<DalratroCardOrder>> {

        val result = mutableMapOf<Int, MutableList<DalratroCardOrder>>()

        dalratroStatus.orders.orders.forEach { card ->

            val position =
                card.dalratroDetails.dalratroPosition ?: 0

            if (!result.containsKey(position)) {

                result[position] = mutableListOf(card)

            } else {

                result[position]?.add(card)
            }
        }

        // Returns a read-only copy of the grouping.
        return result.toMap()
    }

    // Uses setValue, so it must run on the main thread; loadStatus ensures this with observeOn.
    private fun postLoadError(error: Throwable) {
        statusError.value = error
    }

    // These getters return the mutable LiveData objects themselves.
    val errorLiveData get() = statusError

    fun getBranchIdLiveData() = branchIdLiveData

    val statusLiveData get() = dalratroStatus

    val vehicleUpdateErrorLiveDataPublic get() = vehicleUpdateError

    val vehicleUpdatedLiveDataPublic get() = vehicleUpdatedLiveData

    // Positions 1 to 3 use their own strings. Every other value, including 0 or negatives, is the
    // number followed by the suffix string; for example, 4 becomes "4" plus the suffix.
    fun formatQueuePosition(position: Int): String {
        return when (position) {
            1 -> context.getString(R.string.docside_satus_position_1)
            2 -> context.getString(R.string.docside_satus_position_2)
            3 -> context.getString(R.string.docside_satus_position_3)
            else -> position.toString() + context.getString(R.string.docside_satus_position_suffix)
        }
    }

    // Returns "" without branch info. Otherwise the scorer's result is passed to getDistanceTo,
    // and that value is rounded to the nearest whole number, so 2.6 gives "3".
    fun getDistanceString(): String {
        val info = branchInformation ?: return ""
        val distance = getDistanceToNearestBranchUseCase.score(info)
        return branchInformationRepository.getDistanceTo(distance).roundToInt().toString()
    }

    fun getBranchPhoneNumber(): String {
        // Resolves AppPreferences from Koin on each call; returns "" when no branch is selected or
        // it has no phone.
        return get<AppPreferences>(AppPreferences::class.java)
            .getSelectedBranch(context)?.phone ?: ""
    }

    fun openFaq() {
        // Opens a fixed FAQ page through AppUtils; the third argument is a label for the web view.
        AppUtils.openWebPage(
            context,
            "https://faq.example/FAQs/dalratro_pickup.html",
            "dalratro status card webview"
        )
    }

    fun isUserAuthenticated(): Boolean {
        return isUserAuthenticatedUseCase.value()
    }

    fun isDalratroStatusRequestRequired(): Boolean {
        return isDalratroStatusRequestRequiredUseCase()
    }

    fun isUserECommerce(): Boolean {
        return isUserECommerceUseCase.value()
    }

    /**
     * True while the device holds a registered contractor-assist user (ContractorAssistCheck).
     */
    val isDebugModuleActive: Boolean
        get() = getDebugModuleActiveUseCase()

    fun isUserAtNearestBranch(): Boolean {
        // False when branch information has not been set.
        return branchInformation?.let { isUserAtNearestBranchUseCase.isEligible(it) } ?: false
    }

    fun setBranchInformation(dataBranchInformation: DataBranchInformation) {
        branchInformation = dataBranchInformation
    }

    private fun resolveUserEmail(): String {
        // Authenticated users get the value from getUserEmailUseCase. Others get the session
        // token, or "" if there is none.
        return if (isUserAuthenticated()) getUserEmailUseCase.value() else dalratroCardUseCases.getSessionToken() ?: ""
    }

    // Leaves listenerDisposables alone, so polling keeps running.
    fun clear() {
        requestDisposables.clear()
        branchDisposables.clear()
    }

    // Runs automatically on resume only if this object has been added as an observer of a
    // lifecycle; handleStatus also calls it directly.
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {

        // Skips subscribing when status requests are not required or polling is already running,
        // but state is republished in either case.
        if (isDalratroStatusRequestRequired() && !workerStarted) {

            Observables.combineLatest(
                branchIdSubject,
                ordersSubject
            ) { branchId, hasOrders ->
                isBranchIdValid(branchId) && hasOrders
            }.subscribe { shouldStartWorker ->
                if (shouldStartWorker && !workerStarted) {
                    startPolling()
                    workerStarted = true
                }
            }.addTo(listenerDisposables)
        }

        publishState()
    }

    // Ignores invalid ids and repeats of the current id, so only a real change republishes state.
    fun setBranchId(branchId: String) {
        if (isBranchIdValid(branchId) && branchId != this.branchId) {

            this.branchId = branchId

            publishState()
        }
    }

    private fun isBranchIdValid(branchId: String): Boolean {
        return branchId.isNotEmpty() && branchId != "-1"
    }

    // Stops the combineLatest subscription, the timer and poll loads. Resetting the flag lets the
    // next resume start polling again.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {

        listenerDisposables.clear()

        workerStarted = false
    }

    // A one-shot load into requestDisposables. It runs only with a valid branch id and for users
    // who are not web-only.
    fun refreshIfNeeded() {
        when {
            isBranchIdValid(branchId) && !isUserAWebOnlyCustomerUseCase.value() -> {
                loadStatus(requestDisposables)
            }
        }
    }

    fun callPhone(phoneNumber: String) {
        fragmentManager?.let {
            // Dialing starts only after the dialog's Completable completes. Errors are logged, and
            // the subscription is held in requestDisposables.
            MakeCallDialogFragment.show(
                phoneNumber,
                object : CompletableObserver {
                    override fun onSubscribe(disposable: Disposable) {
                        requestDisposables.add(disposable)
                    }

                    override fun onComplete() {
                        context.startActivity(
                            PhoneNumberFormatter.dialIntent(phoneNumber)
                        )
                    }

                    override fun onError(error: Throwable) {
                        customLoggingHandler.log(
                            tag,
                            'e',
                            error.message,
                            true
                        )
                    }
                },
                context,
                fragmentManager
            )
        }
    }

    fun showOptions(orders: ArrayList<DalratroCardOrder>) {

        // When the dialog reports true, clearing requestDisposables also disposes the dialog's own
        // subscription before a fresh status load starts.
        DalratroOptionsFragment.create(
            orders,
            false,
            object : SingleObserver<Boolean> {

                override fun onSubscribe(disposable: Disposable) {
                    this@DalratroStatusViewModel.requestDisposables.add(disposable)
                }

                override fun onSuccess(otpGenerated: Boolean) {
                    if (otpGenerated) {
                        requestDisposables.clear()
                        refreshIfNeeded()
                    }
                }

                override fun onError(onError: Throwable) {

                }

            },
            fragmentManager
        )

    }

    fun showQrCode(orderId: String, poNumber: String, ticketNumber: String) {
        // The QR dialog is shown directly; this class receives no result from it.
        QRCodeDialogFragment.showQrCode(orderId, poNumber, ticketNumber, fragmentManager)
    }

    fun showCheckIn() {
        // On completion, pending one-shot work is cancelled and pickup starts with
        // AppConfig.showAds as the continue flag.
        CheckInValidationFragment.show(
            object : CompletableObserver {
                override fun onSubscribe(disposable: Disposable) {
                    requestDisposables.add(disposable)
                }

                override fun onComplete() {
                    requestDisposables.clear()
                    startPickup(
                        AppConfig.showAds
                    )
                }

                override fun onError(onError: Throwable) {

                }
            },
            fragmentManager
        )
    }

    fun openDirections(lat: String?) {
        // A null argument does nothing; otherwise the value is passed with the context to
        // storeCredentials.
        lat?.let { dalratroCardUseCases.storeCredentials(context, it) }
    }

    fun updateVehicleLocation(
        licensePlate: String?,
        stateCode: String?,
        checkInIds: List<Int>
    ) {
        // Null plate or state code are sent as empty strings.
        val request = DalratroVehicleUpdateRequest(
            checkInIds,
            licensePlate.orEmpty(),
            stateCode.orEmpty()
        )
        // Results are posted to the two vehicle LiveData objects. The subscription is in
        // requestDisposables, so an empty status or clear() cancels it.
        updateVehicleLocationUseCase.updateVehicle(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    vehicleUpdateError.postValue(error)
                },
                onComplete = {
                    vehicleUpdatedLiveData.postValue(true)
                })
            .addTo(requestDisposables)
    }

    // Uses the caller's branch id. In contrast, createCardPayment takes the branch id from
    // branchInformation, or "" when it is unset.
    fun createQrPayment(expressOrder: ExpressOrder, branchId: String) {
        val customerId = expressOrder.customerId.toString()
        val orderId = expressOrder.orderId
        sendRequest(createRequest(customerId, orderId, branchId))
    }

    fun createCardPayment(dalratroCardOrder: DalratroCardOrder) {
        val customerId = dalratroCardOrder.customerId
        val orderId = dalratroCardOrder.orderId
        sendRequest(
            createRequest(
                customerId,
                orderId,
                branchInformation?.branchId.orEmpty()
            )
        )
    }

    private fun sendRequest(
        createQrPaymentRequest: CreateQrPaymentRequest
    ) {
        // The lookup result goes to branchIdLiveData. Errors share statusError with status loads,
        // so errorLiveData observers see both.
        branchDisposables.add(
            createQrPaymentUseCase.lookupProduct(
                createQrPaymentRequest
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                    { response -> branchIdLiveData.value = response }
                ) { t ->
                    statusError.value = t
                }
        )
    }

    private fun createRequest(
        customerId: String,
        orderId: String,
        branchId: String
    ): CreateQrPaymentRequest {
        // A null region code becomes "". The request always carries exactly one order id.
        val regionCode = getRegionCodeUseCase() ?: ""
        return CreateQrPaymentRequest(
            customerId,
            branchId,
            listOf(orderId),
            regionCode
        )
    }

    companion object {
        /**
         * Every dependency except the context comes from the Koin default arguments.
         */
        fun create(context: Context): DalratroStatusViewModel = DalratroStatusViewModel(context)
    }
}
