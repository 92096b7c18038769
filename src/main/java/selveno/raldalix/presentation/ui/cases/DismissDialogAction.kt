package selveno.raldalix.presentation.ui.cases

import d.c_2

/**
 * Being a plain function object, one shared instance can be passed to any dialog as its dismiss
 * handler.
 */
class DismissDialogAction: (c_2) -> Unit {

    override fun invoke(dialog: c_2) {
        dismiss(dialog)
    }

    fun dismiss(dialog: c_2) {
        dialog.dismiss()
    }

    companion object {
        val DISMISS = DismissDialogAction()
    }
}
