package orders.express

import com.selveno.domain.models.orders.ExpressOrder

object ExpressOrderUtil {

/**
 * Sets the check-in action, contact ID and PO number on the order
 * and clears its other pickup fields.
 *
 * @param order Express order to reset (null-safe)
 * @param checkInAction Check-in action to set
 * @param contactId Contact ID to set
 * @param poNumber PO number to set (optional)
 */
fun resetOrderFields(
    order: ExpressOrder?,
    checkInAction: String,
    contactId: String?,
    poNumber: String? = null
) {
    // A null order is left alone; nothing is set or cleared.
    order?.also {
        it.checkInAction = checkInAction
        it.contactId = contactId
        // Omitting poNumber clears it to null rather than keeping the old value.
        it.poNumber = poNumber
        // Clears the earlier pickup's identifiers so none carry over into the new check-in.
        it.pickupConfirmationId = null
        it.pickupAuthorizationId = null
        it.receiverName = null
        it.customerVisitId = null
        it.actionId = null
        it.confirmationId = null
    }
}

/**
 * The same reset for a pickup order, which keeps the given PO number.
 */
fun resetPickupOrderFields(order: ExpressOrder?, checkInAction: String, contactId: String?, poNumber: String?) =
    resetOrderFields(order, checkInAction, contactId, poNumber)
}
