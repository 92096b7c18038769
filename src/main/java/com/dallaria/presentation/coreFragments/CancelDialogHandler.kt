package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Cancelling only dismisses the dialog and runs no other action.
 */
internal object CancelDialogHandler : Function1<Dialog2, Unit> {
    override fun invoke(dialog: Dialog2) {
        dialog.dismiss()
    }
}
