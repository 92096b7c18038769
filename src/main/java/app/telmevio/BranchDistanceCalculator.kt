/*
 * Scores a branch by its straight-line distance in meters (via Location.distanceTo) from a
 * reference point chosen through the BranchInformationController. A smaller score means a closer
 * branch.
 */
package app.telmevio

import android.location.Location
import app.alnerix.BranchScorer
import app.services.BranchInformationController
import com.selveno.domain.models.branchInformation.DataBranchInformation

class BranchDistanceCalculator(
    private val branchInformationController: BranchInformationController
) : BranchScorer {

    override fun score(dataBranchInformation: DataBranchInformation): Float {
        val currentLocation = Location("Current Location")
        val nearestBranchLocation: Location
        // The preferred branch's stored coordinates are the origin only when both checks pass.
        // Otherwise the controller's own latitude and longitude are used.
        if (branchInformationController.hasValidBranch() && branchInformationController.isBranchStored) {
            currentLocation.latitude = branchInformationController.preferredBranch.latitude.toDouble()
            currentLocation.longitude = branchInformationController.preferredBranch.longitude.toDouble()
        } else {
            currentLocation.latitude = branchInformationController.latitude
            currentLocation.longitude = branchInformationController.longitude
        }

        nearestBranchLocation = Location("Nearest Branch")
        nearestBranchLocation.latitude = dataBranchInformation.latitude.toDouble()
        nearestBranchLocation.longitude = dataBranchInformation.longitude.toDouble()

        // Returns meters as a Float, so the result can be compared directly against meter
        // thresholds.
        return currentLocation.distanceTo(nearestBranchLocation)

    }
}
