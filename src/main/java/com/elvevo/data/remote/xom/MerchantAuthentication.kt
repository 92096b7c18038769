/*
 * Merchant credentials, a name and a transaction key, mapped to XML elements.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default

@Default
data class MerchantAuthentication(
        var name: String? = null,
        var transactionKey: String? = null
)
