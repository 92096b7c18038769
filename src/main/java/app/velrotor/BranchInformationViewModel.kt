/*
 * Finds the branch nearest the stored preferred branch or the current coordinates and decides
 * whether the user is within range of it, reporting through loadSuccess, loadError and
 * loadingState. loadClosestBranch runs one chain on the io scheduler: enableLocation, then
 * resolveCoordinates, then findClosestBranch, which hands the chosen branch to checkBranchInRange.
 * Along the way checkBranchInRange fills closestBranchName, branchDistanceText and
 * limitMaximumRadiusMessage, so these only hold this load's values once a result is posted. The
 * radius depends on isAuthenticated: authenticated users get a value converted from checkInMiles,
 * and guests get atBranchMeters or a fallback.
 */
package app.velrotor

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.IsUserAuthenticatedUseCase
import app.collections.closestBranch
import app.services.BranchInformationController
import app.util.LocationTracker
import app.branch.BranchInformation
import com.selveno.domain.models.branchInformation.DataBranchInformation
import io.reactivex.rxjava3.core.Single
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import schedulers.SchedulerProvider
import org.apache.commons.lang3.StringUtils

class BranchInformationViewModel(
    private val branchInformationRepository: BranchInformationController,
    private val customLocationManager: LocationTracker,
    private val isUserAuthenticatedUseCase: IsUserAuthenticatedUseCase
) : ViewModel() {

    companion object {
    }

    /**
     * Set only when the branch has a non-zero checkInMiles.
     */
    private var guestCheckInDistance: Float? = null
    var limitMaximumRadiusMessage: String? = null
        private set
    var branchDistanceText: String? = null
        private set
    var closestBranchName: String? = null
        private set
    val loadSuccess = MutableLiveData<Boolean>()
    val loadError = MutableLiveData<Throwable>()
    val loadingState = MutableLiveData<Boolean>()
    private val disposables = CompositeDisposable()

    private fun checkBranchInRange(
        branch: DataBranchInformation?,
        isStored: Boolean = false
    ): Single<Boolean> {
        val isValid: Single<Boolean>

        // A null branch is reported through loadError, not as a false result.
        if (branch == null) {
            return Single.error(Throwable("The closest branch was null"))
        }

        // A blank name keeps whatever name an earlier load set.
        if (!StringUtils.isBlank(branch.branchName)) {
            closestBranchName = branch.branchName
        }

        branchDistanceText = branchInformationRepository.formatBranchDistance(branch)

        // findClosestBranch always uses the default false, so every freshly found branch is saved
        // as the preferred branch.
        if (!isStored) {
            branchInformationRepository.savePreferredBranch(branch)
        }

        val branchDistance = branch.checkInMiles
        // A missing or zero checkInMiles means no radius limit: the result is true, and neither
        // guestCheckInDistance nor limitMaximumRadiusMessage is updated.
        if (branchDistance == null || branchDistance == 0.0F) {
            isValid = Single.just(true)
        } else {
            guestCheckInDistance = branch.atBranchMeters?: 400.0f
            // Example: an authenticated user at a branch with checkInMiles 2.0 gets
            // convertMetersToMiles(2.0) as the limit. A guest at a branch with no atBranchMeters
            // gets 400.0.
            var maximumRadius : Float?  = if(isAuthenticated()) {
                branchInformationRepository.convertMetersToMiles(branchDistance)
            } else {
                guestCheckInDistance
            }

            limitMaximumRadiusMessage = branchInformationRepository.formatMeterDistance(maximumRadius)

            // The range check itself is deferred to the Single that isWithinDistance returns.
            isValid = branchInformationRepository.isWithinDistance(maximumRadius, branch)
        }
        return isValid
    }

    private fun enableLocation (activity: Activity) {
        branchInformationRepository.startLocationUpdates(activity)
    }

    /**
     * The Unit argument only lets this follow the fromCallable step in flatMap; it is never read.
     */
    private fun resolveCoordinates(unit: Unit): Single<BranchInformation> {
        val request: Single<BranchInformation>
        val hasBranchStored =
            branchInformationRepository.hasValidBranch() && branchInformationRepository.isBranchStored()
        val latitude = if (hasBranchStored) {
            branchInformationRepository.getPreferredBranch().latitude
        } else {
            branchInformationRepository.latitude
        }
        val longitude = if (hasBranchStored) {
            branchInformationRepository.getPreferredBranch().longitude
        } else {
            branchInformationRepository.longitude
        }
        request = branchInformationRepository.findNearbyBranches(latitude, longitude,1)
        return request
    }

    private fun findClosestBranch(data: BranchInformation): Single<Boolean>{

        val branches = data.branches
        if (branches.isNullOrEmpty()) {
            return Single.error(Throwable("The response did not have a valid branch"))
        }
        val branch = closestBranch(branches)

        return checkBranchInRange(branch)
    }


    private fun onBranchLoaded(result: Boolean) {
        loadingState.postValue(false)
        loadSuccess.postValue(result)
    }

    private fun onBranchError(error: Throwable) {
        loadingState.postValue(false)
        loadError.postValue(error)
    }

    fun clear() {
        disposables.dispose()
    }

    fun refreshLocation() {
        customLocationManager.checkSettingsAndStartUpdates()
    }

    fun isAuthenticated(): Boolean {
        return isUserAuthenticatedUseCase.value()
    }

    /**
     * loadingState goes true here and back to false in both onBranchLoaded and onBranchError, so
     * each run that finishes clears it.
     */
    fun loadClosestBranch(activity: Activity) {
        loadingState.postValue(true)
        disposables.add(
            Single.fromCallable {
                // This runs inside the chain, so location updates start on the io scheduler before
                // the coordinates are read.
                enableLocation(activity)
            }
                .flatMap { resolveCoordinates(it) }
                .flatMap { findClosestBranch(it) }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(
                    { result: Boolean -> onBranchLoaded(result) },
                    { error: Throwable -> onBranchError(error) }
                )
        )
    }
}
