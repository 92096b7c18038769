/*
 * Contract for loading an express order by number, with a flag and an optional timeout.
 */
package app.account.usecase

import com.selveno.domain.models.orders.ExpressOrder
import io.reactivex.rxjava3.core.Single

interface ExpressOrderSource {
    operator fun invoke(orderNumber: String, checkVMTFlag: Boolean, timeout: Int?): Single<ExpressOrder>
}
