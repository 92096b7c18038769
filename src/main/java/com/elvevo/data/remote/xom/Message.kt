/*
 * One result message, a code and its text, mapped to XML.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default
import org.simpleframework.xml.Order

@Default
@Order(elements = ["code", "text"])
data class Message(
        var code: String? = null,
        var text: String? = null
)
