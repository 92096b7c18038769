/*
 * Wraps a no-argument onConfirm action as a dialog callback and ignores the dialog argument.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal class ConfirmCallbackHandler(private val onConfirm: () -> Unit) : Function1<MaterialDialog, Unit> {
    override fun invoke(it: MaterialDialog) {
        onConfirm()
    }
}
