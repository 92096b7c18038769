/*
 * Runs two separate boolean checks off the main thread and publishes each result or error through
 * its own pair of LiveData fields. startCheck reports whether a context exists and the controller
 * reports the network as available. startSecondCheck reports whether the controller sees an
 * authenticated user. Both subscriptions share one CompositeDisposable, which clear disposes.
 */
package app.velrotor

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.core.Single
import schedulers.SchedulerProvider
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import app.data.BaseViewModel

class UserStateViewModel(
    private val context: Context?,
    private val userController: BaseViewModel,
): ViewModel() {
    private val disposables = CompositeDisposable()
    private val checkResult = MutableLiveData<Boolean>()
    private val checkError = MutableLiveData<Throwable>()
    private val secondCheckResult = MutableLiveData<Boolean>()
    private val secondCheckError = MutableLiveData<Throwable>()

    /**
     * A null context gives false without calling the controller.
     */
    private fun queryEnabled() = context != null && userController.isNetworkAvailable(context)

    private fun onCheckResult(result: Boolean) {
        checkResult.postValue(result)
    }

    private fun onCheckError(t: Throwable) {
        checkError.postValue(t)
    }

    private fun querySecondCheck() = userController.isAnAuthenticatedUser()

    private fun onSecondCheckResult(result: Boolean) {
        secondCheckResult.postValue(result)
    }

    private fun onSecondCheckError(t: Throwable) {
        secondCheckError.postValue(t)
    }

    /**
     * Disposing makes the container dispose anything added later at once, so a startCheck or
     * startSecondCheck after clear posts nothing.
     */
    fun clear() {
        disposables.dispose()
    }

    fun startCheck() {
        disposables.add(Single.fromCallable {
                queryEnabled()
            }.subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe({
                    onCheckResult(it)
                }, {
                    // An exception thrown by isNetworkAvailable ends up here instead of in
                    // checkResult.
                    onCheckError(it)
                })
        )
    }

    fun getCheckError(): MutableLiveData<Throwable> {
        return checkError
    }

    fun startSecondCheck() {
        disposables.add(Single.fromCallable {
            querySecondCheck()
        }.subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.main())
            .subscribe({
                onSecondCheckResult(it)
            }, {
                // An exception from isAnAuthenticatedUser is posted here, and secondCheckResult is
                // left unchanged.
                onSecondCheckError(it)
            })
        )
    }

    fun getCheckResult(): MutableLiveData<Boolean> {
        return checkResult
    }

    fun getSecondCheckResult(): MutableLiveData<Boolean> {
        return secondCheckResult
    }

    fun getSecondCheckError(): MutableLiveData<Throwable> {
        return secondCheckError
    }

}
