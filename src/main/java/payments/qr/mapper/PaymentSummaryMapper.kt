/*
 * Turns a payment summary response body into a PaymentRequest, or into null when required data is
 * missing. invoke converts the first order, an optional bill-to address and the merchant
 * credentials. It then builds the summary, with an id extended by appendSummaryId. Each return
 * null inside the argument lists leaves invoke entirely, so a missing qrPayVersion, customer field
 * or credential makes the whole result null.
 */
package payments.qr.mapper

import payment.qr.Address
import payment.qr.CustomerInfo
import payment.qr.MerchantCredentials
import payment.qr.Order
import payment.qr.PaymentRequest
import payment.qr.PaymentSummary
import qrpayment.model.PaymentSummaryResponseBody as PaymentSummaryBody
import qrpayment.model.QrPaymentData

class PaymentSummaryMapper {
    private fun appendSummaryId(qrPaymentData: QrPaymentData, summaryId: String): String {
        var summaryId = summaryId
        // Only a region code that is present and not "-1" changes the id; in every other case the
        // id is returned as given.
        if (!qrPaymentData.branch?.regionCode.isNullOrEmpty()
            && qrPaymentData.branch?.regionCode != "-1"
        ) {
            val parts = summaryId.split(",").toMutableList()
            // At most one part is dropped. "a,b,c,d,e" with region R becomes "a,b,c,d,R", while
            // "a,b" becomes "a,b,R".
            if (exceedsMaxItems(parts)) {
                parts.removeAt(parts.size - 1)
            }
            summaryId = parts.joinToString(",") + ',' + qrPaymentData.branch?.regionCode
        }
        return summaryId
    }
    private fun exceedsMaxItems(list: List<String>): Boolean = list.size > 4
    operator fun invoke(
        paymentSummaryId: String,
        summaryBody: PaymentSummaryBody?
    ): PaymentRequest? {
        val data = summaryBody?.data ?: return null
        val ordersBody = data.orders ?: return null
        if (ordersBody.isEmpty()) return null

        // only the first order is taken over
        val orders = listOfNotNull(ordersBody.first()?.let { order ->
            val id = order.orderId ?: return@let null
            val total = order.total ?: return@let null
            Order(
                orderId = id,
                poNumber = order.poNumber,
                jobNumber = order.jobNumber,
                total = total,
                customerId = order.customerId
            )
        })

        // Reached when the first order is null or lacks an id or a total.
        if (orders.isEmpty()) return null

        // A missing address1, city, region or postcode makes billTo null rather than failing the
        // mapping; address2 may stay null.
        val billTo = data.bilTo?.let { b ->
            val address1 = b.address1 ?: return@let null
            val city = b.city ?: return@let null
            val region = b.region ?: return@let null
            val zip = b.postcode ?: return@let null
            Address(address1, b.address2, city, region, zip)
        }

        val merchantCredentials =
            MerchantCredentials(
                data.an?.username ?: return null,
                data.an?.transactionKey ?: return null
            )

        return PaymentRequest(
            PaymentSummary(
                appendSummaryId(data, paymentSummaryId),
                data.qrPayVersion ?: return null,
                data.qrToken,
                CustomerInfo(
                    data.customer?.customerId ?: return null,
                    data.customer?.customerName ?: return null,
                    data.customer?.paymentAmount ?: return null,

                    ),
                billTo,
                ArrayList(orders)
            ),
            merchantCredentials
        )
    }
}
