package com.elvevo.data.remote.xom

import tn.b_2
import tn.m_2

/**
 * The elements strings must match property names exactly, including "payment".
 */
@b_2 @m_2(elements = ["customerType", "payment"])
data class PaymentProfile(
        var customerType: String? = null,
        var payment: Payment? = null
)
