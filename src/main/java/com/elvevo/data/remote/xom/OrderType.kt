package com.elvevo.data.remote.xom

import tn.b_2
import tn.m_2

/**
 * The elements strings name these properties, so renaming a property means updating them too.
 */
@b_2 @m_2(elements = ["invoiceNumber", "description"]) data class OrderType(
        var invoiceNumber: String? = null,
        var description: String? = null
)
