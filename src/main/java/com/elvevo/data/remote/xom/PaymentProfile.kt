/*
 * Pairs a customerType string with a nested Payment, serialized as elements in that fixed order.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Order

@Default @Order(elements = ["customerType", "payment"])
data class PaymentProfile(
        var customerType: String? = null,
        var payment: Payment? = null
)
