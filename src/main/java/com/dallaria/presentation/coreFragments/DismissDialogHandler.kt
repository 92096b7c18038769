package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Closes the dialog it is handed and does nothing else.
 */
internal object DismissDialogHandler : Function1<Dialog2, Unit> {
    override fun invoke(dialog: Dialog2) {
        dialog.dismiss()
    }
}
