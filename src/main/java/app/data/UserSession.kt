package app.data

import android.content.Context
import app.config.AppConfig
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import app.profile.CustomerProfile
import com.selveno.domain.models.authentication.EmailValidation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.userInfo.AccountRegion
import com.selveno.domain.models.userInfo.CustomerInfoData
import data.validation.EmailValidationRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import app.domain.UserRole
import app.services.BranchInformationController
import app.util.AppPreferences
import app.services.ContractorAssistController
import network.NetworkChecker
import org.koin.java.KoinJavaComponent
import rx.Observable

/**
 * The signed-in user's session: what UserSessionController keeps for the screens and use cases,
 * and the same calls under the other names its callers give them.
 */
interface UserSession {

    fun isRemembered(): Boolean
    fun isAnAuthenticatedUser(): Boolean
    fun isFirstLaunch(): Boolean
    fun getEmail(): String?
    fun getCustomerInfo(): CustomerInfoData?
    fun getAccountId(): Int
    fun getNotificationSettings(): NotificationSettings?
    fun logoutSilentlyFlatOnBackgroundThread(logoutArea: String)
    fun getPhone(): String?
    fun setPhone(phone: String?)
    fun observeSessionValid(): Single<Boolean>
    fun requestEmailValidation(validateEmailBody: EmailValidationRequest?): Observable<EmailValidation>
    fun maskValue(value: String?): String?
    fun isPinSet(): Boolean
    fun getRefreshToken(): String
    fun matchesStoredPin(stringUrl: String): Boolean
    fun setNotifications(isHashed: Boolean)
    fun getDeviceId(): String?
    fun getLastUser(): String?
    fun getLocale(): String
    fun saveUserProfile(
        deviceId: String?, email: String?, firstName: String?, lastName: String?, phoneNumber: String?,
        isNotificationActive: Boolean, isTosActive: Boolean, accountId: String?, shipToId: String?
    )
    fun getPreferences(): UserRole
    fun isECommerceAccount(): Boolean
    fun fetchCustomerInfo(isNotificationActive: Boolean, currentRegion: String?)
    fun getSessionKey(): String?
    fun readPreference(urlPreference: String): String
    fun signIn(activity: AppCompatActivity): Completable
    fun isOnboardingDone(): Boolean
    fun findAccountFlag(url: String?): Pair<String, Boolean>?
    fun getUsername(): String?
    fun getStatusLabel(stateDefault: Boolean): String?
    fun observeRegistered(): Single<Boolean>
    fun setLoggedIn(flag: Boolean)
    fun checkAuthentication(): Completable
    fun appendAppRegionUrl(url: String?): String?
    fun getCustomerProfile(): Single<CustomerProfile>
    fun logoutSilentlyFlatOnMainThread(logoutArea: String)
    fun logoutFromCommerceWebView()
    fun saveUserReference(value: String?)
    fun getUserReference(): String?
    fun loadCustomerInfoOnLaunch()
    fun onUserLoggedIn()
    fun replaceRegionUrl(url: String?, regionUrl: String): String?
    fun setAccountNumber(accountNumber: Int)
    fun getLoginReferer(url: String?): String?
    fun getFirstName(): String?
    fun storeCustomerInfo(data: CustomerInfoData?)
    fun getGreeting(): String?
    fun getCustomerEmail(): String
    fun saveCustomerReference(value: String?)
    fun clearCustomerReference()
    fun getRegionNames(accountRegionList: List<AccountRegion>): List<String>
    fun logoutSilently(logoutArea: String): Completable
    fun isMarketSupported(context: Context?): Boolean
    fun observeDeviceToken(): Single<String>
    fun getSignInEmail(): String?
    fun hasSeenOnboarding(): Boolean
    fun getInstallationId(): String?
    fun getAccountNumber(): String
    fun isOrderingEnabled(): Boolean
    fun getJobRole(): String
    fun getCompanyName(): String?
    fun getVehicleType(): String?
    fun setPhoneNumber(phoneNumber: String?)


    /**
     * The region code of the session: with stateDefault false a signed-in user's own region
     * wins over the preferred branch's.
     */
    fun getRegionCode(stateDefault: Boolean): String? = getStatusLabel(stateDefault)

    fun getRegionLabel(stateDefault: Boolean): String? = getStatusLabel(stateDefault)

    fun currentRegion(): String? = getStatusLabel(false)

    fun getUserRole(): UserRole = getPreferences()

    fun getUserType(): UserRole = getPreferences()

    fun isLoggedIn(): Boolean = isAnAuthenticatedUser()

    fun isSignedIn(): Boolean = isAnAuthenticatedUser()

    fun isUserAuthenticated(): Boolean = isAnAuthenticatedUser()

    fun isUserLoggedIn(): Boolean = isAnAuthenticatedUser()

    /**
     * Fetches the customer info again for the chosen region; the new info and regions reach the
     * session subjects of BaseViewModel.
     */
    fun selectRegion(isNotificationActive: Boolean, regionCode: String?) =
        fetchCustomerInfo(isNotificationActive, regionCode)

    fun setNotifications(isNotificationActive: Boolean, regionCode: String?) =
        fetchCustomerInfo(isNotificationActive, regionCode)

    fun setCustomerInfo(data: CustomerInfoData?) = storeCustomerInfo(data)

    fun setLoginAttempts(accountNumber: Int) = setAccountNumber(accountNumber)

    fun isLoginAvailable(context: Context?): Boolean = isMarketSupported(context)

    fun isNetworkAvailable(context: Context): Boolean = NetworkChecker().isConnected(context)

    fun isOnline(): Boolean = NetworkChecker.isConnected()

    /**
     * The customer id of the signed-in customer, null when none is stored.
     */
    fun getCustomerId(): String? = getCustomerInfo()?.customerId

    /**
     * The company of the customer's primary account, null when none is stored (the giveaway
     * profile's account name).
     */
    fun getAccountName(): String? = getCustomerInfo()?.primaryAccount?.accountCompany

    /**
     * The customer's account number as text (see getAccountNumber).
     */
    fun getCustomerNumber(): String = getAccountNumber()

    /**
     * The account whose prices apply, as the pricing calls take it.
     */
    fun getPriceLevel(): Int = getAccountId()

    fun getRequestCount(): Int = getAccountId()

    /**
     * The ship-to id of the session (getLocale gives it).
     */
    fun getShipToId(): String = getLocale()

    /**
     * The preferred branch number, -1 when no branch is chosen.
     */
    fun getDefaultBranchNumber(): Int =
        KoinJavaComponent.get<BranchInformationController>(BranchInformationController::class.java)
            .getBranchId()?.trim()?.toIntOrNull() ?: -1

    fun isAccountLoaded(): Boolean = getCustomerInfo() != null

    /**
     * Whether the user is signed in (pricing is requested for signed-in users only).
     */
    fun isNewUser(): Boolean = isAnAuthenticatedUser()

    fun isAvailable(): Boolean = isAnAuthenticatedUser()

    /**
     * Brings the session up to date when the user comes back to the app.
     */
    fun onReturnToHome() = loadCustomerInfoOnLaunch()

    /**
     * Runs the login and then the signed-in flow (the implementation's signIn, see there).
     */
    fun launchLogin(activity: AppCompatActivity): Completable = signIn(activity)

    /**
     * The path the commerce site returns to after sign-in, for a link opened in the web view.
     */
    fun resolveRedirect(url: String?): String? = getLoginReferer(url)

    fun isBiometricEnabled(): Boolean = preferences().isBiometricEnabled(appContext())

    /**
     * The implementation's isOnboardingDone() is true for the user still being onboarded (an
     * e-commerce user whose customer info has no accounts yet), so it is returned as it is.
     */
    fun isOnboarding(): Boolean = isOnboardingDone()

    /**
     * The customer's URN as the notification service names it: the customer id.
     */
    fun getUrn(): String? = getCustomerId()

    fun getRegion(): String? = getStatusLabel(false)

    fun getCustomerKey(): Long = getAccountId().toLong()

    /**
     * Prices are shown to a signed-in customer allowed to view them.
     */
    fun canViewPricing(): Boolean = isAnAuthenticatedUser() && getCustomerInfo()?.canViewPrice == true

    fun isPricingEnabled(): Boolean = canViewPricing()


    fun validateEmailAddress(request: EmailValidationRequest?): Observable<EmailValidation> = requestEmailValidation(request)

    fun clearUserData() = storeCustomerInfo(null)

    /**
     * The URL to load for a link in the web view, and whether it was rewritten for sign-in.
     */
    fun resolveUrl(url: String?): Pair<String, Boolean>? = findAccountFlag(url)

    fun getRedirectPath(url: String?): String? = getLoginReferer(url)

    /**
     * The page to come back to after sign-in, in the encoded form the commerce site's referer
     * parameter takes (URL-safe Base64).
     */
    fun getReferer(url: String?): String =
        android.util.Base64.encodeToString((url ?: "").toByteArray(), android.util.Base64.NO_WRAP or android.util.Base64.URL_SAFE)

    /**
     * Whether the link is a page of the commerce site.
     */
    fun isEcommerceUrl(url: String?): Boolean {
        val host = AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL.replace("https://", "").replace("http://", "").replace("www.", "")
        val link = (url ?: "").replace("https://", "").replace("http://", "").replace("www.", "")
        return host.isNotBlank() && link.startsWith(host)
    }

    fun getTimeZone(): String = java.util.TimeZone.getDefault().id

    /**
     * The contractor user id the app registered for this device.
     */
    fun getUserId(): String = KoinJavaComponent.get<ContractorAssistController>(ContractorAssistController::class.java).getUserId().toString()

    /**
     * The three configuration values of the session (AppConfig's primary and secondary present
     * status, then the extra value).
     */
    private fun preferences(): AppPreferences = KoinJavaComponent.get(AppPreferences::class.java)

    private fun appContext(): Context = KoinJavaComponent.get(Context::class.java)

    companion object {
        /**
         * The supported language code for a device language.
         */
        @JvmStatic
        fun mapLanguage(language: String?): String = ContractorAssistController.getLanguageCode(language)

        @JvmStatic
        fun getFirstValue(): String? = AppConfig.presentStatusPrimary

        @JvmStatic
        fun getSecondValue(): String? = AppConfig.presentStatusSecondary

        @JvmStatic
        fun getThirdValue(): String? = AppConfig.extraConfigValue
    }
}
