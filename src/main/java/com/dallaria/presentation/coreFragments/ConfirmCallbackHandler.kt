package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog as Dialog2

/**
 * Calls onConfirm and never dismisses the dialog itself.
 */
internal class ConfirmCallbackHandler(private val onConfirm: () -> Unit) : Function1<Dialog2, Unit> {
    override fun invoke(it: Dialog2) {
        onConfirm()
    }
}
