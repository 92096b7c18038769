package com.elvevo.data.remote.xom.response

import com.elvevo.data.remote.xom.Messages
import org.simpleframework.xml.Default
import org.simpleframework.xml.Order

/**
 * The @Order list puts messages before token, though token is declared first.
 */
@Default
@Order(elements = ["messages", "token"])
data class HostedPaymentPageResponse(

    var token: String? = null,


    var messages: Messages? = null,
)
