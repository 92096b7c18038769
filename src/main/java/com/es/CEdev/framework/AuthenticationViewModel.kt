/*
 * Runs the logout use case on an I/O scheduler and reports the outcome on the main thread through
 * two LiveData holders, one for success and one for the error. Subscriptions are held until the
 * ViewModel is cleared.
 */
package com.es.CEdev.framework

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.LogoutWithCompletable
import mainthread.MainThreadScheduler
import schedulers.SchedulerProvider
import io.reactivex.rxjava3.disposables.CompositeDisposable

class AuthenticationViewModel(
        private val logUserOutSilentlyUseCase: LogoutWithCompletable) : ViewModel(), LifecycleObserver {
    private val disposables: CompositeDisposable = CompositeDisposable()

    private val success = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Throwable>()

    fun getSuccess(): MutableLiveData<Boolean> {
        return success

    }

    fun getError(): MutableLiveData<Throwable> {
        return error
    }

    /**
     * Each call starts a new logout, then posts true on success or the throwable on failure.
     */
    fun logUserOut() {

        disposables.add(logUserOutSilentlyUseCase.invoke()
                .subscribeOn( SchedulerProvider.io())
                .observeOn( MainThreadScheduler.main())
                .subscribe({onLogoutSuccess()} , {onLogoutError(it)}))
    }

    private fun onLogoutSuccess() {
        success.postValue(true)
    }

    private fun onLogoutError(throwable: Throwable) {
        error.postValue(throwable)
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels any logout still running, so nothing is posted after clearing.
        disposables.dispose()
    }

}
