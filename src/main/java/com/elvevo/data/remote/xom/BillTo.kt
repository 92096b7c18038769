/*
 * Billing address mapped to XML by Simple XML, with elements written in the listed order.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

/**
 * First name, last name and company may be absent, while the address fields keep the default
 * required setting.
 */
@Default
@Order(elements = ["firstName", "lastName", "company", "address", "city", "state", "zip", "country"])
data class BillTo(
        @field:Element(required = false) var firstName: String? = null,
        @field:Element(required = false) var lastName: String? = null,
        @field:Element(required = false) var company: String? = null,
        var address: String? = null,
        var city: String? = null,
        var state: String? = null,
        var zip: String? = null,
        var country: String? = null
)
