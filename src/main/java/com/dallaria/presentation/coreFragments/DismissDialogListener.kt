/*
 * Dialog click callback that only dismisses the dialog it is given.
 */
package com.dallaria.presentation.coreFragments

import com.afollestad.materialdialogs.MaterialDialog

internal object DismissDialogListener : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) = dialog.dismiss()
}
