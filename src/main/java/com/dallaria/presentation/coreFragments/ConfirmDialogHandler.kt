/*
 * Adapts the given onConfirm action to a MaterialDialog callback; the dialog itself goes unused.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal class ConfirmDialogHandler(private val onConfirm: () -> Unit) : Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {
        onConfirm()
    }
}
