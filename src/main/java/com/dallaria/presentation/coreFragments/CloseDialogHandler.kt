/*
 * Dismisses the MaterialDialog passed in; a single shared instance with no state.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal object CloseDialogHandler : Function1<MaterialDialog, Unit> {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
