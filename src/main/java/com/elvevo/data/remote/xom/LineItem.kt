/*
 * Order line item mapped to XML, with elements written in the listed order.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Element
import org.simpleframework.xml.Order

/**
 * Quantity and amounts are kept as strings, so their text is passed through unparsed; only taxable
 * may be absent.
 */
@Default
@Order(elements = ["itemId", "name", "description", "quantity", "unitPrice", "taxable", "totalAmount"])
data class LineItem(
        var itemId: String? = null,
        var name: String? =null,
        var description: String? =null,
        var quantity: String? = null,
        var unitPrice: String? = null,
        @field:Element(required = false) var taxable: Boolean? = null,
        var totalAmount: String? = null
)
