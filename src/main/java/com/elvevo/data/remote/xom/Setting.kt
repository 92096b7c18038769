package com.elvevo.data.remote.xom

import tn.b_2

/**
 * Both fields default to null, so an empty Setting is valid.
 */
@b_2
data class Setting(
        var settingName: String? = null,
        var settingValue: String? = null
)
