/*
 * Closes a MaterialDialog when used as a button callback; DISMISS is one shared instance, which
 * works because the class holds no state.
 */
package selveno.raldalix.presentation.ui.cases

import com.afollestad.materialdialogs.MaterialDialog

class DismissDialogAction: (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        dismiss(dialog)
    }

    fun dismiss(dialog: MaterialDialog) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS = DismissDialogAction()
    }
}
