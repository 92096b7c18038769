package app.data

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.profile.CustomerProfile2
import com.selveno.domain.models.authentication.EmailValidation
import com.selveno.domain.models.notification.NotificationSettings
import com.selveno.domain.models.userInfo.AccountRegion
import com.selveno.domain.models.userInfo.CustomerInfoData
import data.validation.EmailValidationRequest
import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import roles.UserRole
import rx.d_2

interface UserSession {
    /**
     * Non-null, unlike refreshToken, so implementations must return a string even when signed out.
     */
    val accessToken: String
    val isRemembered: Boolean
    val isBiometricEnabled: Boolean
    val isFirstLaunch: Boolean
    val email: String?
    val customerInfo: CustomerInfoData?
    val accountId: Int
    val notificationSettings: NotificationSettings?
    val phone: String?
    val postalCode: String?
    val street: String?
    val isPinSet: Boolean
    val isNewUser: Boolean
    val refreshToken: String?
    val deviceId: String?
    val region: String?
    val locale: String?
    val preferences: UserRole?
    val isTermsAccepted: Boolean
    val sessionKey: String?
    val isOnboardingDone: Boolean
    val username: String?
    val city: String?
    val country: String?
    val isVerified: Boolean
    /**
     * Non-null string.
     */
    val secretKey: String
    val firstName: String?
    val lastName: String?
    fun observeDeviceToken(): x_2<String>
    /**
     * Pairs with observeDeviceToken, which emits the device token as a stream.
     */
    fun setFcmToken(fcmToken: String)
    fun setPhone(phone: String?)
    fun observeSessionValid(): x_2<Boolean>
    /**
     * Returns a different stream type from the observe methods.
     */
    fun requestEmailValidation(request: EmailValidationRequest): d_2<EmailValidation>
    /**
     * Takes the raw value and returns a masked string for display.
     */
    fun maskValue(value: String): String
    /**
     * Compares an entered PIN to the stored one and returns a plain true or false.
     */
    fun matchesStoredPin(enteredPin: String): Boolean
    fun setRemembered(isRemembered: Boolean)
    fun readPreference(key: String): String?
    fun clearAllData()
    fun resetSession()
    /**
     * Needs the calling activity and returns a completion stream.
     */
    fun signOut(activity: AppCompatActivity): b_2
    /**
     * The result may be null, and its first element may be null too.
     */
    fun findAccountFlag(message: String): androidx.core.util.Pair<String?, Boolean>?
    fun markOnboardingDone()
    fun getLocalizedName(value: String): String?
    fun getDisplayName(locale: String): String?
    fun setUsername(username: String)
    fun combineNames(firstName: String, lastName: String): String?
    fun getRegionNames(regions: List<AccountRegion?>?): List<String?>?
    fun observeRegistered(): x_2<Boolean>
    fun getStatusLabel(isActive: Boolean): String?
    fun observeCustomer(): x_2<CustomerProfile2>
    /**
     * The account id is a String here, though accountId is an Int.
     */
    fun deleteAccount(accountId: String): b_2
    fun setLastLogin(login: String?)
    fun isNetworkAvailable(context: Context): Boolean
    fun setNotifications(enabled: Boolean, email: String)
    /**
     * Returns a stream, unlike clearAllData and resetSession, which return nothing.
     */
    fun clearSession(): b_2
    /**
     * Every argument is non-null, so callers must pass empty strings for blank fields.
     */
    fun saveUserProfile(
        firstName: String, lastName: String,
        email: String, phone: String,
        country: String, enabled: Boolean,
        confirmed: Boolean, region: String,
        postalCode: String
    )
    fun clearCache()
    fun setAccessToken(token: String)
    fun setLoggedIn(loggedIn: Boolean)
    fun setLoginAttempts(attempts: Int)
    fun setCustomerInfo(customerInfoData: CustomerInfoData)
}
