/*
 * Provides helpers that build the user reference and the localized order description used for
 * hosted payment forms.
 */
package app.payment

import android.content.Context
import app.domain.Brand2
import payment.qr.Order
import com.selveno.presentation.R

/**
 * Joins the user id and e-mail and keeps at most the first 20 characters.
 */
fun buildUserReference(userId: String, userEmail: String, shouldIncludeDash: Boolean): String {

    val reference = if (shouldIncludeDash) "$userId-$userEmail" else "$userId:$userEmail"

    // Longer results are cut to 20 characters, so "1234567890" with "abcdefghijklmnop" and a dash
    // gives "1234567890-abcdefghi"; shorter ones are kept whole.
    return reference.take(20)
}

fun buildOrderDescription(context: Context, order: Order): String? {

    // If Brand2 has no display name for "EC", no description is built and the caller receives
    // null.
    val brandName = Brand2.displayName("EC") ?: return null

    // A PO number takes priority over a job number; blank values count as missing, and if both are
    // missing the generic template is used.
    return if (!order.poNumber.isNullOrBlank()) {

        String.format(
            context.getString(R.string.authorize_net_service_get_hosted_form_order_description_with_po_number),
            brandName,
            order.poNumber
        )
    } else if (!order.jobNumber.isNullOrBlank()) {
        String.format(
            context.getString(R.string.authorize_net_service_get_hosted_form_order_description_with_job_number),
            brandName,
            order.jobNumber
        )
    } else {
        String.format(
            context.getString(R.string.authorize_net_service_get_hosted_form_order_description_no_po_number),
            brandName
        )
    }
}
