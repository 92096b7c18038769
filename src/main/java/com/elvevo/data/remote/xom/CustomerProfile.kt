/*
 * Customer profile mapped to XML, with elements written in the listed order.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

/**
 * Description and paymentProfiles may be absent, and paymentProfiles holds one PaymentProfile
 * rather than a list.
 */
@Default
@Order(elements = ["merchantCustomerId", "description", "email", "paymentProfiles"])
data class CustomerProfile(
        var merchantCustomerId: String? = null,
        @field:Element(required = false) var description: String? = null,
        var email: String? = null,
        @field:Element(required = false) var paymentProfiles: PaymentProfile? = null
)
