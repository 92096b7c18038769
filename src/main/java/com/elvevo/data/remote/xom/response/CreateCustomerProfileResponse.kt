package com.elvevo.data.remote.xom.response

import com.elvevo.data.remote.xom.Messages
import tn.b_2
import tn.d_2
import tn.m_2

/**
 * The response fields are plain strings. The three list-named fields are String, not List. Every
 * field except messages is marked required = false.
 */
@b_2
@m_2(elements = ["messages", "customerProfileId", "customerPaymentProfileIdList", "customerShippingAddressIdList", "validationDirectResponseList"])
data class CreateCustomerProfileResponse(
    var messages: Messages? = null,

    @field:d_2(required = false)
    var customerProfileId: String? = null,

    @field:d_2(required = false)
    var customerPaymentProfileIdList: String? = null,

    @field:d_2(required = false)
    var customerShippingAddressIdList: String? = null,

    @field:d_2(required = false)
    var validationDirectResponseList: String? = null
)
