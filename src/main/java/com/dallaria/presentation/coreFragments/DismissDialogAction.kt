package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Dismisses whichever dialog invokes it and does nothing else.
 */
internal object DismissDialogAction : Function1<Dialog2, Unit> {
    override fun invoke(dialog: Dialog2) {
        dialog.dismiss()
    }
}
