/*
 * Both calls return Singles emitting one value or an error. login has the same signature as
 * Auth0Service.login.
 */
package domain

import androidx.appcompat.app.AppCompatActivity
import com.auth0.android.result.Credentials
import guesttoken.GuestTokenData
import io.reactivex.rxjava3.core.Single

/**
 * Remote side of the authentication repository: the guest token service and the Auth0 login.
 */
interface RemoteDataSource {
    fun getGuestToken(): Single<GuestTokenData>
    fun login(activity: AppCompatActivity): Single<Credentials>
}
