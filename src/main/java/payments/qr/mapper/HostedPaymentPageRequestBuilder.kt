/*
 * Builds a hosted payment page request from a PaymentSummary and values the caller supplies for
 * the merchant, the customer and the styling. toHostedPaymentPageRequest seeds an order
 * description and passes it by reference to buildLineItems. When itemized, buildLineItems extends
 * that description and creates one line item per order; resolveDescription then picks the final
 * text. The transaction request combines the payment amount, the bill-to address and the line
 * items. It is wrapped with merchant authentication and a fixed list of hosted page settings. The
 * summary must hold at least one order, because several steps call first() on its orders.
 */
package payments.qr.mapper

import com.elvevo.data.remote.xom.BillTo
import com.elvevo.data.remote.xom.LineItem
import com.elvevo.data.remote.xom.MerchantAuthentication
import com.elvevo.data.remote.xom.OrderType
import com.elvevo.data.remote.xom.Setting
import com.elvevo.data.remote.xom.TransactionRequest
import com.elvevo.data.remote.xom.request.GetHostedPaymentPageRequest
import kotlin.jvm.internal.Ref
import payment.qr.PaymentSummary

class HostedPaymentPageRequestBuilder {

    fun toHostedPaymentPageRequest(
        paymentSummary: PaymentSummary,
        itemized: Boolean,
        refId: String?,
        invoiceNumber: String?,

        firstName: String?,
        lastName: String?,

        buColor:String,
        country:String,
        merchantLoginId: String,
        merchantTransactionKey: String,
        orderNumber:String?,
        transactionType:String

    ): GetHostedPaymentPageRequest {
        // shared with buildLineItems, which appends every order id to it
        val description = Ref.ObjectRef<String>()
        description.element = ""
        // The element was just set to empty, so this branch always runs and the description starts
        // with the first order's id.
        if (description.element.isEmpty()) {
            description.element = paymentSummary.orders.first().orderId
        }
        // Returns null when not itemized and leaves the description unchanged; when itemized, each
        // order id is appended after the seed, separated by spaces.
        val lines = buildLineItems(description, paymentSummary, itemized)

        // Missing bill-to parts become empty strings, while firstName and lastName pass through as
        // given and may be null.
        val request = TransactionRequest(
            transactionType = transactionType,
            amount = paymentSummary.customerInfo.paymentAmount.toString(),
            customerProfileId = refId,
            email = invoiceNumber,
            billTo = BillTo(
                firstName, lastName, null,
                paymentSummary.billTo?.addressLineOne ?: "", paymentSummary.billTo?.city
                    ?: "", paymentSummary.billTo?.region ?: "",
                paymentSummary.billTo?.postcode ?: "",
               country
            ),
            lineItems = lines,
            order = OrderType(
                description = resolveDescription(itemized, description.element, paymentSummary),
                invoiceNumber = orderNumber ?: ""
            )
        )

        // Each setting value is JSON text; buColor is inserted without escaping, so it must
        // contain no quotes or backslashes for the bgColor object to stay valid JSON.
        val settings = listOf(
            Setting(
                settingName = "hostedPaymentButtonOptions",
                settingValue = "{\"text\": \"Pay\"}"
            ),
            Setting(
                settingName = "hostedPaymentOrderOptions",
                settingValue = "{\"show\": true}"
            ),
            Setting(
                settingName = "hostedPaymentStyleOptions",
                settingValue = "{\"bgColor\": \"${buColor}\"}"
            ),
            Setting(
                settingName = "hostedPaymentReturnOptions",
                settingValue = "{\"showReceipt\": true, \"url\": \"https://assets.example/web-root/Payments/Order_Processed.html\", \"urlText\": \"Continue\", \"cancelUrl\": \"https://assets.example/web-root/Payments/Order_Cancelled.html\", \"cancelUrlText\": \"Cancel\"}"
            ),
            Setting(
                settingName = "hostedPaymentSecurityOptions",
                settingValue = "{\"captcha\": false}"
            ),
            Setting(
                settingName = "hostedPaymentShippingAddressOptions",
                settingValue = "{\"show\": false, \"required\": false}"
            ),
            Setting(
                settingName = "hostedPaymentCustomerOptions",
                settingValue = "{\"showEmail\": true, \"requiredEmail\": false, \"addPaymentProfile\": true}"
            ),
            Setting(
                settingName = "hostedPaymentBillingAddressOptions",
                settingValue = "{\"show\": true, \"required\": false}"
            ),
            Setting(
                settingName = "hostedPaymentPaymentOptions",
                settingValue = "{\"cardCodeRequired\": true, \"showCreditCard\": true, \"showBankAccount\": false}"
            )
        )

        // The outer refId is the summary's id, not the refId argument, which goes into the
        // transaction's customerProfileId instead.
        return GetHostedPaymentPageRequest(
            merchantAuthentication = MerchantAuthentication(
                merchantLoginId,
                merchantTransactionKey
            ),
            refId = paymentSummary.id,
            transactionRequest = request,
            hostedPaymentSettings = settings
        )
    }

    /**
     * Itemized requests use the accumulated description; otherwise only the first order's id is
     * used, whatever buildLineItems may have done.
     */
    private fun resolveDescription(
        itemized: Boolean,
        description: String,
        paymentSummary: PaymentSummary
    ): String =
        if (itemized) description else paymentSummary.orders.first().orderId

    private fun buildLineItems(
        description: Ref.ObjectRef<String>,
        paymentSummary: PaymentSummary,
        itemized: Boolean
    ): List<LineItem>? {
        return if (itemized) {
            val lineItems = mutableListOf<LineItem>()
            for (order in paymentSummary.orders) {
                description.element = description.element.joinNonEmpty(order.orderId)
                // Every line item has itemId "1" and quantity "1", and both its unit price and its
                // total equal the order total; its description falls back from poNumber to
                // jobNumber to an empty string.
                lineItems.add(
                    LineItem(
                        itemId = "1",
                        name = order.orderId,
                        description = order.poNumber ?: order.jobNumber ?: "",
                        quantity = "1",
                        unitPrice = order.total.toString(),
                        totalAmount = order.total.toString()
                    )
                )
            }
            lineItems
        } else null
    }

    companion object {

        /**
         * For example, "".joinNonEmpty("A") gives "A", and "A".joinNonEmpty("B") gives "A B".
         */
        private fun String.joinNonEmpty(other: String): String =
            if (isEmpty()) other else "$this $other"
    }

}
