/*
 * Contract for starting login from an activity, with completion reported as a Completable.
 */
package auth.usecase

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.rxjava3.core.Completable

interface AuthLauncher {
    fun launchLogin(activity: AppCompatActivity): Completable
}
