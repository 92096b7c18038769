/*
 * Declares a source whose value() returns branch information synchronously.
 */
package app.account.usecase

import com.selveno.domain.models.branchInformation.DataBranchInformation

interface BranchInformationProvider{
    fun value(): DataBranchInformation
}
