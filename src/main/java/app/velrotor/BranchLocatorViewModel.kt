/*
 * Finds the nearest branch and publishes it, or an error, through two LiveData fields. loadBranch
 * chooses the path. With fine location permission, loadNearestBranch starts location updates and
 * then looks up branches near either the stored preferred branch or the tracked position. It saves
 * the first result as the preferred branch and posts it. Without permission, it posts the branch
 * read from preferences, or an error if there is none. Lookups run on the io scheduler and deliver
 * on the main thread, and clear empties the subscription container.
 */
package app.velrotor

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.services.BranchInformationController
import app.util.AppPreferences
import app.util.LocationTracker
import app.util.PermissionChecker
import com.selveno.domain.models.branchInformation.DataBranchInformation
import io.reactivex.rxjava3.core.Single
import schedulers.SchedulerProvider
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import koin.locator.ServiceLocator
import app.branch.BranchInformation

class BranchLocatorViewModel(
    private val context: Context,
    private val activity: Activity,
    private val branchRepository: BranchInformationController = ServiceLocator.get(BranchInformationController::class.java),
    @Suppress("UNUSED_PARAMETER")
    customLocationManager: LocationTracker = ServiceLocator.get(LocationTracker::class.java),
    private val sharedPreferences: AppPreferences = ServiceLocator.get(AppPreferences::class.java),
    private val permissionChecker: PermissionChecker = ServiceLocator.get(PermissionChecker::class.java),
) : ViewModel() {
    /**
     * Holds each loadNearestBranch subscription so clear can cancel lookups still in flight.
     */
    private val disposables = CompositeDisposable()
    private val branchInformation = MutableLiveData<DataBranchInformation?>()
    private val branchError = MutableLiveData<Throwable?>()

    private fun enableLocation(activity: Activity) {
        branchRepository.startLocationUpdates(activity)
    }

    /**
     * The Unit argument is enableLocation's result passed through flatMap and is not used. It only
     * makes the lookup start after location updates have been requested.
     */
    private fun fetchNearestBranch(ableToEnableLocation: Unit): Single<BranchInformation> {
        // use the preferred branch's coordinates when a valid one is stored, else the tracked location
        val branchLocationSampled = branchRepository.hasValidBranch() && branchRepository.isBranchStored()
        // Both coordinates are chosen by the same flag, so a pair never mixes the stored branch's
        // latitude with the tracked longitude.
        val latitude = if (branchLocationSampled) branchRepository.getPreferredBranch().latitude else branchRepository.latitude
        val longitude = if (branchLocationSampled) branchRepository.getPreferredBranch().longitude else branchRepository.longitude

        return branchRepository.findNearbyBranches(latitude, longitude, 1)
    }

    /**
     * A null or empty branch list is reported as an error rather than clearing the current branch.
     */
    private fun onBranchesLoaded(branchInformation: BranchInformation) {
        // take the first branch of the response
        if (!branchInformation.branches.isNullOrEmpty()) {
            val branchInfo = branchInformation.branches.first()
            // save the nearest branch
            branchRepository.savePreferredBranch(branchInfo)

            // notify the watchers
            this.branchInformation.postValue(
                branchInfo
            )
        } else {
            this.branchError.postValue(Throwable("The response did not have a valid branch"))
        }
    }

    private fun onBranchError(t: Throwable) {
        branchError.postValue(t)
    }

    /**
     * Since the container is cleared and not disposed, a later loadNearestBranch can still add and
     * run new work.
     */
    fun clear() {
        // This calls clear() on the container, not dispose() as UserStateViewModel.clear does.
        disposables.clear()
    }

    fun loadNearestBranch(activity: Activity) {
        // make sure to first enable location updates to detect the nearest branch. then grab the branches
        disposables.add(Single.fromCallable {
            // subscribeOn applies to this callable, so startLocationUpdates is called on an io
            // thread, not the main thread.
            enableLocation(activity)
        }.flatMap {
            fetchNearestBranch(it)
        }.subscribeOn(SchedulerProvider.io())
            .observeOn(MainThreadScheduler.main())
            .subscribe({
                onBranchesLoaded(it)
            }, {
                // This receives failures from both the location start and the branch lookup.
                onBranchError(it)
            })
        )
    }

    fun getBranchInformation(): MutableLiveData<DataBranchInformation?> {
        return branchInformation
    }

    fun getBranchError(): MutableLiveData<Throwable?> {
        return branchError
    }

    fun hasLocationPermission() : Boolean {
        return permissionChecker.hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * The loadNearestBranch path uses the activity given to the constructor.
     */
    fun loadBranch() {
        if (hasLocationPermission()) {
            loadNearestBranch(activity)
        } else {
            // fall back to the stored nearest branch
            val nearestBranch = sharedPreferences.getDalratroNearestBranch(context)
            // The stored branch is posted as is, without being saved again as the preferred
            // branch.
            if (nearestBranch != null) {
                branchInformation.postValue(nearestBranch)
            } else {
                this.branchError.postValue(Throwable("Unable to get nearest BranchId and unable to get preferred branch"))
            }
        }
    }

    companion object {
    }
}
