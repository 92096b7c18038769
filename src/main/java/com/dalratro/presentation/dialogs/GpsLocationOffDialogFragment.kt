/*
 * A BaseDialogFragment subclass that adds no members; its companion object is empty.
 */
package com.dalratro.presentation.dialogs

import com.es.CEdev.customViews.BaseDialogFragment

class GpsLocationOffDialogFragment : BaseDialogFragment() {

    companion object
}
