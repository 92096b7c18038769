/*
 * Reports whether fine location permission is granted and whether device location is switched on.
 * requestPermission checks the permission through permissionChecker on the io scheduler and posts
 * the answer to permissionGranted on the main thread, or the thrown error to permissionError.
 * isLocationEnabled answers at once on the caller's thread. Both collaborators default to
 * ServiceLocator lookups made at construction and can be replaced by passing them to the
 * constructor.
 */
package app.velrotor

import android.Manifest.permission.ACCESS_FINE_LOCATION
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.LocationTracker
import app.util.PermissionChecker
import koin.locator.ServiceLocator
import io.reactivex.rxjava3.core.Single
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import schedulers.SchedulerProvider

class LocationPermissionViewModel(
    private val customLocationManager: LocationTracker = ServiceLocator.get(LocationTracker::class.java),
    private val permissionChecker: PermissionChecker = ServiceLocator.get(PermissionChecker::class.java)
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val permissionGranted = MutableLiveData<Boolean>()
    val permissionError = MutableLiveData<Throwable>()

    private fun hasFineLocation (): Boolean {
        return hasFineLocationPermission()
    }

    private fun postPermission(isGranted: Boolean) {
        // postValue can be called from any thread; if two results are posted before the main
        // thread runs, only the last is delivered.
        permissionGranted.postValue(isGranted)
    }

    private fun postPermissionError(error: Throwable) {
        permissionError.postValue(error)
    }

    private fun hasFineLocationPermission(): Boolean {
        return permissionChecker.hasPermission(ACCESS_FINE_LOCATION)
    }

    fun clear() {
        // After dispose, any later requestPermission subscription is disposed as soon as it is
        // added.
        disposables.dispose()
    }

    /**
     * This only checks the permission; it never shows a prompt.
     */
    fun requestPermission() {
        disposables.add(
            Single.fromCallable { hasFineLocation() }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(
                    { isGranted -> postPermission(isGranted) },
                    { error -> postPermissionError(error) }
                )
        )
    }

    /**
     * Asks the location tracker, not permissionChecker, whether the phone's location services
     * (GPS or network) are on; the permission itself was checked by requestPermission.
     */
    fun isLocationEnabled () : Boolean {
        return (customLocationManager.isLocationEnabled())
    }

}
