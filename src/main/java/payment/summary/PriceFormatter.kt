/*
 * Formats the total into the totalAmount string using the default locale.
 */
package payment.summary

import android.content.Context

fun formatTotalAmount(total: Number, context: Context): String {
    return String.format(context.getString(PaymentStrings.totalAmount), total)
}
