/*
 * Response status, a result code followed by one Message, mapped to XML.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Order

@Default
@Order(elements = ["resultCode", "message"])
data class Messages(
        var resultCode: String? = null,
        var message: Message? = null
)
