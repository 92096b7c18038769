package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Closing only dismisses the dialog it is given.
 */
internal object CloseDialogHandler : Function1<Dialog2, Unit> {
    override fun invoke(dialog: Dialog2) {
        dialog.dismiss()
    }
}
