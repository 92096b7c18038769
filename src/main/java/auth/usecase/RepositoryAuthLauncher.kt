/*
 * Starts login by delegating straight to the repository's launchLogin with the given activity and
 * returning its Completable unchanged.
 */
package auth.usecase

import androidx.appcompat.app.AppCompatActivity
import app.data.BaseViewModel
import io.reactivex.rxjava3.core.Completable

internal class RepositoryAuthLauncher(
    private val authenticationRepository: BaseViewModel
) : AuthLauncher {
    override fun launchLogin(activity: AppCompatActivity): Completable {
        return authenticationRepository.launchLogin(activity)
    }
}
