/*
 * Reads the stored unit information from the order service's settings call and emits it only when
 * its serial number is non-empty. A blank serial becomes an error Single, which stops any chain
 * built on the result, such as SalesOrderLookupInteractor.
 */
package app.warranty.usecase

import app.claims.WarrantyUnitInformation
import app.order.OrderService
import io.reactivex.Single

class UnitInformationModelInteractor(
        private val warrantyClaimsRepository: OrderService
) : UnitInformationModelUseCase {

    override fun invoke(): Single<WarrantyUnitInformation> {
        return warrantyClaimsRepository.getSettings()
                .flatMap { unitInformationModel ->
                    if (unitInformationModel.serialNumber.isNotEmpty()) {
                        Single.just(unitInformationModel)
                    } else {
                        Single.error(Throwable("Unit information model's serial number is empty."))
                    }
                }
    }
}
