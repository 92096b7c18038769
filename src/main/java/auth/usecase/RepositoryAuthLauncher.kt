package auth.usecase

import androidx.appcompat.app.AppCompatActivity
import auth.session.SessionState
import io.reactivex.rxjava3.core.Completable

internal class RepositoryAuthLauncher(
    private val authenticationRepository: SessionState
) : AuthLauncher {
    /**
     * Delegates to the repository; errors come through the returned Completable.
     */
    override fun launchLogin(activity: AppCompatActivity): Completable {
        return authenticationRepository.login(activity)
    }
}
