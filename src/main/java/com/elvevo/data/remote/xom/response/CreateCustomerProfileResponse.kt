/*
 * Holds the XML reply to a customer-profile creation request, which Simple XML fills from elements
 * named like its properties.
 */
package com.elvevo.data.remote.xom.response

import com.elvevo.data.remote.xom.Messages
import org.simpleframework.xml.Default
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

@Default
@Order(elements = ["messages", "customerProfileId", "customerPaymentProfileIdList", "customerShippingAddressIdList", "validationDirectResponseList"])
data class CreateCustomerProfileResponse(
    var messages: Messages? = null,

    @field:Element(required = false)
    var customerProfileId: String? = null,

    @field:Element(required = false)
    var customerPaymentProfileIdList: String? = null,

    @field:Element(required = false)
    var customerShippingAddressIdList: String? = null,

    @field:Element(required = false)
    var validationDirectResponseList: String? = null
)
