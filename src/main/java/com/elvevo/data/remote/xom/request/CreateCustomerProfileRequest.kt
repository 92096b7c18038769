package com.elvevo.data.remote.xom.request

import com.elvevo.data.remote.xom.CustomerProfile
import com.elvevo.data.remote.xom.MerchantAuthentication
import tn.b_2
import tn.d_2
import tn.k_2
import tn.m_2

/**
 * The names listed in m_2 match the properties in declaration order. Only validationMode carries
 * required = false here.
 */
@b_2
@k_2(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
@m_2(elements = ["merchantAuthentication", "profile", "validationMode"])
data class CreateCustomerProfileRequest(

    var merchantAuthentication: MerchantAuthentication? = null,

    var profile: CustomerProfile? = null,

    @field:d_2(required = false)
    var validationMode: String? = null
)
