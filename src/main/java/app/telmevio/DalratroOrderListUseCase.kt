/*
 * Builds a DalratroPickUpGetRequest from several injected providers and asks DalratroService for
 * the matching orders, returning its Single<ApiResponse>. Every provider is queried synchronously
 * inside invoke(), before the request object exists. The request therefore reflects state at call
 * time, not at subscription.
 */
package app.telmevio

import app.account.usecase.AccountNumberListProvider
import app.account.usecase.LocaleProvider
import app.account.usecase.RegionCodeProvider
import network.ApiResponse
import app.alnerix.BranchInfoProvider
import app.alnerix.DalratroOrdersProvider
import app.alnerix.DalratroService
import app.alnerix.TokenProvider
import alnerix.DalratroPickUpGetRequest
import io.reactivex.rxjava3.core.Single

class DalratroOrderListUseCase(
    private val dalratroRepository: DalratroService,
    private val getNearestBranchInformationUseCase: BranchInfoProvider,
    private val getUserEmailUseCase: LocaleProvider,
    private val getRegionCodeUseCase: RegionCodeProvider,
    private val getAccountNumberListUseCase: AccountNumberListProvider,
    private val getMinDateForDalratroOrdersApiUseCase: TokenProvider
) : DalratroOrdersProvider {
    override fun invoke(): Single<ApiResponse> {
        // Missing values become empty strings: with no branch, branchId is "", and a null email or
        // minimum date becomes "" through orEmpty. Customer ids and region code are passed as
        // returned.
        return dalratroRepository.fetchOrders(
            DalratroPickUpGetRequest(
                branchId = getNearestBranchInformationUseCase.invoke()?.branchId ?: "",
                customerEmail = getUserEmailUseCase.value().orEmpty(),
                customerIds = getAccountNumberListUseCase.invoke(),
                createDateMin = getMinDateForDalratroOrdersApiUseCase.invoke().orEmpty(),
                regionCode = getRegionCodeUseCase.invoke()
            )
        )
    }
}
