package app.data

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import app.domain.UserRole
import app.profile.CustomerProfile
import com.selveno.domain.models.authentication.EmailValidation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.userInfo.AccountRegion
import com.selveno.domain.models.userInfo.CustomerInfoData
import data.validation.EmailValidationRequest
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import network.NetworkChecker
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * The signed-in user's session as the screens and use cases see it (bound in Koin to
 * UserSessionController): the session calls it implements, the subjects it publishes on, and
 * the same calls under the other names its callers give them.
 */
abstract class BaseViewModel : UserSession {
    /**
     * Every field here is created when the view model is built, so none is ever null.
     */
    @JvmField val dataSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val refreshSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val booleanSubject: PublishSubject<Boolean?> = PublishSubject.create()
    @JvmField val eventSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val errorSubject: PublishSubject<Any?> = PublishSubject.create()
    /**
     * Starts at false, so new subscribers see no loading until it is set.
     */
    @JvmField val loadingState: BehaviorSubject<Boolean> = BehaviorSubject.create(false)
    @JvmField val progressSubject: PublishSubject<Any?> = PublishSubject.create()
    /**
     * Customer-info results of a fetch: the parsed info, a failure, or the account regions to
     * choose from when the customer has several.
     */
    @JvmField val customerInfoSuccess: PublishSubject<Any?> = PublishSubject.create()

    /**
     * The customer info of each fetch (a CustomerInfo): the region switch reads it, and the landing
     * page reloads on it when the fetch changed the stored info (a sign-in). A var, so it can be
     * replaced after construction.
     */
    @JvmField var retrySubject: PublishSubject<Any?> = customerInfoSuccess
    @JvmField val cancelSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val customerInfoFailure: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val customerWithMultipleRegionCodes: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val customerInfoRetrieveAndSaved: BehaviorSubject<Boolean> = BehaviorSubject.create(false)
    @JvmField val individualSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val loginSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val logoutSubject: PublishSubject<Any?> = PublishSubject.create()
    /**
     * Turns true once, when the session is found invalid and the user is logged out.
     */
    @JvmField val invalidSessionLogout: BehaviorSubject<Boolean> = BehaviorSubject.create(false)
    /**
     * The device registration answer (the new user info) once it is stored.
     */
    @JvmField val mutableStateObserver: PublishSubject<Any?> = PublishSubject.create()

    @JvmField val resultSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val messageSubject: PublishSubject<Any?> = PublishSubject.create()
    @JvmField val stateSubject: BehaviorSubject<Any?> = BehaviorSubject.create()
    @JvmField val actionSubject: BehaviorSubject<Any?> = BehaviorSubject.create()
    /**
     * Starts at false, so bound views begin disabled.
     */
    @JvmField val enabledState: BehaviorSubject<Boolean?> = BehaviorSubject.create(false)

    /**
     * The account regions to pick from (a List of AccountRegion per emission).
     */
    @JvmField val accountRegionsSubject: PublishSubject<Any?> = customerWithMultipleRegionCodes

    /**
     * Device registration for push (see setNotificationConsent): the stored answer, or the error
     * message.
     */
    @JvmField val pushRegistrationResult: PublishSubject<Any?> = mutableStateObserver
    @JvmField val pushRegistrationError: PublishSubject<Any?> = individualSubject

    /**
     * Emits once the device's registration (its app id) is stored.
     */
    @JvmField val appIdSubject: PublishSubject<Any?> = mutableStateObserver

    /**
     * Sign-ins, and failures to load the signed-in customer.
     */
    @JvmField val loginEvents: PublishSubject<Any?> = loginSubject
    @JvmField val loginErrors: PublishSubject<Any?> = customerInfoFailure

    /**
     * Failures of a customer lookup (such as after a region switch).
     */
    @JvmField val lookupErrorSubject: PublishSubject<Any?> = customerInfoFailure


    // The same session values as Kotlin properties, for the use cases that read them so

    val customerInfo: CustomerInfoData?
        @JvmName("customerInfoProperty") get() = getCustomerInfo()

    val firstName: String?
        @JvmName("firstNameProperty") get() = getFirstName()

    val lastName: String?
        @JvmName("lastNameProperty") get() = getCustomerInfo()?.lastName

    val displayName: String?
        @JvmName("displayNameProperty") get() = getGreeting()

    /**
     * The session's region code.
     */
    val region: String?
        @JvmName("regionProperty") get() = getStatusLabel(false)

    /**
     * The preferred branch's region, used when the user has none of their own.
     */
    val fallbackRegion: String?
        @JvmName("fallbackRegionProperty") get() = getStatusLabel(true)

    val userName: String?
        @JvmName("userNameProperty") get() = getUsername()

    /**
     * What the user last searched for in the stock lists.
     */
    class SearchState {
        @JvmField var searchQuery: String? = null
    }

    private val searchState = SearchState()

    fun getSearchState(): SearchState = searchState

    /**
     * Registers the device with the user's push consent; the answer reaches pushRegistrationResult
     * or pushRegistrationError.
     */
    fun setNotificationConsent(consent: Boolean) = setLoggedIn(consent)

    // What the product screens read of the session

    class User(@JvmField val canOrder: Boolean, @JvmField val showPrompt: Boolean)

    class UserSettings(@JvmField val showPricing: Boolean, @JvmField val promptSignIn: Boolean, @JvmField val canRequestQuotes: Boolean)

    class CurrentUser(@JvmField val isEligible: Boolean)

    class SessionInfo(@JvmField val ecEnabled: Boolean)

    /**
     * The claims features of the signed-in user, kept for the session.
     */
    class UserProfile {
        @JvmField var claimsEnabled: Boolean = true
        @JvmField var claimsSettingsUnseen: Boolean = true
    }

    private var promptShown = false
    private var promoShown = false
    private var bannerEnabled = true
    private var userProfile: UserProfile? = null

    fun getUser(): User = User(isOrderingEnabled(), !isAnAuthenticatedUser())

    fun getUserSettings(): UserSettings = UserSettings(canViewPricing(), !isAnAuthenticatedUser(), isECommerceAccount())

    fun getCurrentUser(): CurrentUser = CurrentUser(!isAnAuthenticatedUser())

    fun getSessionInfo(): SessionInfo = SessionInfo(isECommerceAccount())

    fun getUserProfile(): UserProfile? {
        if (userProfile == null && isAnAuthenticatedUser()) {
            userProfile = UserProfile()
        }
        return userProfile
    }

    fun updateUserProfile(profile: UserProfile?) {
        userProfile = profile
    }

    /**
     * The sign-in prompt of the product screens is shown once per session.
     */
    fun isPromptShown(): Boolean = promptShown

    fun setPromptShown() {
        promptShown = true
    }

    fun isSignInPromptShown(): Boolean = promptShown

    fun resetSignInPrompt() {
        promptShown = false
    }

    /**
     * The sign-in promotion of the search results is offered once per session.
     */
    fun isProcessing(): Boolean = promoShown

    fun markPromoShown() {
        promoShown = true
    }

    fun isAuthenticated(): Boolean = isAnAuthenticatedUser()

    fun isRegistered(): Boolean = isAnAuthenticatedUser()

    /**
     * Sign-in here is always the customer's own (no employee acts for a customer in this app).
     */
    fun isImpersonating(): Boolean = false

    fun isBannerEnabled(): Boolean = bannerEnabled

    fun setBannerEnabled(enabled: Boolean) {
        bannerEnabled = enabled
    }

    fun getDisplayName(): String? = getGreeting()

    fun getLastName(): String? = getCustomerInfo()?.lastName

    /**
     * Ends a session that is no longer valid (for example after a password change elsewhere).
     */
    fun clearSession() = logoutSilentlyFlatOnMainThread("clearSession")

    /**
     * The current access token, for the debug panel.
     */
    fun getAuthToken(fresh: Boolean): String? =
        org.koin.java.KoinJavaComponent.get<auth.session.SessionState>(auth.session.SessionState::class.java).getCachedAccessToken()
}
