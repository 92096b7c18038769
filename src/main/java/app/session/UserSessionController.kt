/*
 * Manages the signed-in user's session: it asks the authentication repository for login, logout,
 * token and email, and keeps customer info, account number, account region and related flags in
 * the preferences wrapper. fetchCustomerInfo loads customer info over Retrofit with RxJava 1 and
 * reports the result through subjects inherited from BaseViewModel. The result goes to
 * customerInfoSuccess, customerInfoFailure or customerWithMultipleRegionCodes, and actionSubject
 * receives true. loadCustomerInfoOnLaunch and onUserLoggedIn must attach their handlers to those
 * subjects before starting the fetch, and each handler cancels its own subscription. The remaining
 * methods rewrite commerce URLs against region URLs, build greetings and decide the user's role
 * and ordering rights from the stored customer info.
 */
package app.session

import android.content.Context
import android.net.ParseException
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import app.api.UserInfoApi
import auth.session.SessionState as AuthenticationRepository
import com.google.gson.internal.LinkedTreeMap
import com.selveno.domain.models.authentication.EmailValidation
import com.selveno.domain.models.branchInformation.DataBranchInformation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.userInfo.Account
import com.selveno.domain.models.userInfo.AccountRegion
import com.selveno.domain.models.userInfo.CustomerInfo
import com.selveno.domain.models.userInfo.CustomerInfoData
import app.account.usecase.LoginUrlRewriterContract as CommerceUrlDecorator
import app.config.AppConfig as Constants
import app.config.AppConfig
import app.config.BUConstants
import app.data.BaseViewModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import logging.Logger
import api.RetrofitFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent.get
import org.koin.java.KoinJavaComponent.inject
import app.profile.CustomerProfile
import com.selveno.presentation.R
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import app.services.AnalyticsController
import app.services.BranchInformationController
import app.services.ContractorAssistController
import app.services.ProductDetailsController
import app.services.UAShipController
import app.domain.Brand2 as Brand
import app.domain.LogLevel
import app.domain.UserRole
import app.util.AppUtils
import util.CommerceWebViewClient
import app.util.AppPreferences as SharedPreferencesWrapper
import data.validation.EmailValidationRequest
import data.validation.EmailValidationResponse
import java.net.ConnectException
import java.util.Locale
import java.util.concurrent.TimeUnit
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers as Rx3AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers as Rx3Schedulers

/**
 * Session controller that owns no session state of its own besides three subscription handles.
 * Everything else lives in the preferences wrapper, in the authentication repository or in
 * subjects inherited from BaseViewModel. It depends on Koin to resolve
 * BranchInformationController, AnalyticsController, UAShipController, WebView and other
 * collaborators at call time.
 */
class UserSessionController constructor(
    private val context: Context,
    private val authenticationRepository: AuthenticationRepository,
    private val sharedPreferencesWrapper: SharedPreferencesWrapper,
    private val locationInterceptor: Interceptor,
    private val customLoggingHandler: Logger,
    private val contractorAssistController: ContractorAssistController,
    private val productDetailsController: ProductDetailsController
) : BaseViewModel() {

    // variables
    private lateinit var customerInfoSuccessSubscription: Subscription
    /**
     * These lateinit handles are assigned only in loadCustomerInfoOnLaunch and onUserLoggedIn. The
     * success, failure and region handlers call unsubscribe on them, so those handlers must not
     * run before one of the two methods has assigned the fields, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var customerInfoFailureSubscription: Subscription
    private lateinit var customerInfoMultipleRegionsSubscription: Subscription

    /**
     * The session observer is registered first, so any later true on actionSubject reloads product
     * details. An already authenticated user gets the account number from the cached customer info
     * at construction, before any network call.
     */
    init {
        registerSessionObserver()
        if (isAnAuthenticatedUser()) {
            storeAccountNumber(getCustomerInfo())
        }
    }

    // access variables
    private val analyticsLazy: Lazy<CommerceUrlDecorator> = inject(CommerceUrlDecorator::class.java)

    private fun resolveUrl(url: String, base: String): String {
        var result = base
        if (!result.endsWith("/")) {
            result += "/"
        }
        val uri = Uri.parse(url)
        uri.path?.let {
            if (it.isNotEmpty()) {
                var path = it
                if (path.startsWith("/")) {
                    // Only the first leading slash is removed, so the base's trailing slash is not
                    // doubled.
                    path = path.replaceFirst("/".toRegex(), "")
                }
                result += path
            }
        }
        // Uri.getQuery returns the query without its "?", so the separator is added here. An empty
        // or missing path still lets the query be appended directly after the base slash.
        uri.query?.let {
            if (!it.startsWith("?")) {
                result += "?$it"
            }
        }

        return result
    }

    /**
     * Saves the matched region only when findAccountRegion reports a match. With no match, the
     * previously stored region stays as it was.
     */
    private fun storeAccountRegion(data: CustomerInfoData?, currentRegion: String?) {

        findAccountRegion(data, currentRegion)?.let {

            val isRegionUpdated = it.first
            val accountRegionToStore = it.second

            if (isRegionUpdated == true) {
                this.sharedPreferencesWrapper.saveAccountRegion(
                    context, accountRegionToStore
                )
            }
        }
        // after we set the account region, we update
        // the preferred branch information
        val branchInformationController: BranchInformationController =
            get(BranchInformationController::class.java)
        // This runs whether or not a region was saved, using the region code the caller passed,
        // which may be null.
        branchInformationController.updatePrimaryBranchFlag(currentRegion)
    }

    /**
     * Does nothing unless the stored region code equals "CH10", ignoring case. The handler is
     * subscribed before requestPreferredBranch("5801") is called, so the answer to that request
     * reaches applyBranchSelection. Each call adds another subscription to preferredBranchSubject.
     */
    private fun updateBranchInformation() {
        val isPascal = this.sharedPreferencesWrapper.getCustomerAccountRegion(context)?.regionCode ?: ""
        if (isPascal.equals("CH10", true)) {
            val branchInformationController: BranchInformationController =
                get(BranchInformationController::class.java)
            branchInformationController.preferredBranchSubject.subscribe {
                branchInformationController.applyBranchSelection(it as DataBranchInformation)
            }
            branchInformationController.requestPreferredBranch("5801")
        }
    }

    /**
     * Picks the account number in priority order: primaryAccount, then the first entry of
     * accounts. When neither exists, the stored number is left unchanged and only an error is
     * logged.
     */
    private fun storeAccountNumber(data: CustomerInfoData?) {

        if (data?.primaryAccount != null) {

            val accountNum: Int = data.primaryAccount.accountNumber
            this.sharedPreferencesWrapper.setCustomerAccountNumber(context, accountNum)

        } else if (data != null && data.accounts.size > 0) {

            val accountNum: Int = data.accounts[0].accountNumber
            this.sharedPreferencesWrapper.setCustomerAccountNumber(context, accountNum)

        } else {

            customLoggingHandler.sendLogToHandler(
                TAG, 'e',
                "Account number -1 because could not retrieve it from Customer Information."
            )
        }
    }

    /**
     * Clears the whole "lastAuthenticatedUser" file before writing user_name. Afterwards the file
     * holds only that key, so readAuthPreferences returns null for it until token_id, access_token
     * and refresh_token are also present.
     */
    private fun storeUserName(context: Context, emailAddress: String) {

        clearAuthPreferences(context)
        context.getSharedPreferences(
            "lastAuthenticatedUser", Context.MODE_PRIVATE
        ).edit()
            .putString("user_name", emailAddress).apply()
    }

    /**
     * Emits true only while the current value is false. Several invalid-session logouts in a row
     * therefore produce a single true until something resets the subject.
     */
    private fun updateLogoutForInvalidSession() {

        if (!invalidSessionLogout.value) {
            invalidSessionLogout.onNext(true)
        }
    }

    /**
     * Each true on actionSubject reloads product details; false is ignored. fetchCustomerInfo and
     * onUserLoggedIn emit true, and onUserLoggedOut emits false.
     */
    private fun registerSessionObserver() {
        actionSubject.subscribe { isLoggedIn ->
            if (isLoggedIn as Boolean) {
                productDetailsController.reloadProductDetails()
            }
        }
    }

    /**
     * Copies defaultAccount and defaultAccountId from the cached customer info onto the fresh
     * info, and only when the cached default account number still appears among the fresh
     * accounts. This way a default account chosen earlier is carried into the object that success
     * handlers later store. The fresh info is changed in place and returned.
     */
    private fun attachAccountRegions(info: CustomerInfo): CustomerInfo {

        val customerInfoData = getCustomerInfo()

        if (customerInfoData?.defaultAccount != null) {

            for (i in 0 until info.data.accounts.size) {
                if (info.data.accounts[i].accountNumber == customerInfoData.defaultAccount!!.accountNumber) {
                    info.data.defaultAccount = customerInfoData.defaultAccount
                    info.data.defaultAccountId = customerInfoData.defaultAccountId
                    break
                }
            }
        }
        return info
    }

    private fun isCommerceUrl(url: String): Boolean {
        val urlFromConfigCardWithoutProtocolAndWWW = AppUtils.getUrlFromConfigCardWithoutProtocolAndWWW()
        // The emptiness guard matters because startsWith("") is true for every string, so an empty
        // configured URL would otherwise match any input.
        if (AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL.replace("https://", "").replace("www.", "").isNotEmpty()) {
            if (url.startsWith(AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL)) {
                return true
            }
            if (url.startsWith(
                    AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL.replace("https://", "").replace("www.", "")
                )
            ) {
                return true
            }
        }
        if ("https://www.distributor.example/".replace("https://", "").replace("www.", "").isNotEmpty() &&
            url.startsWith("https://www.distributor.example/".replace("https://", "").replace("www.", ""))
        ) {
            return true
        }
        if ("https://m2-staging.distributor.example/".replace("https://", "").replace("www.", "").isNotEmpty() &&
            url.startsWith("https://m2-staging.distributor.example/".replace("https://", "").replace("www.", ""))
        ) {
            return true
        }
        if ("https://m2-staging.distributor.example/".replace("https://", "").replace("www.", "").isNotEmpty() &&
            url.startsWith("https://m2-staging.distributor.example/".replace("https://", "").replace("www.", ""))
        ) {
            return true
        }
        // The same empty-string guard applies to the config-card URL.
        if (urlFromConfigCardWithoutProtocolAndWWW != "" && url.startsWith(urlFromConfigCardWithoutProtocolAndWWW)) {
            return true
        }
        return false
    }

    /**
     * Called from doOnCompleted in requestEmailValidation.
     */
    private fun logEmailValidationComplete(controller: UserSessionController) {

        this.customLoggingHandler.sendLogToHandler(
            TAG, 'v',
            "onCompleted/validateEmailAddress"
        )
    }

    /**
     * Selection is required only when there are two or more regions and either the email is
     * missing or the stored region code matches none of them. Example: regions [A, B] with nothing
     * stored gives a code of "", no match and first == false, so the result is true. With exactly
     * one region the result is always false.
     */
    private fun requiresRegionSelection(info: CustomerInfo): Boolean {
        val data = info.data
        val isEmailNull = data.email == null
        val accountRegions = data.accountRegions
        val hasRegions = accountRegions != null && accountRegions.size > 1

        val customerAccountRegion = this.sharedPreferencesWrapper
            .getCustomerAccountRegion(context)
        val currentRegionCode =
            customerAccountRegion?.regionCode ?: ""
        val accountRegion = findAccountRegion(info.data, currentRegionCode)
        // findAccountRegion always returns a pair, never null, so the !! holds. A missing match is
        // reported as first == false.
        val isRegionMissing = !accountRegion!!.first
        return if (isEmailNull && hasRegions) {
            true
        } else isRegionMissing && hasRegions
    }

    /**
     * Sends the error message to the handler with the trailing true flag, as the other error logs
     * here do.
     */
    private fun logEmailValidationError(controller: UserSessionController, error: Throwable) {
        this.customLoggingHandler.sendLogToHandler(
            TAG, 'e', error.message, true
        )
    }

    private fun logEmailValidationNext(controller: UserSessionController, validation: EmailValidation?) {
        this.customLoggingHandler.sendLogToHandler(
            TAG, 'v',
            "onNext/validateEmailAddress"
        )
    }

    /**
     * Unwraps the data payload of the response for the mapped stream.
     */
    private fun extractEmailValidation(response: EmailValidationResponse): EmailValidation {
        return response.data
    }

    /**
     * Called after checkAuthentication completes. If the repository still reports no authenticated
     * user, the local session is torn down with notification.
     */
    private fun logoutIfNotAuthenticated() {
        if (!this.authenticationRepository.isUserAuthenticated()) {
            onUserLoggedOut(true)
        }
    }

    /**
     * A ConnectException leaves the session untouched. Any other error logs the user out. If the
     * message also contains "Refresh Token", the invalid-session flag is raised as well.
     */
    private fun handleAuthError(error: Throwable) {
        if (error !is ConnectException) {
            onUserLoggedOut(true)
            if (error.message?.contains("Refresh Token") == true) {
                updateLogoutForInvalidSession()
            }
        }
    }

    /**
     * Compares the fresh data with the stored customer info using equals and saves the result as
     * the landing-page refresh flag. It must run before storeCustomerInfo; afterwards both sides
     * would be the same data and the flag would always be false.
     */
    private fun checkIfRefreshIsNecessary(data: CustomerInfoData) {
        val shouldRefresh = data != get<SharedPreferencesWrapper>(SharedPreferencesWrapper::class.java)
            .getCustomerInfo(context)
        this.sharedPreferencesWrapper.setShouldRefreshLandingPage(shouldRefresh)
    }

    /**
     * A single region counts as a match whatever currentRegion is. Otherwise the first region
     * whose regionCode equals currentRegion is returned. Example: regions [X] with currentRegion
     * "Y" gives (true, X), while regions [X, Z] with "Y" gives (false, null). Null data or a null
     * region list also gives (false, null).
     */
    private fun findAccountRegion(
        data: CustomerInfoData?,
        currentRegion: String?
    ): Pair<Boolean, AccountRegion>? {
        val result: Pair<Boolean, AccountRegion> = Pair(
            false, null
        )
        if (data?.accountRegions != null) {
            if (data.accountRegions.size == 1) {
                return Pair(true, data.accountRegions[0])
            }
            for (i in 0 until data.accountRegions.size) {
                if (data.accountRegions[i].regionCode == currentRegion) {
                    return Pair(true, data.accountRegions[i])
                }
            }
        }
        return result
    }

    /**
     * Launch path. It unsubscribes first, so only the first success emission is handled. The data
     * is kept only when there is no password change and the user has a branch email or an
     * e-commerce account; otherwise the user is logged out silently in the background.
     */
    private fun onCustomerInfoSuccess(data: Any?) {
        val info = data as CustomerInfo
        customerInfoSuccessSubscription.unsubscribe()
        if (!info.data.hasPasswordChange &&
            (info.data.hasBranchEmail || info.data.hasEcommerceAccount)
        ) {
            checkIfRefreshIsNecessary(info.data)
            storeCustomerInfo(info.data)
        } else {
            logoutSilentlyFlatOnBackgroundThread("CALLED AFTER ECOMMERCE CUSTOMER CALL LAUNCH. PASSWORD CHANGED OR CUSTOMER INFORMATION WITH NO BRANCH EMAIL AND NO ECOMMERCE ACCOUNT.")
        }
    }

    /**
     * Logs the error and refreshes the analytics user type. This handler does not cancel any
     * subscription itself.
     */
    private fun onCustomerInfoFailure(error: Any?) {
        this.customLoggingHandler.sendLogToHandler(
            TAG,
            'e', (error as Throwable).message
        )
        val analyticsController: AnalyticsController =
            get(AnalyticsController::class.java)
        analyticsController.updateUserType()
    }

    /**
     * Cancels the region subscription on the first emitted region list, so this path handles at
     * most one list.
     */
    private fun onRegionsDialogObservable(controller: UserSessionController, error: Any?) {
        controller.customerInfoMultipleRegionsSubscription.unsubscribe()
        controller.customLoggingHandler.sendLogToHandler(
            TAG, 'v',
            "Account regions dialog will be shown to user from another observable"
        )
    }

    /**
     * The decorator is resolved from Koin on first access and reused afterwards.
     */
    private fun getAnalyticsController(): CommerceUrlDecorator {
        return this.analyticsLazy.value
    }

    /**
     * Used when customer info reports a password change. Biometric sign-in is switched off if it
     * was on, and the stored biometric token is always cleared.
     */
    private fun clearAuthData() {
        if (this.sharedPreferencesWrapper.isBiometricEnabled(context)) {
            this.sharedPreferencesWrapper.setBiometricEnabled(context, false)
        }
        this.sharedPreferencesWrapper.clearBiometricToken(context)
    }

    private fun getUserEmailFromCredentials(): Single<String> {
        return this.authenticationRepository.getUserEmail()
    }

    /**
     * A non-blank value here becomes the whole greeting in getGreeting.
     */
    private fun getStoredLogin(): String? {
        return this.sharedPreferencesWrapper.getGreetingMessage(context)
    }

    /**
     * Returns the full map only when token_id, access_token, refresh_token and user_name are all
     * present; a partial set gives null.
     */
    private fun readAuthPreferences(context: Context): Map<*, *>? {

        val userSettings: Map<*, *> =
            context.getSharedPreferences(
                "lastAuthenticatedUser", Context.MODE_PRIVATE
            ).all
        return if (userSettings.containsKey("token_id") &&
            userSettings.containsKey("access_token") &&
            userSettings.containsKey(
                "refresh_token"
            ) &&
            userSettings.containsKey("user_name")
        ) {
            userSettings
        } else null
    }

    /**
     * Prefers the stored first name. Otherwise it takes the part of the last authenticated user
     * name before "@", so "ann@host" gives "ann". A name without "@" is returned whole.
     */
    private fun getStoredUserName(): String? {
        var result: String? = getFirstName()

        if (result.isNullOrBlank()) {
            val cachedUserName = getLastAuthenticatedUserName()
            result = cachedUserName?.split("@")?.first()
        }

        return result
    }

    private fun getContractorUserId(): String {
        return this.contractorAssistController.getUserId().toString()
    }

    /**
     * Same rule as handleAuthError, applied to token requests: connection failures are ignored,
     * and other errors log out, with "Refresh Token" messages also flagging an invalid session.
     */
    private fun handleTokenError(controller: UserSessionController, error: Throwable) {

        if (error !is ConnectException) {
            onUserLoggedOut(true)
            if (error.message?.contains("Refresh Token") == true) {
                updateLogoutForInvalidSession()
            }
        }
    }

    /**
     * Runs at launch for a user the repository does not consider authenticated. If cached customer
     * info still carries an email, a warning is sent to the server and the cached info is erased
     * so the guest state is consistent.
     */
    private fun checkCognitoMismatch() {
        val customerInfo = get<BaseViewModel>(BaseViewModel::class.java).getCustomerInfo()
        if (customerInfo?.email != null && customerInfo.email.isNotEmpty()) {

            contractorAssistController.sendLogToServer(
                LogLevel.warn.name, "Cognito",
                "Mismatch cognito guest app user ${customerInfo.email}"
            )

            storeCustomerInfo(null)
        }
    }

    private fun onUserLoggedInCallback(controller: UserSessionController) {
        controller.onUserLoggedIn()
    }

    /**
     * Any login error ends in a notified logout, clearing local session data.
     */
    private fun onLoginError(controller: UserSessionController, error: Throwable) {
        controller.onUserLoggedOut(true)
    }

    /**
     * Clears the session with notification, then logs the sign-out area to the server using the
     * user_signed_out string.
     */
    private fun onLogoutSuccess(controller: UserSessionController, logoutArea: String) {
        controller.onUserLoggedOut(true)
        val logMessage = controller.context.resources.getString(
            R.string.user_signed_out, logoutArea
        )
        controller.contractorAssistController.sendLogToServer(
            LogLevel.info.toString(),
            TAG, logMessage
        )
    }

    /**
     * Local session data is cleared even though the repository logout failed, but false keeps
     * logoutSubject from requesting the logout notice.
     */
    private fun onLogoutError(controller: UserSessionController, error: Throwable) {
        controller.onUserLoggedOut(false)
        controller.contractorAssistController.sendLogToServer(
            LogLevel.error.toString(),
            TAG, error.message
        )
        controller.customLoggingHandler
            .sendLogToHandler(TAG, 'e', "onError/logoutSilently: " + error.message, true)
    }

    /**
     * Background variant: besides the notified logout, any area other than exactly "USER LOG OUT."
     * raises the invalid-session flag. For example, the password-change areas passed from the
     * customer-info handlers do raise it.
     */
    private fun onSilentLogoutSuccess(controller: UserSessionController, logoutArea: String) {
        controller.onUserLoggedOut(true)
        val logMessage = controller.context.resources.getString(
            R.string.user_signed_out, logoutArea
        )
        controller.contractorAssistController.sendLogToServer(
            LogLevel.info.toString(),
            TAG, logMessage
        )
        if (logoutArea != "USER LOG OUT.") {
            controller.updateLogoutForInvalidSession()
        }
    }

    private fun onSilentLogoutError(controller: UserSessionController, error: Throwable) {
        controller.onUserLoggedOut(false)
        controller.contractorAssistController.sendLogToServer(
            LogLevel.error.toString(),
            TAG, error.message
        )
        controller.customLoggingHandler
            .sendLogToHandler(TAG, 'e', "onError/logoutSilently: " + error.message, true)
    }

    /**
     * Main-thread variant: same steps as onLogoutSuccess, without the invalid-session flag.
     */
    private fun onLogoutComplete(controller: UserSessionController, logoutArea: String) {
        controller.onUserLoggedOut(true)
        val logMessage = controller.context.resources.getString(
            R.string.user_signed_out, logoutArea
        )
        controller.contractorAssistController.sendLogToServer(
            LogLevel.info.toString(),
            TAG, logMessage
        )
    }

    private fun onLogoutErrorForArea(controller: UserSessionController, error: Throwable) {
        controller.onUserLoggedOut(false)
        controller.contractorAssistController.sendLogToServer(
            LogLevel.error.toString(),
            TAG, error.message
        )
        controller.customLoggingHandler
            .sendLogToHandler(TAG, 'e', "onError/logoutSilently: " + error.message, true)
    }

    /**
     * Sign-in path. A password change and a user with neither a branch email nor an e-commerce
     * account each cause a silent logout with their own area text. Only the accepted case stores
     * the data, updates push tags, marks the auth landing page as first shown and emits true on
     * customerInfoRetrieveAndSaved.
     */
    private fun onCustomerInfoSignIn(controller: UserSessionController, data: Any?) {
        val info = data as CustomerInfo
        controller.customerInfoSuccessSubscription.unsubscribe()
        if (info.data.hasPasswordChange) {
            controller.logoutSilentlyFlatOnBackgroundThread("CALLED AFTER ECOMMERCE CUSTOMER CALL SIGN IN. PASSWORD CHANGED.")
        } else if (!info.data.hasBranchEmail && !info.data.hasEcommerceAccount) {
            controller.logoutSilentlyFlatOnBackgroundThread("CALLED AFTER ECOMMERCE CUSTOMER CALL SIGN IN. CUSTOMER INFORMATION WITH NO BRANCH EMAIL AND NO ECOMMERCE ACCOUNT.")
        } else {
            controller.checkIfRefreshIsNecessary(info.data)
            controller.storeCustomerInfo(info.data)
            get<UAShipController>(UAShipController::class.java).updateTags()
            get<SharedPreferencesWrapper>(SharedPreferencesWrapper::class.java)
                .storeFirstTimeShowingAuthLandingPage(controller.context, true)
            controller.customerInfoRetrieveAndSaved.onNext(true)
        }
    }

    /**
     * Unlike the launch failure handler, this one cancels its failure subscription, so later
     * failures are not handled by the sign-in path.
     */
    private fun onCustomerInfoFailureSignIn(controller: UserSessionController, error: Any?) {
        controller.customerInfoFailureSubscription.unsubscribe()
        controller.customLoggingHandler.sendLogToHandler(
            TAG, 'e',
            (error as Throwable).message
        )

        val analyticsController: AnalyticsController =
            get(AnalyticsController::class.java)
        analyticsController.updateUserType()
    }

    private fun onRegionsDialogSignIn(controller: UserSessionController, error: Any?) {
        controller.customerInfoMultipleRegionsSubscription.unsubscribe()
        controller.customLoggingHandler.sendLogToHandler(
            TAG, 'v',
            "Account regions dialog will be shown to user from another observable"
        )
    }

    /**
     * Stores the user_id from the response's data object. Missing data, a missing user_id or a
     * JSON error all store 0. Example: {"data":{"user_id":42}} stores 42, while {"data":{}} stores
     * 0. The raw response is then forwarded to mutableStateObserver in every case.
     */
    private fun onNewUserInfoSuccess(controller: UserSessionController, data: Any?) {
        controller.customLoggingHandler.sendLogToHandler(
            TAG, 'v',
            "onSuccess/postNewUserInfo"
        )
        val jsonResult = data as JSONObject

        if (jsonResult.has("data")) {
            try {
                val jsonData = jsonResult.getJSONObject("data")
                if (jsonData.has("user_id")) {
                    controller.sharedPreferencesWrapper.setUserId(
                        controller.context, jsonData.getInt("user_id")
                    )
                } else {
                    controller.sharedPreferencesWrapper.setUserId(controller.context, 0)
                }
            } catch (e: JSONException) {
                controller.sharedPreferencesWrapper.setUserId(controller.context, 0)
            }
        } else {
            controller.sharedPreferencesWrapper.setUserId(controller.context, 0)
        }
        controller.mutableStateObserver.onNext(data)
    }

    /**
     * Logs the failure and publishes only its message on individualSubject.
     */
    private fun onNewUserInfoError(controller: UserSessionController, error: Throwable) {
        controller.customLoggingHandler
            .sendLogToHandler(TAG, 'e', error.message, true)
        controller.individualSubject.onNext(error.message)
    }

    private fun onNewUserInfoComplete(controller: UserSessionController) {
        controller.customLoggingHandler.sendLogToHandler(
            TAG, 'v',
            "onComplete triggered/postNewUserInfo"
        )
    }

    /**
     * Removes every key in the "lastAuthenticatedUser" file, not just user_name.
     */
    private fun clearAuthPreferences(context: Context) {

        context.getSharedPreferences(
            "lastAuthenticatedUser",
            Context.MODE_PRIVATE
        ).edit().clear().apply()
    }

    private companion object {

        /**
         * canonicalName is nullable, so TAG is typed String?.
         */
        val TAG: String? = UserSessionController::class.java.canonicalName
    }

    /**
     * Counts as remembered once a stored account region has a non-blank regionUrl.
     */
    override fun isRemembered(): Boolean {

        val regionUrl = this.sharedPreferencesWrapper.getCustomerAccountRegion(
            context
        )?.regionUrl

        return !regionUrl.isNullOrBlank()
    }

    override fun isAnAuthenticatedUser(): Boolean {
        return this.authenticationRepository.isUserAuthenticated()
    }

    override fun isFirstLaunch(): Boolean {
        return this.sharedPreferencesWrapper.isAppRestartOrDalratroCheckIn(context)
    }

    override fun getEmail(): String? {
        return this.sharedPreferencesWrapper.getUserPhoneNumber(context)
    }

    override fun getCustomerInfo(): CustomerInfoData? {
        return this.sharedPreferencesWrapper.getCustomerInfo(context)
    }

    override fun getAccountId(): Int {
        return this.sharedPreferencesWrapper.getCustomerAccountNumber(context)
    }

    override fun getNotificationSettings(): NotificationSettings? {
        return this.sharedPreferencesWrapper.getNotificationSettings(context)
    }

    /**
     * Fire-and-forget logout. Both the work and the callbacks run on the io scheduler, so the
     * handlers run off the main thread. The try block only catches exceptions thrown while setting
     * up the chain; errors emitted by the stream go to onSilentLogoutError.
     */
    override fun logoutSilentlyFlatOnBackgroundThread(logoutArea: String) {

        try {
            this.authenticationRepository.logoutSilently()
                .subscribeOn(Rx3Schedulers.io())
                .observeOn(Rx3Schedulers.io()).subscribe({
                    this.onSilentLogoutSuccess(this, logoutArea)
                }, {
                    this.onSilentLogoutError(this, it)
                })
        } catch (ex: Throwable) {
            this.customLoggingHandler.sendLog(
                'e', "Error logging out. " + ex.message
            )
        }
    }

    override fun getPhone(): String? {

        val customerInfo = this.sharedPreferencesWrapper.getCustomerInfo(context)
        if (customerInfo?.lastName != null) {
            return customerInfo.lastName
        }
        return null
    }

    override fun setPhone(phone: String?) {
        sharedPreferencesWrapper.setLastEmailUsedToSignIn(context, phone)
    }

    /**
     * Single.just takes the value at call time, so subscribers see the state from when this method
     * was called, not from when they subscribe.
     */
    override fun observeSessionValid(): Single<Boolean> {
        return Single.just(isECommerceAccount())
    }

    /**
     * Returns an RxJava 1 Observable; the request is sent only when a caller subscribes. Each
     * emission is mapped to its data payload and logged, and the side-effect hooks do not change
     * what the subscriber receives.
     */
    override fun requestEmailValidation(validateEmailBody: EmailValidationRequest?): Observable<EmailValidation> {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        // A new client with the logging interceptor (logging off) and the location interceptor is
        // built on every call.
        val client = OkHttpClient.Builder().addInterceptor(logging)
            .addInterceptor(locationInterceptor)
            .build()
        val apiService: UserInfoApi =
            RetrofitFactory.createRetrofitService(UserInfoApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, client)
        return apiService.validateEmail(validateEmailBody)
            .map { b: EmailValidationResponse -> extractEmailValidation(b) }
            .doOnCompleted {
                logEmailValidationComplete(this)
            }
            .doOnError { error: Throwable -> logEmailValidationError(this, error) }
            .doOnNext { validation: EmailValidation? ->
                logEmailValidationNext(this, validation)
            }
    }

    /**
     * Rebases value onto the stored account region URL through resolveUrl. Without a non-blank
     * region URL the value is returned unchanged, and null gives null.
     */
    override fun maskValue(value: String?): String? {
        if (value != null) {
            val storedAccountRegion =
                sharedPreferencesWrapper.getCustomerAccountRegion(context)
            val regionUrl = storedAccountRegion?.regionUrl
            if (regionUrl == null || regionUrl.isBlank()) {
                return value
            }
            return resolveUrl(
                value,
                storedAccountRegion.regionUrl
            )
        }
        return null
    }

    /**
     * True only when the stored app URL region is non-blank.
     */
    override fun isPinSet(): Boolean {
        val appUrlRegion = sharedPreferencesWrapper.getAppUrlRegion(context)
        return appUrlRegion != null && !appUrlRegion.isBlank()
    }

    /**
     * Returns an account number as text, preferring defaultAccount, then primaryAccount, then the
     * first entry of accounts. Example: no default account and a primary account of 1234 gives
     * "1234". No customer info or no account gives "".
     */
    override fun getRefreshToken(): String {

        val customerInfoData: CustomerInfoData? = this.getCustomerInfo()
        var accountNumber = ""
        if (customerInfoData != null) {
            try {
                // Attempt to get the account number from defaultAccount
                if (customerInfoData.defaultAccount?.accountNumber != null) {
                    accountNumber = customerInfoData.defaultAccount?.accountNumber.toString()
                } else if (customerInfoData.primaryAccount?.accountNumber != null) {
                    // If defaultAccount is not available, try to get account number from primaryAccount
                    accountNumber = customerInfoData.primaryAccount.accountNumber.toString()
                } else if (customerInfoData.accounts?.isNotEmpty() == true) {
                    // If primaryAccount is not available, try to get account number from the first account in accounts array
                    if (customerInfoData.accounts?.first()?.accountNumber != null) {
                        accountNumber =
                            customerInfoData.accounts?.first()?.accountNumber.toString()
                    }
                }
            } catch (e: ParseException) {
                // Log the exception if there's an error parsing the account number
                customLoggingHandler.log(
                    Logger.LEVEL_ERROR, TAG,
                    "Error parsing account number. " + e.message
                )
            }
        }
        return accountNumber
    }

    override fun matchesStoredPin(stringUrl: String): Boolean {

        val noScheme = stringUrl.replace("https://", "")
            .replace("www.", "")
        return isCommerceUrl(noScheme)
    }

    override fun setNotifications(isHashed: Boolean) {
        sharedPreferencesWrapper.setPasswordHashFlag(context, isHashed)
    }

    override fun getDeviceId(): String? {
        return this.sharedPreferencesWrapper.getDeviceModel(context)
    }

    override fun getLastUser(): String? {
        return this.sharedPreferencesWrapper.getLastUser(context)
    }

    /**
     * Returns a ship-to id in priority order: defaultAccountId, the first ship-to id of the
     * primary account, then the first ship-to id of the first account. The result is "" when none
     * applies or no customer info is stored.
     */
    override fun getLocale(): String {
        val customerInfoData = getCustomerInfo()
        var ids = ""
        if (customerInfoData != null) {
            // Attempt to get the ship-to id from the default account id
            if (customerInfoData.defaultAccountId != null) {
                ids = customerInfoData.defaultAccountId ?: ""
            } else if (customerInfoData.primaryAccount?.shipToIds?.isNotEmpty() == true &&
                customerInfoData.primaryAccount?.shipToIds?.first() != null
            ) {
                // Let us check in the primary account
                ids = customerInfoData.primaryAccount.shipToIds.first()
            } else if (customerInfoData.accounts?.isNotEmpty() == true &&
                customerInfoData.accounts?.first()?.shipToIds?.isNotEmpty() == true &&
                customerInfoData.accounts?.first()?.shipToIds?.first() != null
            ) {
                // Let us check in the accounts
                ids = customerInfoData.accounts.first().shipToIds.first()
            }
        }
        return ids
    }

    /**
     * Sends the profile update on io and handles the result on the main thread. A usable user_id
     * is published on resultSubject; a failure, or a success without user_id, is published on
     * messageSubject.
     */
    override fun saveUserProfile(
        deviceId: String?,
        email: String?,
        firstName: String?,
        lastName: String?,
        phoneNumber: String?,
        isNotificationActive: Boolean,
        isTosActive: Boolean,
        accountId: String?,
        shipToId: String?
    ) {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        val client: OkHttpClient =
            OkHttpClient.Builder().addInterceptor(logging).addInterceptor(locationInterceptor).build()

        val apiService: UserInfoApi =
            RetrofitFactory.createRetrofitService(UserInfoApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, client)
        apiService.updateUserInformation(
            deviceId, email,
            firstName, lastName, phoneNumber, isNotificationActive, isTosActive, accountId, shipToId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<Any?>() {
                override fun onCompleted() {
                    customLoggingHandler.sendLogToHandler(
                        "onCompleted :",
                        'v', "updateUserInformation"
                    )
                }

                override fun onError(error: Throwable) {

                    customLoggingHandler
                        .sendLogToHandler(TAG, 'e', "onFailure/updateUserInformation: " + error.message, true)

                    messageSubject.onNext(error)
                }

                override fun onNext(data: Any?) {
                    customLoggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/updateUserInformation")

                    // The body arrives as a generic map, so data and user_id are looked up by key
                    // and user_id is turned into text with toString.
                    val jsonResponse = data as LinkedTreeMap<String, Any>
                    val dataT: LinkedTreeMap<String, Any>
                    val resultUserId: String? = if (jsonResponse.containsKey("data")) {
                        dataT = jsonResponse.get("data") as LinkedTreeMap<String, Any>
                        if (dataT.containsKey("user_id")) {
                            dataT.get("user_id").toString()
                        } else
                            null

                    } else
                        null
                    // A missing data object, a missing user_id and an empty value all lead to the
                    // "userId is invalid" error, not to resultSubject.
                    if (resultUserId != null && resultUserId != "") {
                        resultSubject.onNext(resultUserId)
                    } else {
                        messageSubject.onNext(Throwable("Was success but userId is invalid."))
                    }
                }
            })

    }

    /**
     * E-commerce wins over branch email. A user with both flags is E_COMMERCE; only branch email
     * gives PROFILE; no stored info or neither flag gives GUEST.
     */
    override fun getPreferences(): UserRole {
        val customerInfoData = getCustomerInfo()
        return if (customerInfoData != null) {
            (if (customerInfoData.hasEcommerceAccount) {
                UserRole.E_COMMERCE
            } else {
                if (customerInfoData.hasBranchEmail) {
                    UserRole.PROFILE
                } else {
                    UserRole.GUEST
                }
            })
        } else UserRole.GUEST
    }

    /**
     * False when no customer info is stored.
     */
    override fun isECommerceAccount(): Boolean {

        val customerInfoData: CustomerInfoData? = getCustomerInfo()
        return customerInfoData != null &&
                customerInfoData.hasEcommerceAccount
    }

    /**
     * Loads customer info. Options always ask for accounts and version 2, add no_cache only when
     * isNotificationActive is true, and add region_code only for a non-null currentRegion. The
     * interceptor comes from Koin, not from locationInterceptor. In OkHttp a connect timeout of 0
     * means no connect timeout, and reads time out after 45 seconds. Results are delivered on the
     * main thread through the inherited subjects.
     */
    override fun fetchCustomerInfo(isNotificationActive: Boolean, currentRegion: String?) {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE

        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(
                get<Interceptor>(Interceptor::class.java)
            )
            .connectTimeout(0L, TimeUnit.SECONDS)
            .readTimeout(45L, TimeUnit.SECONDS)
            .build()

        val apiService: UserInfoApi =
            RetrofitFactory.createRetrofitService(UserInfoApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, client)

        val optionsMap: HashMap<String, Any> = HashMap()
        optionsMap["include_accounts"] = true
        optionsMap["version"] = 2
        if (isNotificationActive) optionsMap["no_cache"] = isNotificationActive
        // A region supplied by the caller means this call is itself a follow-up with a chosen
        // region; this is used below to choose failure over asking again.
        val isMultipleRegion = currentRegion != null
        if (currentRegion != null) optionsMap["region_code"] = currentRegion

        apiService.getCustomerInfo(optionsMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<CustomerInfo>() {
                override fun onNext(info: CustomerInfo) {

                    // Missing accounts are only logged; processing continues.
                    if (info.data.accounts.isNullOrEmpty()) {
                        customLoggingHandler.sendLogToHandler(
                            TAG, 'e',
                            "onSuccess/getCustomerInfo : No accounts related with this user"
                        )
                    }

                    val customerInfoData = info.data
                    // With exactly one region, its code replaces whatever region the caller
                    // passed.
                    val currentRegionObj: String? = if (customerInfoData?.accountRegions != null &&
                        customerInfoData.accountRegions?.size == 1
                    ) {
                        info.data.accountRegions[0].regionCode
                    } else {
                        currentRegion
                    }

                    // Runs before requiresRegionSelection, which reads the stored region back. A
                    // region code that matches is therefore saved first and then no longer
                    // triggers selection.
                    storeAccountRegion(customerInfoData, currentRegionObj)

                    // If a region was already passed and selection is still required, the call
                    // fails instead of showing the list again. Otherwise the list is offered only
                    // when it is non-empty and its first region has a non-blank name. Example: [A
                    // named "North", B] emits the list, while a first region with a blank name
                    // fails with "Regions list is invalid".
                    if (requiresRegionSelection(info)) {
                        if (isMultipleRegion) {
                            customerInfoFailure.onNext(Throwable("Region code is passed, but customer info is incomplete"))
                        } else {
                            val accountRegions = info.data.accountRegions
                            if (accountRegions != null) {
                                var hasRegions = false

                                if (accountRegions.isNotEmpty()) {
                                    val firstRegionName: String? =
                                        accountRegions.first().regionName
                                    if (!firstRegionName.isNullOrBlank()) {
                                        customerWithMultipleRegionCodes.onNext(accountRegions)
                                        hasRegions = true
                                    }
                                }

                                if (!hasRegions) {
                                    customerInfoFailure.onNext(Throwable("Regions list is invalid"))
                                }
                            } else {
                                customerInfoFailure.onNext(Throwable("Regions list is null"))
                            }
                        }
                    } else {
                        // On a password change, the password hash flag is set and biometric data
                        // is cleared before the account data is stored.
                        if (info.data?.hasPasswordChange == true) {
                            setNotifications(true)
                            clearAuthData()
                        }
                        // The account number, the carried-over default account and the branch
                        // selection are all updated before customerInfoSuccess emits. Handlers
                        // therefore see updated preferences; storeCustomerInfo itself is left to
                        // them.
                        storeAccountNumber(info.data)
                        val result: CustomerInfo = attachAccountRegions(info)
                        updateBranchInformation()
                        customerInfoSuccess.onNext(result)
                    }

                    // Emitted after every response, including the region-selection and failure
                    // branches, so product details reload each time.
                    actionSubject.onNext(true)
                    customLoggingHandler.sendLogToHandler(
                        TAG, 'v',
                        "onSuccess/getCustomerInfo"
                    )

                }

                override fun onCompleted() {
                    customLoggingHandler.sendLogToHandler(
                        "onCompleted :", 'v', "getCustomerInfo"
                    )
                }

                // Network and parsing errors reach the same customerInfoFailure subject as the
                // region failures.
                override fun onError(error: Throwable) {
                    customLoggingHandler.sendLogToHandler(
                        TAG,
                        'e', error.message, true
                    )
                    customerInfoFailure.onNext(error)
                }
            })
    }

    fun clearPaymentCustomerProfile() {
        sharedPreferencesWrapper.clearPaymentCustomerProfile()
    }

    /**
     * blockingGet blocks the calling thread until the repository's Single emits. Any error is
     * logged as a warning and turned into null.
     */
    override fun getSessionKey(): String? {
        var storedLogin: String? = null
        try {
            storedLogin = getUserEmailFromCredentials().blockingGet()
        } catch (error: Throwable) {
            customLoggingHandler.log(
                Logger.LEVEL_WARNING,
                TAG, "getUserEmailFromCredentials().blockingGet(). " + error.message, true
            )
        }

        return storedLogin
    }

    /**
     * Example with the PP unit: ".../customer/account/login/?x" becomes ".../customer/account/?x",
     * and a URL equal to the commerce URL, ignoring case, gets a trailing "/". Other units get the
     * URL back unchanged.
     */
    override fun readPreference(urlPreference: String): String {
        var url = urlPreference

        // The rewrite applies only when the current business unit is PP. On a match, the login
        // path becomes the account path, and a bare commerce
        // URL gets a trailing slash.
        if (AppConfig.BUSINESS_UNIT.equals(
                Brand.PP.toString(),
                true
            )
        ) {

            if (url.contains("/customer/account/login/")) {

                url = url.replace(
                    "/customer/account/login/",
                    "/customer/account/"
                )
            } else if (url.equals(
                    AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL,
                    true
                )
            ) {

                url = "$url/"
            }
        }
        return url

    }

    /**
     * The login and both callbacks run only once a caller subscribes to the returned Completable.
     * The error still reaches that subscriber after onLoginError has cleared the session.
     */
    override fun signIn(activity: AppCompatActivity): Completable {

        // Runs the repository login. On completion it runs the signed-in
        // flow, and on error it runs the logged-out flow.
        return authenticationRepository
            .login(activity).subscribeOn(Rx3Schedulers.io())
            .observeOn(Rx3AndroidSchedulers.mainThread())
            .doOnComplete {
                onUserLoggedInCallback(this)
            }
            .doOnError {
                onLoginError(this, it)
            }
    }

    /**
     * True only for an authenticated user whose stored info marks an e-commerce account with an
     * empty accounts list. An authenticated e-commerce user with one account gives false, and so
     * does any guest.
     */
    override fun isOnboardingDone(): Boolean {
        val signed = isAnAuthenticatedUser()
        val hasInfo = signed && getCustomerInfo() != null
        val accounts: List<Account> =
            if (hasInfo) getCustomerInfo()!!.accounts else ArrayList<Account>()
        val isPRO = if (hasInfo) getCustomerInfo()!!.hasEcommerceAccount else false
        return isPRO && accounts.isEmpty()
    }

    /**
     * Returns the possibly rewritten URL and whether it changed. Commerce URLs pass through the
     * decorator's addMobileLoginPath, and a null from it keeps the original. Non-commerce URLs
     * return (url, false); null returns null.
     */
    override fun findAccountFlag(url: String?): Pair<String, Boolean>? {

        if (url == null) {
            return null
        }

        val stringUrl = url
        val noScheme = stringUrl.replace("https://", "")
            .replace("www.", "")
        val urlCommerce: String = if (isCommerceUrl(noScheme)) {
            getAnalyticsController()
                .addMobileLoginPath(stringUrl) ?: stringUrl
        } else {
            stringUrl
        }
        // The change is detected by string inequality, so a decorator result equal to the input
        // counts as unchanged.
        val replaced = urlCommerce != url
        if (replaced) {
            customLoggingHandler.log(
                Logger.LEVEL_DEBUG,
                TAG, "Url replaced from $url to $urlCommerce"
            )
        }

        return Pair(urlCommerce, replaced)
    }

    override fun getUsername(): String? {
        return this.authenticationRepository.getUsername()
    }

    /**
     * Starts from the branch preference "my_branch_REGION", with blank meaning null. When
     * stateDefault is false and the user is not a guest, a stored account region code takes
     * precedence. loadCustomerInfoOnLaunch calls this with false and treats "-1" as no region.
     */
    override fun getStatusLabel(stateDefault: Boolean): String? {

        val branchInformationController: BranchInformationController =
            get(BranchInformationController::class.java)
        var statusLabel: String? = branchInformationController.getBranchPreferences()
            .get("my_branch_REGION").toString()
        if (statusLabel!!.isBlank()) {
            statusLabel = null
        }

        if (!stateDefault && getPreferences() != UserRole.GUEST) {
            val customerAccountRegion =
                this@UserSessionController.sharedPreferencesWrapper
                    .getCustomerAccountRegion(context)
            if (customerAccountRegion?.regionCode != null) {
                statusLabel = customerAccountRegion.regionCode
            }
        }

        return statusLabel
    }

    /**
     * Null when the auth preferences are incomplete. When user_name is present but not a String,
     * "" is returned.
     */
    fun getLastAuthenticatedUserName(): String? {
        val userSettings = readAuthPreferences(this.context) ?: return null
        return if (userSettings.containsKey("user_name") &&
            userSettings.get("user_name") is String
        ) {
            userSettings.get("user_name") as String
        } else {
            ""
        }
    }

    /**
     * Like observeSessionValid, the value is fixed when this method is called.
     */
    override fun observeRegistered(): Single<Boolean> {
        return Single.just(this.isAnAuthenticatedUser())
    }

    /**
     * Registers the device: ANDROID_ID is saved locally and sent with the language code, app and
     * OS versions, "android", flag, true and the customer email ("guest" when not authenticated).
     * The outcome is handled on the main thread by onNewUserInfoSuccess, onNewUserInfoError and
     * onNewUserInfoComplete.
     */
    override fun setLoggedIn(flag: Boolean) {

        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.NONE
        val client: OkHttpClient =
            OkHttpClient.Builder().addInterceptor(logging).addInterceptor(locationInterceptor).build()
        val apiService: UserInfoApi =
            RetrofitFactory.createRetrofitService(UserInfoApi::class.java, BUConstants.BU_SPECIFIC_CURRENT_API, client)
        val android_id =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        sharedPreferencesWrapper.saveAppId(context, android_id)
        apiService.postNewUserInfo(
            android_id,
            ContractorAssistController.getLanguageCode(Locale.getDefault().language),
            AppUtils.getAppVersionName(context), AppUtils.getOsVersion(), "android", flag, true,
            getCustomerEmail()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    this.onNewUserInfoSuccess(this, it)
                }, {
                    this.onNewUserInfoError(this, it)
                }, {
                    this.onNewUserInfoComplete(this)
                }
            )

    }

    /**
     * Completion with an unauthenticated repository leads to a notified logout. Errors go through
     * handleAuthError and are then still passed on to the subscriber, since doOnError does not
     * consume them.
     */
    override fun checkAuthentication(): Completable {
        return this.authenticationRepository.checkAuthentication()
            .doOnComplete {
                logoutIfNotAuthenticated()
            }
            .doOnError {
                handleAuthError(it)
            }
    }

    /**
     * Same rebasing as maskValue, but onto the stored app URL region; null in gives null.
     */
    override fun appendAppRegionUrl(url: String?): String? {
        if (url == null) {
            return null
        }
        val regionUrl = sharedPreferencesWrapper.getAppUrlRegion(context)
        if (regionUrl != null && !regionUrl.isBlank()) {
            return resolveUrl(url, regionUrl)
        }
        return url
    }

    /**
     * Succeeds only when the stored email and the contractor user id are both non-empty. The error
     * message includes the id as text so an empty id can be seen.
     */
    override fun getCustomerProfile(): Single<CustomerProfile> {
        val customerInfoData = getCustomerInfo()
        return if (customerInfoData?.email != null && customerInfoData.email.isNotEmpty() &&
            getContractorUserId().isNotEmpty()
        ) {
            Single.just(
                CustomerProfile(
                    getContractorUserId(),
                    customerInfoData.firstName,
                    customerInfoData.lastName,
                    customerInfoData.email
                )
            )
        } else {
            Single.error(Throwable("Customer user id " + getContractorUserId() + " or email are null/empty"))
        }
    }

    /**
     * Same logout as the background variant, but callbacks run on the main thread and never raise
     * the invalid-session flag.
     */
    override fun logoutSilentlyFlatOnMainThread(logoutArea: String) {

        try {
            this.authenticationRepository.logoutSilently()
                .subscribeOn(Rx3Schedulers.io())
                .observeOn(Rx3AndroidSchedulers.mainThread()).subscribe({
                    this.onLogoutComplete(this, logoutArea)
                }, {
                    this.onLogoutErrorForArea(this, it)
                })
        } catch (ex: Throwable) {
            this.customLoggingHandler.sendLog(
                'e', "Error logging out. " + ex.message
            )
        }
    }

    /**
     * Loads the commerce logout page in the Koin-provided WebView with a client created with false
     * and its progress display turned off. The logout URL goes through findAccountFlag first, so
     * the decorator may add a mobile login path to it.
     */
    override fun logoutFromCommerceWebView() {
        val webView: WebView = get(WebView::class.java)
        val webViewClient: CommerceWebViewClient =
            get(CommerceWebViewClient::class.java) { parametersOf(false) }
        webViewClient.showProgress = false
        webView.webViewClient = webViewClient
        val logoutUrl = findAccountFlag(AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL + "/customer/account/logout/")?.first
        if (logoutUrl != null) {
            webView.loadUrl(logoutUrl)
        }
    }

    override fun saveUserReference(value: String?) {
        sharedPreferencesWrapper.saveUserReference(context, value)
    }

    override fun getUserReference(): String? {
        return sharedPreferencesWrapper.getUserReference(context)
    }

    /**
     * The three handlers are attached before fetchCustomerInfo starts, so they are in place when
     * it emits. The request uses cached data (no_cache off) and the region from
     * getStatusLabel(false), with "-1" sent as no region. Unauthenticated users only go through
     * checkCognitoMismatch.
     */
    override fun loadCustomerInfoOnLaunch() {
        if (isAnAuthenticatedUser()) {
            customerInfoSuccessSubscription = customerInfoSuccess.subscribe { customerInfo ->
                onCustomerInfoSuccess(customerInfo)
            }
            customerInfoFailureSubscription = customerInfoFailure.subscribe { error ->
                onCustomerInfoFailure(error)
            }
            customerInfoMultipleRegionsSubscription = customerWithMultipleRegionCodes.subscribe {
                onRegionsDialogObservable(this, it)
            }
            val regionCode = getStatusLabel(false)
            fetchCustomerInfo(false, if (regionCode == "-1") null else regionCode)
        } else {
            checkCognitoMismatch()
        }
    }

    /**
     * Analytics, the login subjects and the contractor state are updated first. Then the sign-in
     * handlers replace the subscription fields, and customer info is fetched with no_cache and
     * without a region so that region selection can happen.
     */
    override fun onUserLoggedIn() {
        get<AnalyticsController>(AnalyticsController::class.java).updateUserType()
        actionSubject.onNext(true)
        loginSubject.onNext(true)
        contractorAssistController.setCustomerId("")
        contractorAssistController.setUserLoggedIn(true)
        sharedPreferencesWrapper.clearPaymentCustomerProfile()
        customerInfoSuccessSubscription = customerInfoSuccess.subscribe { customerInfo ->
            onCustomerInfoSignIn(this, customerInfo)
        }
        customerInfoFailureSubscription = customerInfoFailure.subscribe { error ->
            onCustomerInfoFailureSignIn(this, error)
        }
        customerInfoMultipleRegionsSubscription = customerWithMultipleRegionCodes.subscribe {
            onRegionsDialogSignIn(this, it)
        }
        fetchCustomerInfo(true, null)
    }

    override fun replaceRegionUrl(url: String?, regionUrl: String): String? {
        if (url == null) {
            return null
        }
        var result = regionUrl
        if (!regionUrl.endsWith("/")) {
            result = "$regionUrl/"
        }
        val commerceUrl = AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL
            .replace("https://", "").replace("www.", "")
        // Split the url on the commerce host, without any "www-<env>." prefix
        var parts = url.split(
            if (commerceUrl.contains("www-")) commerceUrl.replaceFirst("(www-[a-z]+\\.)".toRegex(), "") else commerceUrl
        ).toTypedArray()
        if (parts.size <= 1) {
            parts = url.split(
                Constants.REGION_URL_SETUP_FROM_CONFIG_CARD.replace("https://", "").replace("www.", "")
            ).toTypedArray()
        }
        // If neither host splits the url, only the region root with its trailing slash is
        // returned.
        return if (parts.size > 1 && !parts[1].equals("/", true)) result + parts[1] else result
    }

    override fun setAccountNumber(accountNumber: Int) {
        sharedPreferencesWrapper.setCustomerAccountNumber(context, accountNumber)
    }

    /**
     * Commerce URLs get the login path with an empty referer parameter for the caller to complete;
     * other URLs get "" and null gives null.
     */
    override fun getLoginReferer(url: String?): String? {
        if (url == null) {
            return null
        }
        return if (isCommerceUrl(url.replace("https://", "").replace("www.", ""))) {
            "/customer/account/login/?referer="
        } else {
            ""
        }
    }

    override fun getFirstName(): String? {
        val customerInfo = this.sharedPreferencesWrapper.getCustomerInfo(context)
        if (customerInfo?.firstName != null) {
            return customerInfo.firstName
        }
        return null
    }

    /**
     * Passing null clears the stored info. The analytics user type is updated right after every
     * write.
     */
    override fun storeCustomerInfo(data: CustomerInfoData?) {
        sharedPreferencesWrapper.saveCustomerInfo(context, data)
        get<AnalyticsController>(AnalyticsController::class.java).updateUserType()
    }

    /**
     * A non-blank stored greeting message is returned as is. Otherwise the name is chosen in this
     * order: the guest text when not authenticated, the stored user name, then the credential
     * email. That email is saved as user_name and only its part before "@" is used. A null name
     * formats as "".
     */
    override fun getGreeting(): String? {
        val storedLogin = getStoredLogin()
        if (storedLogin == null || storedLogin.isBlank()) {
            val name: String? = if (!isAnAuthenticatedUser()) {
                context.resources.getString(R.string.greeting_guest)
            } else if (!getStoredUserName().isNullOrBlank()) {
                getStoredUserName()
            } else {
                val email = getSessionKey()
                if (email.isNullOrBlank()) {
                    null
                } else {
                    storeUserName(context, email)
                    email.split("@").first()
                }
            }
            val greeting = context.resources.getString(R.string.greeting_hello_and_name)
            return String.format(greeting, name ?: "")
        }
        return storedLogin
    }

    /**
     * Falls back to "guest" for unauthenticated users and for missing or blank emails.
     */
    override fun getCustomerEmail(): String {
        if (isAnAuthenticatedUser()) {
            if (!getCustomerInfo()?.email.isNullOrBlank()) {
                return getCustomerInfo()?.email!!
            }
        }
        return "guest"
    }

    override fun saveCustomerReference(value: String?) {
        sharedPreferencesWrapper.saveCustomerReference(context, value)
    }

    override fun clearCustomerReference() {
        sharedPreferencesWrapper.clearCustomerReference(context)
    }

    /**
     * Regions without a name are skipped; the order of the rest is kept.
     */
    override fun getRegionNames(accountRegionList: List<AccountRegion>): List<String> {
        val regionNames = ArrayList<String>()
        for (region in accountRegionList) {
            val regionName = region.regionName ?: continue
            regionNames.add(regionName)
        }
        return regionNames
    }

    /**
     * The caller subscribes and decides where the logout runs, since only observeOn is applied.
     * Results are handled on the main thread.
     */
    override fun logoutSilently(logoutArea: String): Completable {
        return this.authenticationRepository.logoutSilently()
            .observeOn(Rx3AndroidSchedulers.mainThread())
            .doOnComplete {
                onLogoutSuccess(this, logoutArea)
            }
            .doOnError {
                onLogoutError(this, it)
            }
    }

    /**
     * Unsupported when settingMarket is "Mexico" or "CIAC", or when the region label is "10MX" or
     * "2CIA", all compared ignoring case. Everything else, including a null label, is supported.
     */
    override fun isMarketSupported(context: Context?): Boolean {
        val market = sharedPreferencesWrapper.getAppSettings(context).get("settingMarket") as String?
        if (market != null && (market.equals("Mexico", true) || market.equals("CIAC", true))) {
            return false
        }
        val regionCode = getStatusLabel(false)
        return !(regionCode != null && (regionCode.equals("10MX", true) || regionCode.equals("2CIA", true)))
    }

    /**
     * Token errors are handled as in handleAuthError and still passed on to the subscriber.
     */
    override fun observeDeviceToken(): Single<String> {

        return this.authenticationRepository
            .getToken()
            .doOnError {
                handleTokenError(this, it)
            }
    }

    override fun getSignInEmail(): String? {
        return this.sharedPreferencesWrapper.getUserPhoneNumber(context)
    }

    /**
     * Resets every local session value to the signed-out state: account number -1, which is also
     * pushed to product details, no region, no customer info and not authenticated. The
     * preferences are cleared before actionSubject and logoutSubject emit, so observers read the
     * cleared state. notifyLogout is passed on as given.
     */
    fun onUserLoggedOut(notifyLogout: Boolean) {
        get<AnalyticsController>(AnalyticsController::class.java).updateUserType()
        setAccountNumber(-1)
        clearPaymentCustomerProfile()
        productDetailsController.accountNumberSubject.onNext(-1)
        get<UAShipController>(UAShipController::class.java).updateTags()
        customLoggingHandler.sendLogToHandler(TAG, 'v', "onSuccess/userLogOutHandler")
        sharedPreferencesWrapper.setUserAuthenticated(context, false)
        sharedPreferencesWrapper.saveAccountRegion(context, null)
        sharedPreferencesWrapper.saveCustomerInfo(context, null)
        actionSubject.onNext(false)
        customerInfoRetrieveAndSaved.onNext(false)
        logoutSubject.onNext(notifyLogout)
        contractorAssistController.setCustomerId("")
        contractorAssistController.setUserLoggedIn(false)
    }

    override fun hasSeenOnboarding(): Boolean {
        return sharedPreferencesWrapper.hasSeenOnboarding(context)
    }

    override fun getInstallationId(): String? {
        return sharedPreferencesWrapper.getInstallationId(context)
    }

    /**
     * Returns "-1" after a logout, because onUserLoggedOut stores -1.
     */
    override fun getAccountNumber(): String {
        return sharedPreferencesWrapper.getCustomerAccountNumber(context).toString()
    }

    /**
     * Both branches require an E_COMMERCE role and canPlaceOrders; the CE unit additionally
     * requires the stored ordering-allowed flag. Anything else returns false.
     */
    override fun isOrderingEnabled(): Boolean {
        if (AppConfig.BUSINESS_UNIT.equals(Brand.CE.toString(), true)) {
            if (getPreferences() == UserRole.E_COMMERCE &&
                getCustomerInfo()?.canPlaceOrders == true &&
                sharedPreferencesWrapper.isOrderingAllowed(context)
            ) {
                return true
            }
        } else if (getPreferences() == UserRole.E_COMMERCE &&
            getCustomerInfo()?.canPlaceOrders == true
        ) {
            return true
        }
        return false
    }

    override fun getJobRole(): String {
        return "Job Role Not Implemented"
    }

    override fun getCompanyName(): String? {
        return sharedPreferencesWrapper.getUserCompanyName(context)
    }

    override fun getVehicleType(): String? {
        return sharedPreferencesWrapper.getVehicleType(context)
    }

    override fun setPhoneNumber(phoneNumber: String?) {
        sharedPreferencesWrapper.setUserPhoneNumber(context, phoneNumber)
    }

}
