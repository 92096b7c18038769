package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Runs the confirm action and leaves the dialog open.
 */
internal class ConfirmDialogHandler(private val onConfirm: () -> Unit) : Function1<Dialog2, Unit> {
    override fun invoke(it: Dialog2) {
        onConfirm()
    }
}
