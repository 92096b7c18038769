package com.elvevo.data.remote.xom.response

import com.elvevo.data.remote.xom.Messages
import tn.b_2
import tn.m_2

/**
 * The m_2 list puts messages before token, though token is declared first.
 */
@b_2
@m_2(elements = ["messages", "token"])
data class HostedPaymentPageResponse(

    var token: String? = null,


    var messages: Messages? = null,
)
