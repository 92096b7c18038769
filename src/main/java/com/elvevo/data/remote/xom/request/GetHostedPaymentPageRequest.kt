package com.elvevo.data.remote.xom.request

import com.elvevo.data.remote.xom.MerchantAuthentication
import com.elvevo.data.remote.xom.Setting
import com.elvevo.data.remote.xom.TransactionRequest
import org.simpleframework.xml.Default
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Order
import org.simpleframework.xml.Path

/**
 * The @Order list follows declaration order. Only hostedPaymentSettings is annotated with inline =
 * true and an explicit name, and it is a list of Setting.
 */
@Default
@Namespace(reference = "AnetApi/xml/v1/schema/AnetApiSchema.xsd")
@Order(elements = ["merchantAuthentication", "refId", "transactionRequest", "hostedPaymentSettings"])
data class GetHostedPaymentPageRequest(
    var merchantAuthentication: MerchantAuthentication? = null,

    var refId: String? = null,

    var transactionRequest: TransactionRequest? = null,

    @field:ElementList(inline = true)
    @field:Path("hostedPaymentSettings")
    var hostedPaymentSettings: List<Setting>? = null

)
