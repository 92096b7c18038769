/*
 * A ViewModel for a payment summary screen that runs its use cases on an I/O scheduler, hands
 * results to the main thread and posts each outcome into a value or error MutableLiveData for the
 * view to observe. As a lifecycle observer it rechecks authentication on every resume, which sets
 * guest status and may prefill the last used email. loadHostedFormToken only acts after
 * loadPaymentSummary has succeeded, because it needs the cached summary. All subscriptions go into
 * two composite disposables that onCleared empties.
 */
package com.elvevo.presentation.paymentsummary

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.account.usecase.EmailVerifier
import app.account.usecase.ExpressOrderSource
import app.account.usecase.IsUserAuthenticatedUseCase
import app.account.usecase.IsUserECommerceUseCase
import app.account.usecase.LocaleProvider
import app.account.usecase.RegionCodeProvider
import com.selveno.domain.models.orders.ExpressOrder
import payment.summary.formatTotalAmount
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as AndroidSchedulersRx3
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers as SchedulersRx3
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import payment.qr.Order
import payment.qr.PaymentSummary
import payments.BooleanFlagProvider
import payments.HostedFormTokenProvider
import payments.PaymentSummaryProvider
import payments.QrPaymentUpdater

class PaymentSummaryViewModel(
    private val context: Context,
    private val getPaymentSummaryUseCase: PaymentSummaryProvider,
    private val getPaymentsPageFormTokenUseCase: HostedFormTokenProvider,
    private val getOrderDetailsUseCase: ExpressOrderSource,
    private val getUserEmailUseCase: LocaleProvider,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase,
    private val isEmailValidUseCase: EmailVerifier,
    private val getRegionCodeUseCase: RegionCodeProvider,
    private val isRegionCodeRequiredForPaymentUseCase: BooleanFlagProvider,
    private val isUserECommerceAndNotWebOnlyUseCase: IsUserECommerceUseCase,
    private val deleteQrPayUseCase: QrPaymentUpdater
) : ViewModel(), LifecycleObserver {

    /**
     * Holds every RxJava 3 subscription; email validation uses a separate RxJava 2 container.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set only by onPaymentSummaryLoaded and null until the first successful fetch, so
     * loadHostedFormToken does nothing before then.
     */
    private var paymentSummary: PaymentSummary? = null
    /**
     * Uses the RxJava 2 type because isEmailValidUseCase is driven through the RxJava 2 schedulers
     * and addTo extension.
     */
    private val emailDisposables = io.reactivex.disposables.CompositeDisposable()

    /**
     * Written only by loadPaymentSummary, when a required region code is absent; the summary fetch
     * is then skipped entirely.
     */
    val regionCodeMissing = MutableLiveData<Boolean>()


    val emailValid = MutableLiveData<Boolean>()
    val emailValidationError = MutableLiveData<Throwable>()

    val guestUser = MutableLiveData<Boolean>()
    val lastUsedEmail = MutableLiveData<String>()
    val orders = MutableLiveData<List<Order>>()
    val paymentSummaryError = MutableLiveData<Throwable>()
    val totalAmount = MutableLiveData<String>()
    val orderLoaded = MutableLiveData<ExpressOrder>()
    val orderError = MutableLiveData<Throwable>()

    val hostedFormToken = MutableLiveData<String>()
    val hostedFormTokenError = MutableLiveData<Throwable>()
    val eCommerceNotWebOnly = MutableLiveData<Boolean>()
    val eCommerceNotWebOnlyError = MutableLiveData<Throwable>()

    private fun onOrderLoaded(order: ExpressOrder) {
        orderLoaded.postValue(order)
    }

    private fun onOrderNotLoaded(e: Throwable) = orderError.postValue(e)

    private fun getPaymentAmount(amount: Double): String {
        return formatTotalAmount(amount, context)
    }

    /**
     * The summary is cached before anything is posted, so a token request made after this point
     * can use it.
     */
    private fun onPaymentSummaryLoaded(ps: PaymentSummary) {
        paymentSummary = ps
        orders.postValue(ps.orders)
        totalAmount.postValue(getPaymentAmount(ps.customerInfo.paymentAmount))
    }

    private fun onPaymentSummaryNotLoaded(e: Throwable) {
        paymentSummaryError.postValue(e)
    }

    private fun checkAuthenticatedUser() {
        isUserAuthenticatedUseCase()
            .subscribeOn(SchedulersRx3.io())
            .observeOn(AndroidSchedulersRx3.mainThread())
            .subscribe(::onAuthenticationChecked, ::onAuthenticationCheckFailed)
            .addTo(disposables)
    }

    /**
     * A signed-in user only gets guestUser set to false and lastUsedEmail is left as it was; a
     * guest also gets the stored email.
     */
    private fun onAuthenticationChecked(logged: Boolean) {
        when (logged) {
            false -> {
                useLastUsedEmail()
            }
            true -> {
                guestUser.postValue(false)
            }
        }
    }

    // Authentication state unknown: handle the user as a guest
    private fun onAuthenticationCheckFailed(e: Throwable) {
        useLastUsedEmail()
    }

    private fun onEmailValidated(valid: Boolean) {
        emailValid.postValue(valid)
    }

    private fun onEmailValidationFailed(e: Throwable) {
        emailValidationError.postValue(e)
    }

    /**
     * Runs on each ON_RESUME once the ViewModel is registered as an observer, so guest state is
     * refreshed whenever the screen comes back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun reload() {
        checkAuthenticatedUser()
    }

    private fun onECommerceCheckLoaded(b:Boolean) {
        eCommerceNotWebOnly.postValue(b)
    }

    private fun onECommerceCheckFailed(e: Throwable) {
        eCommerceNotWebOnlyError.postValue(e)
    }

    private fun useLastUsedEmail() {
        guestUser.postValue(true)
        // An empty stored email is not posted, so observers keep whatever value they last
        // received.
        getUserEmailUseCase.value().takeIf { it.isNotEmpty() }?.let { lastUsedEmail.postValue(it) }
    }

    fun loadOrder(orderId: String, customerId: Int?) {
        getOrderDetailsUseCase(orderId, false, customerId)
            .subscribeOn(SchedulersRx3.io())
            .observeOn(AndroidSchedulersRx3.mainThread())
            .subscribe(::onOrderLoaded, ::onOrderNotLoaded)
            .addTo(disposables)
    }

    fun loadPaymentSummary(paymentSummaryId: String) {
        var finalPaymentSummaryId = paymentSummaryId
        // Blank, null and "-1" all count as a missing region code; otherwise, for example, id
        // "abc" with region "NO" is fetched as "abc,NO".
        if (isRegionCodeRequiredForPaymentUseCase()) {
            val regionCode = getRegionCodeUseCase()

            if (regionCode.isNullOrBlank() || regionCode == "-1") {
                regionCodeMissing.postValue(false)
                return
            }

            // The region code is sent together with the id, comma separated
            finalPaymentSummaryId = "$paymentSummaryId,$regionCode"
        }

        getPaymentSummaryUseCase.fetchPaymentSummary(finalPaymentSummaryId)
            .subscribeOn(SchedulersRx3.io())
            .observeOn(AndroidSchedulersRx3.mainThread())
            .subscribe(::onPaymentSummaryLoaded, ::onPaymentSummaryNotLoaded)
            .addTo(disposables)
    }

    fun clearHostedFormToken() {
        // Posting null resets the token so observers can tell that no token is pending.
        hostedFormToken.postValue(null)
    }

    fun validateEmail(email: String) {
        isEmailValidUseCase(email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onEmailValidated, ::onEmailValidationFailed)
            .addTo(emailDisposables)
    }

    fun deleteQrPay(qrCodeId: String) {
        // The id is read as comma-separated fields and only the third is passed on; for example
        // "a,b,c" calls completeQrPayment("c"), while an id with fewer than three fields does
        // nothing.
        qrCodeId.split(",").let { values ->
            if (values.size > 2) {
                values[2].let {
                    deleteQrPayUseCase.completeQrPayment(it)
                }
            }
        }
    }

    /**
     * The email is optional and is passed to the token request as given, null included; with no
     * cached summary no request is made.
     */
    fun loadHostedFormToken(email: String? = null) {
        paymentSummary?.let {
            getPaymentsPageFormTokenUseCase.requestHostedFormToken(it, email)
                .subscribeOn(SchedulersRx3.io())
                .observeOn(AndroidSchedulersRx3.mainThread())
                .subscribe(::onHostedFormTokenLoaded, ::onHostedFormTokenFailed)
                .addTo(disposables)
        }
    }

    private fun onHostedFormTokenLoaded(token: String) {
        hostedFormToken.postValue(token)
    }

    private fun onHostedFormTokenFailed(e: Throwable) {
        hostedFormTokenError.postValue(e)
    }

    /**
     * Both containers are cleared, so callbacks still in flight no longer post to LiveData after
     * the ViewModel is gone.
     */
    override fun onCleared() {
        super.onCleared()
        emailDisposables.clear()
        disposables.clear()
    }
    /**
     * A success posts the boolean to eCommerceNotWebOnly and a failure posts the error to
     * eCommerceNotWebOnlyError, each on the main thread.
     */
    fun checkECommerceNotWebOnly() {
        isUserECommerceAndNotWebOnlyUseCase()
            .subscribeOn(SchedulersRx3.io())
            .observeOn(AndroidSchedulersRx3.mainThread())
            .subscribe(::onECommerceCheckLoaded, ::onECommerceCheckFailed)
            .addTo(disposables)
    }
}
