/*
 * Contract for finding branches around a latitude and longitude within a radius, and for reading
 * one branch's name, coordinates, distance and details.
 */
package app.data

import app.branch.BranchInformation
import com.selveno.domain.models.branchInformation.DataBranchInformation
import io.reactivex.rxjava3.core.Single

interface BranchLocator {
    fun findNearbyBranches(latitude: Double, longitude: Double, radius: Int): Single<BranchInformation>
    fun getBranchName(): String
    fun getLatitude(): Double
    fun getLongitude(): Double
    fun getDistanceTo(other: Float?): Double
    fun getBranchInformation(): DataBranchInformation
}
