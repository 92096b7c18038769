package app.data

import branch.BranchInformation
import com.selveno.domain.models.branchInformation.DataBranchInformation
import io.reactivex.rxjava3.core.x_2

interface BranchLocator {
    /**
     * The radius unit is not fixed by this interface.
     */
    fun findNearbyBranches(latitude: Double, longitude: Double, radius: Int): x_2<BranchInformation>
    fun getBranchName(): String
    fun getLatitude(): Double
    fun getLongitude(): Double
    /**
     * A null argument is accepted; the result is still a non-null Double.
     */
    fun getDistanceTo(other: Float?): Double
    fun getBranchInformation(): DataBranchInformation
}
