package app.collections

import com.selveno.domain.models.branchInformation.DataBranchInformation

/**
 * The branch with the smallest reported distance; the first one when none reports a distance.
 * The list must not be empty.
 */
fun closestBranch(branches: List<DataBranchInformation>): DataBranchInformation =
    branches.minByOrNull { it.distance ?: Int.MAX_VALUE } ?: branches.first()
