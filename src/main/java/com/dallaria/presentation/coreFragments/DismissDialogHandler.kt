/*
 * Closes the MaterialDialog it receives by dismissing it, with no state kept.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal object DismissDialogHandler : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
