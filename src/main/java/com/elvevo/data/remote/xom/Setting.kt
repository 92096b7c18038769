/*
 * Name/value pair whose two fields @Default serializes as settingName and settingValue elements.
 */
package com.elvevo.data.remote.xom

import org.simpleframework.xml.Default

@Default
data class Setting(
        var settingName: String? = null,
        var settingValue: String? = null
)
