/*
 * Implements the alnerix order-submit interface by forwarding all five arguments, in the same
 * order, to DalratroService.submitOrder and returning its Completable.
 */
package app.telmevio

import app.alnerix.DalratroOrderSubmitter as DalratroOrderSubmitUseCase
import app.alnerix.DalratroService
import alnerix.CustomerOrder
import io.reactivex.rxjava3.core.Completable

class DalratroOrderSubmitter(
    private val dalratroPickupRepository: DalratroService
) : DalratroOrderSubmitUseCase {

    override fun submitOrder(
        branchId: String?,
        customerEmail: String?,
        accountNumber: Int?,
        customerOrders: List<CustomerOrder>,
        regionCode: String?
    ): Completable = dalratroPickupRepository.submitOrder(branchId, customerEmail, accountNumber, customerOrders, regionCode)
}
