/*
 * Holds one nullable creditCard string, used as a PaymentProfile's nested payment.
 */
package com.elvevo.data.remote.xom

data class Payment(
        var creditCard: String? = null
)
