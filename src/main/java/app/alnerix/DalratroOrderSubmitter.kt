/*
 * Submits a customer order with its items and action type. The Completable reports only completion
 * or an error.
 */
package app.alnerix

import alnerix.CustomerOrder
import io.reactivex.rxjava3.core.Completable

interface DalratroOrderSubmitter {
    fun submitOrder(
        customerFirstName: String?,
        customerLastName: String?,
        orderNumber: Int?,
        items: List<CustomerOrder>,
        actionType: String?
    ): Completable
}
