/*
 * Click callback for error dialogs; it only dismisses the dialog passed.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal object ErrorDismissDialogListener : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) = dialog.dismiss()
}
