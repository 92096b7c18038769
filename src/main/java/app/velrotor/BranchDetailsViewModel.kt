/*
 * Loads the branch nearest either the saved preferred branch or the controller's current
 * coordinates, saves it as the preferred branch, and exposes its name, phone, day label, formatted
 * hours and open state to the screen. loadBranch starts location updates, picks coordinates and
 * subscribes to findNearbyBranches on the io scheduler. Results arrive on the main thread in
 * onBranchesLoaded or onBranchError. The lateinit strings are assigned only when a non-empty
 * branch list arrives, so readers must wait for openStatus to be posted before reading them, or
 * they throw. previewDate is read once, when the view model is built, and serves both the day
 * label and the open check.
 */
package app.velrotor

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.account.usecase.CalendarProvider
import app.collections.closestBranch
import app.services.BranchInformationController
import app.util.LocationTracker
import app.branch.BranchInformation
import mainthread.MainThreadScheduler
import io.reactivex.rxjava3.disposables.CompositeDisposable
import schedulers.SchedulerProvider
import java.util.Calendar

class BranchDetailsViewModel(
    val context: Context?,
    private val branchInformationController: BranchInformationController,
    private val customLocationManager: LocationTracker,
    private val getPreviewDateUseCase: CalendarProvider,
) : ViewModel() {

    private val disposables = CompositeDisposable()

    val openStatus = MutableLiveData<Boolean>()
    val error = MutableLiveData<Throwable>()
    lateinit var branchName : String
    lateinit var branchPhoneNumber : String
    lateinit var todayString : String
    lateinit var storeHours : String
    private val previewDate: Calendar? = getPreviewDateUseCase.invoke()

    private fun onBranchesLoaded(data: BranchInformation) {
        val branches = data.branches
        // A null or empty list posts an error instead, and leaves every lateinit field unassigned.
        return if (!branches.isNullOrEmpty()) {
            // The chosen branch is saved before the fields are filled, so loadBranch can later
            // read it back through getPreferredBranch.
            val branch = closestBranch(data.branches)
            branchInformationController.savePreferredBranch(branch)
            branchName = branch.branchName ?: ""
            branchPhoneNumber = branch.phone ?: ""

            // Falls back to 10 when no preview date is available
            val day = previewDate?.get(Calendar.DAY_OF_WEEK) ?: 10
            todayString = branch.getDayName(day) ?: ""

            // Both an exception from formatting and a null result become an empty string, so
            // storeHours is always assigned on this path.
            storeHours = try {
                branchInformationController.formatAddressWithSeparator(context, day, branch, false, "to")
            } catch (e: Exception) {
                ""
            }?: ""

            // isOpenAt receives previewDate as it is, which may be null.
            openStatus.postValue(branch.isOpenAt(previewDate))
        } else {
            error.postValue(Throwable("The response did not have a valid branch"))
        }
    }

    private fun onBranchError(error: Throwable) {
        this.error.postValue(error)
    }

    /**
     * dispose, unlike clear, leaves the composite unusable: any subscription added afterwards, for
     * example by a later loadBranch, is disposed at once.
     */
    fun clear() {
        disposables.dispose()
    }

    fun refreshLocation() {
        customLocationManager.checkSettingsAndStartUpdates()
    }

    fun loadBranch(activity: Activity) {
        branchInformationController.startLocationUpdates(activity)
        val hasBranchStored =
            branchInformationController.hasValidBranch() && branchInformationController.isBranchStored()
        // A valid, stored preferred branch wins over the live coordinates. The same test chooses
        // both latitude and longitude, so they always come from one source.
        val latitude = if (hasBranchStored) {
            branchInformationController.getPreferredBranch().latitude
        } else {
            branchInformationController.latitude
        }
        val longitude = if (hasBranchStored) {
            branchInformationController.getPreferredBranch().longitude
        } else {
            branchInformationController.longitude
        }
        // The subscription is held in disposables so clear() can cancel a search that is still
        // running.
        disposables.add(
            branchInformationController.findNearbyBranches(latitude, longitude,1)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(
                    { data -> onBranchesLoaded(data) },
                    { error -> onBranchError(error) }
                )
        )
    }
}
