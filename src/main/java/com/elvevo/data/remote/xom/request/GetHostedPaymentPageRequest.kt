package com.elvevo.data.remote.xom.request

import com.elvevo.data.remote.xom.MerchantAuthentication
import com.elvevo.data.remote.xom.Setting
import com.elvevo.data.remote.xom.TransactionRequest
import tn.b_2
import tn.f_2
import tn.k_2
import tn.m_2
import tn.n_2

/**
 * The m_2 list follows declaration order. Only hostedPaymentSettings is annotated with inline =
 * true and an explicit name, and it is a list of Setting.
 */
@b_2
@k_2(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
@m_2(elements = ["merchantAuthentication", "refId", "transactionRequest", "hostedPaymentSettings"])
data class GetHostedPaymentPageRequest(
    var merchantAuthentication: MerchantAuthentication? = null,

    var refId: String? = null,

    var transactionRequest: TransactionRequest? = null,

    @field:f_2(inline = true)
    @field:n_2("hostedPaymentSettings")
    var hostedPaymentSettings: List<Setting>? = null

)
