/*
 * The returned Single delivers the Credentials once, or an error.
 */
package domain

import androidx.appcompat.app.AppCompatActivity
import com.auth0.android.result.Credentials
import io.reactivex.rxjava3.core.Single

/**
 * Runs the Auth0 hosted (universal) login from an activity.
 */
interface Auth0Service {
    fun login(activity: AppCompatActivity): Single<Credentials>
}
