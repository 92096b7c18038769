package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Dismisses the dialog after a confirm and runs no further callback.
 */
internal object ConfirmDismissHandler : Function1<Dialog2, Unit> {
    override fun invoke(dialog: Dialog2) {
        dialog.dismiss()
    }
}
