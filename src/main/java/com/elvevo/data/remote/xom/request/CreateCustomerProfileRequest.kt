package com.elvevo.data.remote.xom.request

import com.elvevo.data.remote.xom.CustomerProfile
import com.elvevo.data.remote.xom.MerchantAuthentication
import org.simpleframework.xml.Default
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Order

/**
 * The names listed in @Order match the properties in declaration order. Only validationMode carries
 * required = false here.
 */
@Default
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
@Order(elements = ["merchantAuthentication", "profile", "validationMode"])
data class CreateCustomerProfileRequest(

    var merchantAuthentication: MerchantAuthentication? = null,

    var profile: CustomerProfile? = null,

    @field:Element(required = false)
    var validationMode: String? = null
)
