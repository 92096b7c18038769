/*
 * Dismisses whatever MaterialDialog it is handed, as a stateless callback object.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal object CancelDialogHandler : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
