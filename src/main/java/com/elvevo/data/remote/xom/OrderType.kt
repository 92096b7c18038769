/*
 * Simple XML order model; @Default serializes both fields as elements, invoiceNumber before
 * description.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Order

@Default @Order(elements = ["invoiceNumber", "description"]) data class OrderType(
        var invoiceNumber: String? = null,
        var description: String? = null
)
